package com.mivanix.FeaturesZone.UserAccount.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "customer" of the stored login info; id 0 when there is none.
 */
public class ObjCustomer {
    private final int id;

    private ObjCustomer(int id) {
        this.id = id;
    }

    public static ObjCustomer GetCustomer(String loginInfo) {
        try {
            return new ObjCustomer(new JSONObject(loginInfo).getJSONObject("customer").optInt("id", 0));
        } catch (JSONException e) {
            return new ObjCustomer(0);
        }
    }

    public int GetId() {
        return id;
    }
}
