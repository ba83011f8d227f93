/*
 * Tests the order history list and the order detail screen against the shop server, which is
 * started for each test instance and stopped after it. Orders are created by POSTing straight to
 * the server. Login data or kept guest orders are then written into prefs before Act_Orders is
 * built. Results come back asynchronously, so waitFor pumps the main looper until they land.
 * openDetail follows the intent the list started in order to build Act_Orderdetail.
 */
package com.mivanix;

import static com.mivanix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.FeaturesZone.Order.Views.Act_Orderdetail;
import com.mivanix.FeaturesZone.Order.Views.Act_Orders;
import com.mivanix.aftab8.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import shopserver.ShopServer;

/** Order history (server list for a customer, kept list for a guest) and order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Starting the server in a field initializer points the site URL setting at it before any
     * activity is built.
     */
    private final ShopServer server = startServer();

    @After
    public void stopServer() {
        // The third test already stops the server partway through, so this runs as a second stop
        // in that test.
        server.stop();
    }

    /**
     * kv alternates key and value; an odd count throws when the last key has no value. Only the
     * values are URL-encoded, so ("a", "x y") gives "a=x+y".
     */
    private JSONObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection con = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send the form body as a POST.
        con.setDoOutput(true);
        con.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // The \A delimiter reads the whole answer as one token, which must be a JSON object.
        return new JSONObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private JSONObject order(String customerId, String item) throws Exception {
        // Fixed billing data, which the detail assertions read back in its billing line.
        JSONObject billing = new JSONObject().put("first_name", "Ali").put("last_name", "Rezaei")
                .put("city", "تهران").put("address_1", "Valiasr 1");
        // Quantity 2 at a price of 1500 gives the total of 3000 that the list row shows.
        JSONArray items = new JSONArray().put(new JSONObject().put("name", item).put("quantity", 2).put("price", "1500"));
        // A customer id of "0" marks a guest order, which does not belong to any customer's
        // history.
        return post("/app/order/submit", "customer_id", customerId,
                "order", new JSONObject().put("billing", billing).put("line_items", items).toString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Activity overload that searches the decor view, so it finds any view in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the row at index and opens the detail screen with the intent the list started. */
    private static Activity openDetail(Activity orders, int index, String expectedKey) {
        ListView list = orders.findViewById(R.id.history_order_lstview);
        // The row view is built by the adapter and passed with its position and id both set to
        // index, as a real tap would pass them.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(Act_Orderdetail.class.getName(), intent.getComponent().getClassName());
        // The list passes the order key without its "wc_order_" prefix as the ext_order extra.
        assertEquals(expectedKey.replace("wc_order_", ""), intent.getStringExtra("ext_order"));
        Activity detail = Robolectric.buildActivity(Act_Orderdetail.class, intent).setup().get();
        // The detail is loaded in the background, so the test waits until the number text is
        // filled.
        waitFor(() -> !text(detail, R.id.orderdetail_txt_number).isEmpty());
        return detail;
    }

    @Test
    public void customerSeesTheirOrdersAndTheTappedOnesDetail() throws Exception {
        post("/app/customer/create", "user_login", "ali", "user_email", "a@b.c", "user_pass", "pw");
        // The "result" object of the login answer is stored as pref_infologin2, where Act_Orders
        // reads the customer id.
        JSONObject login = post("/app/login", "username", "ali", "password", "pw").getJSONObject("result");
        pref().SetValue("pref_infologin2", login.toString());
        pref().SetValue("pref_islogin2", true);
        String id = login.getJSONObject("customer").getString("id");
        JSONObject first = order(id, "Pen"), second = order(id, "Book");
        // A guest order that must not appear in this customer's list, which is why the expected
        // count is 2.
        order("0", "Cup");

        Activity orders = Robolectric.buildActivity(Act_Orders.class).setup().get();
        ListView list = orders.findViewById(R.id.history_order_lstview);
        // The adapter is set only after the server answers.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // With orders present, the empty-list text is hidden.
        assertEquals(View.GONE, orders.findViewById(R.id.history_order_txt).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the first order created, so the list keeps creation order.
        assertEquals("سفارش شماره " + first.getString("id"), text(row, R.id.cell_order_txt_number));
        assertEquals("وضعیت: pending", text(row, R.id.cell_order_txt_status));
        // The total is 2 × 1500 = 3000.
        assertEquals("مبلغ کل: 3000", text(row, R.id.cell_order_txt_total));

        // Row 1 is the second order and is matched by its order_key.
        Activity detail = openDetail(orders, 1, second.getString("order_key"));
        assertEquals("سفارش شماره " + second.getString("id"), text(detail, R.id.orderdetail_txt_number));
        assertEquals("تاریخ: " + second.getString("date_created"), text(detail, R.id.orderdetail_txt_date));
        // Each item line reads name × quantity : unit price.
        assertEquals("اقلام سفارش:\nBook × 2 : 1500", text(detail, R.id.orderdetail_txt_items));
        assertEquals("صورتحساب: Ali Rezaei\nآدرس: تهران، Valiasr 1", text(detail, R.id.orderdetail_txt_billing));
    }

    @Test
    public void guestSeesKeptOrdersOrTheEmptyTextAndOpensOne() throws Exception {
        // The controller is kept so that pause and resume can be replayed later.
        ActivityController<Act_Orders> controller = Robolectric.buildActivity(Act_Orders.class).setup();
        Activity orders = controller.get();
        ListView list = orders.findViewById(R.id.history_order_lstview);
        // With no login and no kept orders, the adapter already exists and is empty without any
        // waiting.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.history_order_txt).getVisibility());

        JSONObject kept = order("0", "Cup");
        // Guest orders are kept in pref_orderguest as a JSON array of full order objects.
        pref().SetValue("pref_orderguest", new JSONArray().put(kept).toString());
        // Resuming rebuilds the list from prefs, so the newly kept order shows up.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, orders.findViewById(R.id.history_order_txt).getVisibility());

        Activity detail = openDetail(orders, 0, kept.getString("order_key"));
        assertEquals("اقلام سفارش:\nCup × 2 : 1500", text(detail, R.id.orderdetail_txt_items));
    }

    @Test
    public void unknownCustomerOrUnreachableServerIsToldAndLoadingEnds() {
        // Id 99 is unknown to the server, which answers with an error that the screen shows as a
        // toast.
        pref().SetValue("pref_infologin2", "{\"customer\":{\"id\":99}}");
        pref().SetValue("pref_islogin2", true);
        Robolectric.buildActivity(Act_Orders.class).setup();
        waitFor(() -> "شناسه مشتری معتبر نیست.".equals(lastToast()));

        // Stopping the server makes the next request fail to connect.
        server.stop();
        Activity orders = Robolectric.buildActivity(Act_Orders.class).setup().get();
        waitFor(() -> orders.getString(R.string.no_internet).equals(lastToast()));
        // The loading dialog shown during the request is dismissed after the failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
