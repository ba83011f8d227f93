/*
 * Tests the account flows against the shop server: registration, login, the SMS code dialog,
 * register forms built from server JSON, affiliate codes and referrals, and the map picker's
 * result. A fresh server is started before each test and stopped after it. Form fields are found
 * by their visible titles through row and type, so a title change breaks the lookups. Network
 * answers arrive on the main looper, which is why waitFor follows the clicks that send requests.
 */
package com.mivanix;

import static com.mivanix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivanix.FeaturesZone.UserAccount.Helper.AgentCode;
import com.mivanix.FeaturesZone.UserAccount.Objects.ObjCustomer;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_CoustomRegister;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_Login;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_Map;
import com.mivanix.FeaturesZone.UserAccount.Views.Dialog_CodeReagent;
import com.mivanix.FeaturesZone.UserAccount.Views.Dialog_Verfiy;
import com.mivanix.aftab8.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import shopserver.ShopServer;

/** Register (Act_CoustomRegister), log in (Act_Login), SMS check, affiliate code, map pick. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    /**
     * A new instance is assigned in start before each test.
     */
    private ShopServer server;

    @Before
    public void start() {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The row of the register form whose title is the given one. */
    static View row(Activity activity, String title) {
        // The register form's rows are direct children of this layout, and each row has a title
        // TextView with id title.
        ViewGroup main = activity.findViewById(R.id.coustomregister_lnmain);
        for (int i = 0; i < main.getChildCount(); i++) {
            TextView t = main.getChildAt(i).findViewById(R.id.title);
            // The first row whose title matches is returned; when none matches the result is null,
            // and type then throws a NullPointerException.
            if (t != null && t.getText().toString().equals(title)) return main.getChildAt(i);
        }
        return null;
    }

    /**
     * type assumes an EditText with id edt in the row; list and map rows are tapped through
     * txt_value instead.
     */
    static void type(Activity activity, String title, String text) {
        ((EditText) row(activity, title).findViewById(R.id.edt)).setText(text);
    }

    private Act_CoustomRegister filledForm(String login, String email, boolean terms) {
        // Builds a fresh register screen each call; only the login, email, password and first-name
        // fields are filled.
        Act_CoustomRegister activity = Robolectric.buildActivity(Act_CoustomRegister.class).setup().get();
        type(activity, "نام کاربری", login);
        type(activity, "ایمیل", email);
        type(activity, "رمز عبور", "secret1");
        type(activity, "نام", "Ali");
        ((CheckBox) activity.findViewById(R.id.ch_regulation)).setChecked(terms);
        return activity;
    }

    private void register(Act_CoustomRegister activity) {
        // A click runs the form checks first; a failed check shows a toast and sends nothing to
        // the server.
        activity.findViewById(R.id.coustomregister_btn).performClick();
    }

    @Test
    public void newCustomerRegistersAndIsLoggedIn() {
        Act_CoustomRegister activity = filledForm("ali", "ali@shop.example.com", true);
        register(activity);
        // The activity finishes only after registration and the login that follows it have both
        // succeeded.
        waitFor(activity::isFinishing);
        assertEquals("ali@shop.example.com", server.customer("ali").optString("user_email"));
        // Extra form fields are stored in the customer's meta under their field names.
        assertEquals("Ali", server.customer("ali").optJSONObject("meta").optString("billing_first_name"));
        assertTrue(pref().GetValue("pref_islogin2", false));
        // The stored login JSON parses into a customer with a positive id.
        assertTrue(ObjCustomer.GetCustomer(pref().GetValue("pref_infologin2", "")).GetId() > 0);
        // The plain password is kept in pref_passlogin.
        assertEquals("secret1", pref().GetValue("pref_passlogin", ""));
    }

    @Test
    public void formChecksStopTheRegisterWithTheirMessage() {
        Act_CoustomRegister activity = filledForm("", "ali@shop.example.com", true);
        register(activity);
        // An empty login fails the first check.
        assertEquals("نام کاربری را وارد کنید.", lastToast());
        type(activity, "نام کاربری", "ali");
        type(activity, "ایمیل", "ali@shop");
        register(activity);
        // An address without a domain part after the host is rejected with its own message.
        assertEquals("ایمیل صحیح نیست.", lastToast());
        type(activity, "ایمیل", "ali@shop.example.com");
        ((CheckBox) activity.findViewById(R.id.ch_regulation)).setChecked(false);
        register(activity);
        // With the terms box unchecked, the toast is the please_enter_verify_code string.
        assertEquals(activity.getString(R.string.please_enter_verify_code), lastToast());
        // None of the three rejected attempts reached the server.
        assertNull(server.customer("ali"));
    }

    @Test
    public void takenLoginShowsTheServersMessage() {
        register(filledForm("ali", "ali@shop.example.com", true));
        // The first registration must fully finish, login included, before the second one is
        // tried.
        waitFor(() -> server.customer("ali") != null && pref().GetValue("pref_islogin2", false));
        Act_CoustomRegister second = filledForm("ali", "other@shop.example.com", true);
        register(second);
        // The server's refusal is recognised by the slash its message contains.
        waitFor(() -> lastToast() != null && lastToast().contains("/"));
        assertFalse(second.isFinishing());
        // The first customer's email is unchanged by the refused attempt.
        assertEquals("ali@shop.example.com", server.customer("ali").optString("user_email"));
    }

    @Test
    public void loginScreenLogsInOnlyWithTheRightPassword() {
        register(filledForm("sara", "sara@shop.example.com", true));
        waitFor(() -> pref().GetValue("pref_islogin2", false));
        // The flag is cleared so that only Act_Login's own success can set it again.
        pref().SetValue("pref_islogin2", false);
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_user)).setText("sara");
        ((EditText) login.findViewById(R.id.login_edt_pass)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The failure toast contains "wrong", and the flag stays false.
        waitFor(() -> String.valueOf(lastToast()).contains("wrong"));
        assertFalse(pref().GetValue("pref_islogin2", false));
        assertFalse(login.isFinishing());
        // The button label returns to the login text once the first request ends; the second try
        // waits for that.
        waitFor(() -> ((TextView) login.findViewById(R.id.login_btn)).getText().toString().equals(login.getString(R.string.login)));
        ((EditText) login.findViewById(R.id.login_edt_pass)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertTrue(pref().GetValue("pref_islogin2", false));
    }

    @Test
    public void smsDialogAcceptsOnlyTheSentCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // result[0] counts onDone calls and result[1] counts onError calls.
        int[] result = new int[2];
        Dialog_Verfiy.CallBack callBack = new Dialog_Verfiy.CallBack() {
            public void onDone() {
                result[0]++;
            }

            public void onError() {
                result[1]++;
            }
        };
        // null means typing the code the server actually sent; "00000" is a wrong code.
        for (String typed : new String[]{null, "00000"}) {
            Dialog_Verfiy dialog = new Dialog_Verfiy(activity, callBack, "09121234567");
            dialog.show();
            // Showing the dialog sends the SMS, so the test waits until the server has recorded a
            // code for the number.
            waitFor(() -> server.smsCode("09121234567") != null);
            ((EditText) dialog.findViewById(R.id.dlg_edt)).setText(typed == null ? server.smsCode("09121234567") : typed);
            dialog.findViewById(R.id.dlg_btn).performClick();
            // The dialog closes on both success and error.
            waitFor(() -> !dialog.isShowing());
        }
        // The right code gave exactly one onDone and the wrong code exactly one onError.
        assertArrayEquals(new int[]{1, 1}, result);
    }

    /** Behind F-register: the register form handed to buildRegisterForm, as PrePare does. */
    private static Act_CoustomRegister withForm(String form) throws Exception {
        // The form the activity built on its own is replaced by calling its private
        // buildRegisterForm with the given JSON through reflection.
        Act_CoustomRegister activity = Robolectric.buildActivity(Act_CoustomRegister.class).setup().get();
        Method build = Act_CoustomRegister.class.getDeclaredMethod("buildRegisterForm", String.class);
        build.setAccessible(true);
        build.invoke(activity, form);
        return activity;
    }

    @Test
    public void requiredCheckBoxOfTheServerFormStopsTheRegisterUntilPicked() throws Exception {
        // The server's register form is fetched and a required checkbox field is appended to it.
        JSONObject form = new JSONObject(http(server, "/app/register_form", null));
        form.getJSONArray("register_form").put(new JSONObject().put("title", "علاقه").put("name", "interests")
                .put("default", "").put("required", "1").put("active", "1").put("display_register", "1")
                .put("display_edit", "1").put("order", 20).put("values", new JSONArray().put("کتاب").put("فیلم"))
                .put("type", "chack_box").put("validate", "general"));
        Act_CoustomRegister activity = withForm(form.toString());
        type(activity, "نام کاربری", "ali");
        type(activity, "ایمیل", "ali@shop.example.com");
        type(activity, "رمز عبور", "secret1");
        ((CheckBox) activity.findViewById(R.id.ch_regulation)).setChecked(true);
        // The first name is left empty, so the only failing check is the new required field.
        register(activity);
        // The message is built from the field's title.
        assertEquals("علاقه را وارد کنید.", lastToast());
        row(activity, "علاقه").findViewById(R.id.txt_value).performClick();
        // Index 1 picks the second value, which is stored as a one-element JSON array string.
        pickInDialog(1);
        register(activity);
        waitFor(activity::isFinishing);
        // The meta value holds only the picked value, at index 1 of the values.
        assertEquals("[\"فیلم\"]", server.customer("ali").getJSONObject("meta").getString("interests"));
    }

    @Test
    public void serverFormShowsListAndMapFieldsAndAffiliateCodesAreRecorded() throws Exception {
        Act_CoustomRegister activity = withForm(http(server, "/app/register_form", null));
        row(activity, "جنسیت").findViewById(R.id.txt_value).performClick();
        // Picking index 1 in the list field's dialog shows that value in the row.
        pickInDialog(1);
        assertEquals("خانم", ((TextView) row(activity, "جنسیت").findViewById(R.id.txt_value)).getText().toString());
        // The location permission is granted so that tapping the location row starts Act_Map
        // directly.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        row(activity, "موقعیت").findViewById(R.id.txt_value).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_Map.class.getName(), map.getComponent().getClassName());
        // name_meta tells the form which field the map result belongs to.
        assertEquals("location", map.getStringExtra("name_meta"));

        // behind F-woo-affiliate: afterLogin's code making and the referrer dialog
        register(filledForm("reza", "reza@shop.example.com", true));
        waitFor(() -> pref().GetValue("pref_islogin2", false));
        // The callbacks write here; it stays null until one of them fires.
        String[] outcome = new String[1];
        int id = ObjCustomer.GetCustomer(pref().GetValue("pref_infologin2", "")).GetId();
        new AgentCode(activity, new AgentCode.ondo() {
            public void sucs() {
                outcome[0] = "made";
            }

            public void fail(Exception ex) {
                outcome[0] = ex.getMessage();
            }
        }).makeMyCode(String.valueOf(id));
        waitFor(() -> outcome[0] != null);
        assertEquals("made", outcome[0]);
        // The code the server stored for that customer is read back.
        String code = new org.json.JSONObject(http(server, "/app/affiliate/code", "customer_id=" + id)).getString("code");
        // The logged-in customer is switched to id 13, so the referral is recorded for 13.
        pref().SetValue("pref_infologin2", "{\"customer\":{\"id\":13}}");
        Dialog_CodeReagent referrer = new Dialog_CodeReagent(activity, new Dialog_CodeReagent.OnClick() {
            public void sucs() {
                outcome[0] = "referred";
            }

            public void fail(Exception e) {
                outcome[0] = e.getMessage();
            }
        });
        referrer.show();
        ((EditText) referrer.findViewById(R.id.dlg_edt)).setText(code);
        referrer.findViewById(R.id.dlg_btn).performClick();
        // The dialog closes once the server has answered.
        waitFor(() -> !referrer.isShowing());
        assertEquals("referred", outcome[0]);
        // The server records the entered code as customer 13's referrer.
        assertEquals(code, server.referrerOf("13"));
    }

    @Test
    public void mapReturnsThePickedPointWithResultCode2() {
        // The starting point is 35.7, 51.4.
        Intent start = new Intent().putExtra("lat", 35.7).putExtra("lng", 51.4).putExtra("name_meta", "location");
        Act_Map map = Robolectric.buildActivity(Act_Map.class, start).setup().get();
        ((EditText) map.findViewById(R.id.map_edt_lat)).setText("35.5");
        map.findViewById(R.id.map_btn_ok).performClick();
        // Act_Map finishes with result code 2 when OK is pressed.
        assertEquals(2, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(35.5, result.getDoubleExtra("lat", 0), 0);
        assertEquals(51.4, result.getDoubleExtra("lng", 0), 0);
        assertEquals("location", result.getStringExtra("name_meta"));
        // name_street is the text "lat , lng" built from the returned point.
        assertEquals("35.5 , 51.4", result.getStringExtra("name_street"));
    }
}
