package com.mivanix.FeaturesZone.UserAccount.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer's form values. Built from the stored login info, a value is read from its "meta",
 * else from its "customer", else from "meta" under the register form's "billing_" name (the
 * order form's relations say "state" where the register form says "billing_state"); built empty,
 * it collects values to send under their field names.
 */
public class Obj_RegisterUser {
    private final JSONObject meta;
    private final JSONObject customer;

    public Obj_RegisterUser() {
        meta = new JSONObject();
        customer = new JSONObject();
    }

    public Obj_RegisterUser(JSONObject loginInfo) {
        JSONObject m = loginInfo.optJSONObject("meta");
        JSONObject c = loginInfo.optJSONObject("customer");
        meta = m == null ? new JSONObject() : m;
        customer = c == null ? new JSONObject() : c;
    }

    public String GetString(String key) {
        if (meta.has(key)) return meta.optString(key);
        if (customer.has(key)) return customer.optString(key);
        return meta.optString("billing_" + key, "");
    }

    public int Get_Id() {
        return customer.optInt("id", 0);
    }

    public void Put(String key, Object value) {
        try {
            meta.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Remove(String key) {
        meta.remove(key);
    }

    public JSONObject Get_Meta() {
        return meta;
    }
}
