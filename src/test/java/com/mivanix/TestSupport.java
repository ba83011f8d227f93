package com.mivanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_Map;
import com.mivanix.aftab8.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Shared steps of the tests: the server stand-in, waiting for callbacks, form items, dialogs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the shop server's stand-in on a free port and points the site URL setting at it. */
    public static ShopServer startServer() {
        ShopServer server = ShopServer.start(0);
        pref().SetValue(LinkMaker.PREF_SITE_URL, server.baseUrl());
        return server;
    }

    public static Pref pref() {
        return new Pref(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (and its clock) until the condition holds (background work calls back there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static JSONObject formItem(String name, String type, String required, String def) throws JSONException {
        return new JSONObject().put("title", "T_" + name).put("name", name).put("default", def)
                .put("required", required).put("active", "1").put("display", "1").put("order", 1)
                .put("values", new JSONArray()).put("relation", "").put("type", type).put("validate", "general");
    }

    public static ObjOrderFormItem orderItem(String name, String required, String def) throws JSONException {
        return ObjOrderFormItem.Get_OrderForm(new JSONArray().put(formItem(name, "text", required, def))).get(0);
    }

    /** The dialog shown last, after its fragment transaction has run. */
    public static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the item at index in the latest list dialog and presses its OK button. */
    public static void pickInDialog(int index) {
        AlertDialog dialog = latestDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs a form body (or GETs when it is null) to the server stand-in and returns the answer. */
    public static String http(ShopServer server, String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        if (form != null) {
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes("UTF-8"));
        }
        return new java.util.Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Answers the map screen that the caller started last with the given point, as Act_Map returns it. */
    public static void pickOnMap(Activity caller, String lat, String lng) {
        Intent toMap = shadowOf(caller).getNextStartedActivityForResult().intent;
        Act_Map map = Robolectric.buildActivity(Act_Map.class, toMap).setup().get();
        ((EditText) map.findViewById(R.id.map_edt_lat)).setText(lat);
        ((EditText) map.findViewById(R.id.map_edt_lng)).setText(lng);
        map.findViewById(R.id.map_btn_ok).performClick();
        shadowOf(caller).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
