/*
 * Builds every server address from one base URL and "/app/" plus an endpoint path. The base is the
 * "site_url" preference when set and the site_url string resource otherwise, with one trailing
 * slash cut. It also packs the POST bodies that FetchData form-encodes, as LinkedHashMaps so pairs
 * are sent in insertion order. Each link reads the preference again, so a changed site URL takes
 * effect on the next call.
 */
package com.mivanix.API;

import android.content.Context;
import android.net.Uri;

import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.aftab8.R;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every address of the shop server, built from the site URL setting, and the POST pairs it takes.
 */
public class LinkMaker {
    public static final String PREF_SITE_URL = "site_url";

    public static String GetUrlBase(Context context) {
        String url = new Pref(context).GetValue(PREF_SITE_URL, context.getString(R.string.site_url));
        // Only one trailing slash is removed, so a base ending in "/" still yields a single "/"
        // before "app/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String api(Context context, String path) {
        return GetUrlBase(context) + "/app/" + path;
    }

    public static String Link_GET_CityByState(Context context, String idState) {
        // Uri.encode escapes the state id, so an id holding spaces or '&' cannot break the query
        // string.
        return api(context, "cities?state=" + Uri.encode(idState));
    }

    public static String GetRegister_Form(Context context) {
        return api(context, "register_form");
    }

    public static String GetOrder_Form(Context context) {
        return api(context, "order_form");
    }

    public static String Link_POST_Customer2(Context context) {
        return api(context, "customer/create");
    }

    public static String Link_PUT_Customer(Context context) {
        return api(context, "customer/update");
    }

    public static String Link_POST_Login(Context context) {
        return api(context, "login");
    }

    /** The page that signs the web view into the site. */
    public static String Link_WebLogin(Context context) {
        return api(context, "weblogin");
    }

    public static String Link_GET_order(Context context) {
        return api(context, "orders");
    }

    public static String Link_POST_Order(Context context) {
        return api(context, "order/submit");
    }

    public static String Link_POST_SendSms(Context context) {
        return api(context, "sms/send");
    }

    public static String Link_POST_VerifySms(Context context) {
        return api(context, "sms/verify");
    }

    public static String Link_POST_AffiliateCode(Context context) {
        return api(context, "affiliate/code");
    }

    public static String Link_POST_Referrer(Context context) {
        return api(context, "affiliate/referrer");
    }

    /** The register form's fields, each under its own name. */
    public static Map<String, String> ValuePair_POST_customer_cf(JSONObject meta) {
        Map<String, String> pairs = new LinkedHashMap<>();
        Iterator<String> keys = meta.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each top-level field becomes its own pair; a nested object or array is sent as its
            // JSON text, and the pairs follow the order meta.keys() returns.
            pairs.put(key, meta.opt(key).toString());
        }
        return pairs;
    }

    public static Map<String, String> ValuePair_PUT_customer_cf(String id, String password, JSONObject meta) {
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("id", id);
        pairs.put("password", password);
        // Unlike the create pairs, meta goes as one pair holding the whole object's JSON text.
        pairs.put("meta", meta.toString());
        return pairs;
    }

    public static Map<String, String> ValuePair_GetOrder(String customerId, String orderKey) {
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("customer_id", customerId);
        pairs.put("order_key", orderKey);
        return pairs;
    }
}
