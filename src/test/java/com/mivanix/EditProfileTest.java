/*
 * Robolectric tests of the edit-profile screen against a local ShopServer. Before each test, a
 * customer is registered and logged in through the app's own endpoints, and the login is written
 * into the preferences the screen reads. Each test opens Act_CoustomEdit, waits for the
 * server-built form, edits rows and submits. The assertions check the server's customer meta, the
 * stored login and the toasts, including a required field and a wrong stored password.
 */
package com.mivanix;

import static com.mivanix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_CoustomEdit;
import com.mivanix.aftab8.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import shopserver.ShopServer;

/** Edit profile: the server's register form filled with the logged-in customer's values, sent back. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private ShopServer server;
    private Act_CoustomEdit activity;

    @Before
    public void logIn() throws Exception {
        server = startServer();
        // Registers with billing address, state "THR" and phone, which the first test expects to
        // see prefilled.
        post(LinkMaker.Link_POST_Customer2(RuntimeEnvironment.getApplication()), "user_login", "ali", "user_email", "a@b.c",
                "user_pass", "secret", "first_name", "علی", "billing_address_1", "خیابان یک", "billing_state", "THR",
                "billing_phone", "09121234567");
        String login = post(LinkMaker.Link_POST_Login(RuntimeEnvironment.getApplication()), "username", "ali", "password", "secret");
        // Only the reply's "result" object is stored, and the first test later reads its "meta"
        // and "customer" parts.
        pref().SetValue("pref_infologin2", new JSONObject(login).getJSONObject("result").toString());
        pref().SetValue("pref_islogin2", true);
        // The stored password goes along with the edits. The last test replaces it to make the
        // server refuse.
        pref().SetValue("pref_passlogin", "secret");
    }

    @After
    public void stopServer() {
        // The server is always started in @Before, so no null check is needed.
        server.stop();
    }

    /**
     * Arguments alternate key and value, so ("username", "ali", "password", "secret") becomes
     * {username=ali, password=secret}. An odd count throws ArrayIndexOutOfBoundsException, and the
     * map does not keep argument order.
     */
    private static String post(String url, String... kv) {
        Map<String, String> pairs = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) pairs.put(kv[i], kv[i + 1]);
        String[] out = {null};
        FetchData fetch = new FetchData(RuntimeEnvironment.getApplication());
        fetch.setCallBack(new FetchData.onComplete() {
            public void onDone(String body) {
                out[0] = body;
            }

            // A failed request throws AssertionError from the callback and does not fill the body.
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        fetch.excute(url, pairs);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private void open() {
        activity = Robolectric.buildActivity(Act_CoustomEdit.class).setup().get();
        // The form rows come from an asynchronous fetch, so the screen counts as ready once the
        // address row exists.
        waitFor(() -> field("آدرس") != null);
    }

    /** The form row whose title is the given text. */
    private View field(String title) {
        LinearLayout main = activity.findViewById(R.id.coustomregister_lnmain);
        for (int i = 0; i < main.getChildCount(); i++) {
            TextView t = main.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) return main.getChildAt(i);
        }
        return null;
    }

    private EditText edit(String title) {
        return field(title).findViewById(R.id.edt);
    }

    private void submit() {
        activity.findViewById(R.id.coustomregister_btn).performClick();
    }

    @Test
    public void customerChangesProfileAndServerAndStoredLoginHoldIt() throws Exception {
        open();
        assertEquals("علی", ((EditText) activity.findViewById(R.id.edt_firstName)).getText().toString());
        assertEquals("خیابان یک", edit("آدرس").getText().toString());
        // The state is shown by its name while the server holds the code "THR".
        assertEquals("تهران", ((TextView) activity.findViewById(R.id.txt_value_state)).getText().toString());
        assertEquals("a@b.c", edit("ایمیل").getText().toString());
        // In edit mode the email row is shown but disabled, and the username and password rows are
        // left out.
        assertFalse(edit("ایمیل").isEnabled());
        assertNull(field("نام کاربری"));
        assertNull(field("رمز عبور"));

        edit("آدرس").setText("خیابان دو");
        submit();
        waitFor(activity::isFinishing);
        // A submit that changes only the address leaves the state on the server as "THR".
        assertEquals("THR", server.customer("ali").getJSONObject("meta").getString("billing_state"));

        open();
        activity.findViewById(R.id.txt_value_state).performClick();
        // The third entry of the state dialog is saved as "ESF".
        pickInDialog(2);
        ((EditText) activity.findViewById(R.id.etd_value_city)).setText("کاشان");
        field("جنسیت").findViewById(R.id.txt_value).performClick();
        // The second gender entry is saved as "خانم".
        pickInDialog(1);
        // The permission is granted before the map click so the location row can open the map.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        TextView location = field("موقعیت").findViewById(R.id.txt_value);
        location.performClick();
        pickOnMap(activity, "35.7", "51.4");
        assertEquals("35.7 , 51.4", location.getText().toString());
        submit();
        waitFor(activity::isFinishing);

        JSONObject meta = server.customer("ali").getJSONObject("meta");
        assertEquals("35.7 , 51.4", meta.getString("location"));
        assertEquals("خیابان دو", meta.getString("billing_address_1"));
        assertEquals("ESF", meta.getString("billing_state"));
        assertEquals("کاشان", meta.getString("billing_city"));
        assertEquals("خانم", meta.getString("gender"));
        JSONObject stored = new JSONObject(pref().GetValue("pref_infologin2", ""));
        // After saving, the stored login's meta is the same JSON as the server's.
        assertEquals(meta.toString(), stored.getJSONObject("meta").toString());
        assertEquals("علی", stored.getJSONObject("customer").getString("first_name"));
        assertEquals("اطلاعات ذخیره شد / saved", lastToast());
    }

    @Test
    public void emptiedRequiredFieldStopsWithItsMessage() throws Exception {
        // The address is marked required on the server before the form is fetched, so the emptied
        // row must block the submit.
        server.setRequired("billing_address_1");
        open();
        edit("آدرس").setText("");
        submit();
        // The toast is checked without waiting, since the check happens before any request, and
        // the server keeps the old address.
        assertEquals("آدرس را وارد کنید.", lastToast());
        assertFalse(activity.isFinishing());
        assertEquals("خیابان یک", server.customer("ali").getJSONObject("meta").getString("billing_address_1"));
    }

    @Test
    public void wrongStoredPasswordShowsServerRefusalAndKeepsStoredLogin() {
        // A wrong stored password makes the server refuse the update. The screen shows the
        // server's message, stays open and leaves the stored login as it was.
        pref().SetValue("pref_passlogin", "old");
        String before = pref().GetValue("pref_infologin2", "");
        open();
        edit("آدرس").setText("خیابان دو");
        submit();
        waitFor(() -> "مشتری یا رمز عبور نامعتبر است / unknown customer or wrong password".equals(lastToast()));
        assertFalse(activity.isFinishing());
        assertEquals(before, pref().GetValue("pref_infologin2", ""));
    }
}
