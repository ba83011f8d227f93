/*
 * Robolectric tests of checkout. Each test stores a one-item basket through BasketManager, then
 * opens step 1 and fills its built-in and server-built rows with the helpers below. It goes on to
 * step 2 and submits against a local ShopServer from TestSupport. The assertions check the order
 * that step 1 writes to the basket, what the server stores, the guest-order preference and the
 * toasts. Validation, restoring a saved address, logging in from step 1 and the server's extra
 * form rows each get their own test.
 */
package com.mivanix;

import static com.mivanix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.FeaturesZone.Order.Helper.BasketManager;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrder;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderItem;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderMeta;
import com.mivanix.FeaturesZone.Order.Views.Act_SubmitOrderStep1;
import com.mivanix.FeaturesZone.Order.Views.Act_SubmitOrderStep2;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_Login;
import com.mivanix.aftab8.R;
import com.wdullaer.materialdatetimepicker.JalaliCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;

import shopserver.ShopServer;

/** Checkout: step 1's form, checks and basket order; step 2's submit; the server's order form. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Every new BasketManager(app) here reads the same stored basket the screens write, which is
     * how assertions see what step 1 saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer server;

    @After
    public void stopServer() {
        // Tests that never start a server leave this null. The failed-submit test stops its server
        // itself and then nulls the field, so it is not stopped twice.
        if (server != null) server.stop();
    }

    /**
     * The basket holds one line of quantity 2 at "150000", which the first test expects as a total
     * of "300000". The ships flag decides whether step 1 shows address fields.
     */
    private void basket(boolean ships) {
        ObjOrder order = new ObjOrder();
        order.items.add(new ObjOrderItem("کتاب", 2, "150000", ships));
        new BasketManager(app).updateOrder(order);
    }

    private static Act_SubmitOrderStep1 open() {
        return Robolectric.buildActivity(Act_SubmitOrderStep1.class).setup().get();
    }

    /** The form row whose title is the given one, null when the form has none. */
    private static View row(Act_SubmitOrderStep1 a, String title) {
        ViewGroup main = a.findViewById(R.id.frg_submitorder_LnMain);
        for (int i = 0; i < main.getChildCount(); i++) {
            TextView t = main.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) return main.getChildAt(i);
        }
        return null;
    }

    /**
     * The id-based overload is for the built-in fields. The title-based one below is for rows
     * built from form items and fails with a NullPointerException if no row has that title.
     */
    private static void type(Act_SubmitOrderStep1 a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void type(Act_SubmitOrderStep1 a, String title, String text) {
        ((EditText) row(a, title).findViewById(R.id.edt)).setText(text);
    }

    /** Fills the built-in form's fields; a null address leaves the address field as the form shows it. */
    private static void fill(Act_SubmitOrderStep1 a, String phone, String address) {
        type(a, R.id.edt_firstName, "علی");
        type(a, R.id.edt_lastName, "رضایی");
        a.findViewById(R.id.txt_value_state).performClick();
        pickInDialog(0);
        type(a, R.id.etd_value_city, "ری");
        if (address != null) type(a, "آدرس", address);
        type(a, "تلفن", phone);
    }

    /** Ticks the terms, goes on and returns step 2's intent. */
    private static Intent next(Act_SubmitOrderStep1 a) {
        ((CheckBox) a.findViewById(R.id.ch_regulation)).setChecked(true);
        a.findViewById(R.id.frg_submitorder_btn).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Act_SubmitOrderStep2 submit(Intent step2) {
        Act_SubmitOrderStep2 s = Robolectric.buildActivity(Act_SubmitOrderStep2.class, step2).setup().get();
        s.findViewById(R.id.submitorder2_btn).performClick();
        return s;
    }

    private static String meta(ObjOrder order, String key) {
        for (ObjOrderMeta m : order.meta) if (m.key.equals(key)) return m.val;
        return null;
    }

    /** Sets the latest picker dialog's number pickers (in their order) and presses OK. */
    private static void pick(int... values) {
        AlertDialog dialog = latestDialog();
        ViewGroup row = dialog.findViewById(android.R.id.custom);
        while (!(row.getChildAt(0) instanceof NumberPicker)) row = (ViewGroup) row.getChildAt(0);
        for (int i = 0; i < values.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(values[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click before the caller reads the
        // label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guestFillsFormAndStep2SubmitsTheBasketOrder() throws Exception {
        server = startServer();
        basket(true);
        Act_SubmitOrderStep1 a = open();
        // The footer counts order lines, not units: it shows one product for a quantity of 2.
        assertEquals("1 محصول", ((TextView) a.findViewById(R.id.frg_submitorder_txt_foter_order_info)).getText().toString());
        fill(a, "09121234567", "خیابان آزادی");
        type(a, "توضیحات", "زنگ نزنید");
        Intent step2 = next(a);
        assertEquals(Act_SubmitOrderStep2.class.getName(), step2.getComponent().getClassName());
        // Step 1 finishes itself as it starts step 2.
        assertTrue(a.isFinishing());

        ObjOrder order = new BasketManager(app).getOrder();
        assertEquals("THR", order.shipping_address.state);
        assertEquals("IR", order.shipping_address.country);
        assertEquals("ری", order.shipping_address.city);
        assertEquals("خیابان آزادی", order.billing_address.address_1);
        assertEquals("علی", order.shipping_address.first_name);
        assertEquals("09121234567", order.billing_address.phone);
        assertEquals("09121234567", order.shipping_address.phone);
        assertEquals("زنگ نزنید", order.customer_note);

        Act_SubmitOrderStep2 s = submit(step2);
        // Submitting is asynchronous. A guest order is done once the guest-order preference is no
        // longer the empty array.
        waitFor(() -> !pref().GetValue("pref_orderguest", "[]").equals("[]"));
        JSONObject stored = server.orders().get(0);
        assertEquals("THR", stored.getJSONObject("shipping").getString("state"));
        assertEquals("کتاب", stored.getJSONArray("line_items").getJSONObject(0).getString("name"));
        assertEquals("300000", stored.getString("total"));
        // A guest order carries customer_id 0.
        assertEquals(0, stored.getInt("customer_id"));
        JSONArray guest = new JSONArray(pref().GetValue("pref_orderguest", "[]"));
        // The guest list keeps the server's order_key, tying the local record to the stored order.
        assertEquals(stored.getString("order_key"), guest.getJSONObject(0).getString("order_key"));
        assertTrue(new BasketManager(app).getOrder().items.isEmpty());
        assertEquals(app.getString(R.string.order_submitted), lastToast());
        // Step 2 finishes only after a delay, so the test advances the clock by a second before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(s.isFinishing());
    }

    @Test
    public void nothingShipsDropsAddressFieldsAndFailedSubmitKeepsBasket() throws Exception {
        server = startServer();
        basket(false);
        Act_SubmitOrderStep1 a = open();
        assertNull(row(a, "آدرس"));
        assertNull(a.findViewById(R.id.txt_value_state));
        type(a, R.id.edt_firstName, "علی");
        type(a, R.id.edt_lastName, "رضایی");
        type(a, "تلفن", "09121234567");
        Intent step2 = next(a);
        ObjOrder order = new BasketManager(app).getOrder();
        assertEquals("", order.shipping_address.address_1);
        assertEquals("", order.shipping_address.state);
        assertEquals("09121234567", order.billing_address.phone);

        // Stopping the server makes the submit fail. The test then checks the no_internet toast,
        // an untouched basket and an unchanged guest list.
        server.stop();
        Act_SubmitOrderStep2 s = submit(step2);
        waitFor(() -> app.getString(R.string.no_internet).equals(lastToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(s.isFinishing());
        assertEquals(1, new BasketManager(app).getOrder().items.size());
        assertEquals("[]", pref().GetValue("pref_orderguest", "[]"));
        // The server is already stopped, so nulling it skips the second stop in stopServer.
        server = null;
    }

    @Test
    public void missingFieldBadPhoneAndUntickedTermsEachStop() {
        basket(true);
        Act_SubmitOrderStep1 a = open();
        a.findViewById(R.id.frg_submitorder_btn).performClick();
        assertEquals("نام را وارد کنید.", lastToast());
        fill(a, "12345", "خیابان آزادی");
        a.findViewById(R.id.frg_submitorder_btn).performClick();
        assertEquals("تلفن صحیح نیست.", lastToast());
        type(a, "تلفن", "09121234567");
        a.findViewById(R.id.frg_submitorder_btn).performClick();
        assertEquals(app.getString(R.string.please_enter_verify_code), lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A blocked submit writes nothing to the basket, so the phone stays empty.
        assertTrue(new BasketManager(app).getOrder().billing_address.phone.isEmpty());
    }

    @Test
    public void addressTypedInAnEarlierCheckoutIsRestoredIntoTheOrder() {
        basket(true);
        type(open(), "آدرس", "خیابان انقلاب");
        Act_SubmitOrderStep1 a = open();
        fill(a, "09121234567", null);
        assertNotNull(next(a));
        assertEquals("خیابان انقلاب", new BasketManager(app).getOrder().billing_address.address_1);
    }

    @Test
    public void guestLogsInFromStep1AndTheStoredLoginFillsTheFormAndOrder() throws Exception {
        server = startServer();
        // A customer is created on the server with billing fields that the restored login should
        // later put in the form.
        http(server, "/app/customer/create", "user_login=ali&user_email=a@b.c&user_pass=x&first_name=علی&last_name=رضایی"
                + "&billing_state=GIL&billing_city=رشت&billing_address_1=خیابان امام&billing_postcode=41234&billing_phone=09131234567");
        basket(true);
        ActivityController<Act_SubmitOrderStep1> step1 = Robolectric.buildActivity(Act_SubmitOrderStep1.class).setup();
        Act_SubmitOrderStep1 a = step1.get();
        assertEquals("", ((EditText) a.findViewById(R.id.edt_firstName)).getText().toString());
        a.findViewById(R.id.frg_submitorder_isaccount).performClick();
        Act_Login login = Robolectric.buildActivity(Act_Login.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_user)).setText("ali");
        ((EditText) login.findViewById(R.id.login_edt_pass)).setText("x");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // Pausing and resuming step 1 makes it read the login stored while Act_Login ran. The form
        // was empty before.
        step1.pause().resume();

        assertEquals("علی", ((EditText) a.findViewById(R.id.edt_firstName)).getText().toString());
        // The state is shown by its name although the order stores the code "GIL".
        assertEquals("گیلان", ((TextView) a.findViewById(R.id.txt_value_state)).getText().toString());
        assertEquals("رشت", ((EditText) a.findViewById(R.id.etd_value_city)).getText().toString());
        assertEquals("خیابان امام", ((EditText) row(a, "آدرس").findViewById(R.id.edt)).getText().toString());
        assertEquals("41234", ((EditText) row(a, "کدپستی").findViewById(R.id.edt)).getText().toString());
        Intent step2 = next(a);
        ObjOrder order = new BasketManager(app).getOrder();
        assertEquals("GIL", order.shipping_address.state);
        assertEquals("رشت", order.billing_address.city);
        assertEquals("09131234567", order.billing_address.phone);

        submit(step2);
        waitFor(() -> new BasketManager(app).getOrder().items.isEmpty());
        // A logged-in order carries the customer's id and adds nothing to the guest list.
        assertEquals(server.customer("ali").getInt("id"), server.orders().get(0).getInt("customer_id"));
        assertEquals("[]", pref().GetValue("pref_orderguest", "[]"));
    }

    @Test
    public void serverFormRowsHandPickedListChecksDateTimeAndMapToTheOrder() throws Exception {
        server = startServer();
        basket(true);
        Act_SubmitOrderStep1 a = open();
        // Behind F-woo-order: the screen's own fetch, answer handed to the method it calls.
        String[] form = new String[1];
        FetchData fd = new FetchData(a);
        fd.setCallBack(new FetchData.onComplete() {
            public void onDone(String out) {
                form[0] = out;
            }

            public void onError(Exception e) {
            }
        });
        fd.excute(LinkMaker.GetOrder_Form(a));
        waitFor(() -> form[0] != null);
        Method build = Act_SubmitOrderStep1.class.getDeclaredMethod("buildForm", String.class);
        build.setAccessible(true);
        build.invoke(a, form[0]);
        fill(a, "09121234567", "خیابان آزادی");

        row(a, "زمان تحویل").findViewById(R.id.txt_value).performClick();
        // The second delivery time entry ends up as "عصر" in meta.
        pickInDialog(1);
        row(a, "موارد اضافه").findViewById(R.id.txt_value).performClick();
        // The second extras entry is ticked. The label shows it plain, while meta stores the picks
        // as a JSON array string.
        pickInDialog(1);
        TextView extras = row(a, "موارد اضافه").findViewById(R.id.txt_value);
        assertEquals("فاکتور", extras.getText().toString());

        TextView date = row(a, "تاریخ تحویل").findViewById(R.id.txt_value);
        Calendar today = JalaliCalendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        date.performClick();
        // Today's date is not taken: the label keeps the select text.
        pick(y, m, d);
        assertEquals(app.getString(R.string.select), date.getText().toString());
        date.performClick();
        // A date a year ahead is taken and shown without zero padding, as year/month/day.
        pick(y + 1, m, 1);
        assertEquals((y + 1) + "/" + m + "/1", date.getText().toString());
        date.performClick();
        // A date two years ahead is not taken either, and the label keeps the previous date.
        pick(y + 2, m, 1);
        assertEquals((y + 1) + "/" + m + "/1", date.getText().toString());
        row(a, "ساعت تحویل").findViewById(R.id.txt_value).performClick();
        // Hour 9 and minute 5 are stored unpadded as "9:5".
        pick(9, 5);

        TextView location = row(a, "موقعیت").findViewById(R.id.txt_value);
        location.performClick();
        pickOnMap(a, "35.7", "51.4");
        assertEquals("35.7 , 51.4", location.getText().toString());

        // The intent is not needed here; going on is what writes the meta to the basket.
        next(a);
        ObjOrder order = new BasketManager(app).getOrder();
        assertEquals("عصر", meta(order, "delivery_time"));
        assertEquals("[\"فاکتور\"]", meta(order, "extras"));
        assertEquals((y + 1) + "/" + m + "/1", meta(order, "delivery_date"));
        assertEquals("9:5", meta(order, "delivery_hour"));
        assertEquals("35.7 , 51.4", meta(order, "_order_map"));
    }
}
