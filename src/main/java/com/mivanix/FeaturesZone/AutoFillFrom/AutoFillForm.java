package com.mivanix.FeaturesZone.AutoFillFrom;

import android.app.Activity;

import com.mivanix.AppSetting.pref.Pref;

/**
 * Remembers what was last entered in each form field (in the preferences), to fill it next time.
 */
public class AutoFillForm {
    private static final String PREFIX = "autofill_";
    private final Activity activity;

    // Screens make this before their onCreate, so the preferences are opened on each use.
    public AutoFillForm(Activity activity) {
        this.activity = activity;
    }

    public void saveValueByKey(String key, String value) {
        new Pref(activity).SetValue(PREFIX + key, value);
    }

    /**
     * The value last saved under the key, "" when none was.
     */
    public String findValueByKey(String key) {
        return new Pref(activity).GetValue(PREFIX + key, "");
    }
}
