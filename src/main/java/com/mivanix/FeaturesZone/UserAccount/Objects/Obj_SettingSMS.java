package com.mivanix.FeaturesZone.UserAccount.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The register form's SMS settings ("mr2app_sms"): whether a number is checked by SMS, and the
 * field that holds the number.
 */
public class Obj_SettingSMS {
    private final JSONObject sms;

    public Obj_SettingSMS(String registerFormJson) throws JSONException {
        sms = new JSONObject(registerFormJson).getJSONObject("mr2app_sms");
    }

    public int GetEnable() {
        return sms.optInt("enable", 0);
    }

    public String GetFiald() {
        return sms.optString("field", "user_login");
    }
}
