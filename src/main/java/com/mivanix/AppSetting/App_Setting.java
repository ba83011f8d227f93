/*
 * Loads the bundled app_setting.json once per instance. It answers typed lookups by section and
 * key and falls back to the caller's default when the section or key is absent. The status-bar
 * check reads its colour from the preferences instead.
 */
package com.mivanix.AppSetting;

import android.content.Context;
import android.graphics.Color;

import com.mivanix.AppSetting.pref.Pref;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings file (assets/app_setting.json): one object a section.
 */
public class App_Setting {
    private JSONObject settings;

    public App_Setting(Context context) {
        try (InputStream in = context.getAssets().open("app_setting.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            settings = new JSONObject(scanner.next());
        } catch (Exception e) {
            e.printStackTrace();
            settings = new JSONObject();
        }
    }

    /**
     * True when the status-bar colour setting is light enough for dark icons.
     */
    public static boolean ColorStatusbarIsLight(Context context) {
        int color = Color.parseColor("#" + new Pref(context).GetValue("COLOR_GENERAL_STATUSBAR_BG", "f53600"));
        // This weighs the channels into a brightness from 0 to 1. The default f53600 gives
        // (0.299*245 + 0.587*54 + 0.114*0)/255 ≈ 0.41, so it is not light.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 > 0.6;
    }

    public boolean getPrimaryBoolean(String section, String key, boolean defValue) {
        JSONObject s = settings.optJSONObject(section);
        return s == null ? defValue : s.optBoolean(key, defValue);
    }

    public String getPrimaryString(String section, String key, String defValue) {
        JSONObject s = settings.optJSONObject(section);
        return s == null ? defValue : s.optString(key, defValue);
    }

    /**
     * The affiliate (invite code) settings.
     */
    public JSONObject Get_Icode() throws JSONException {
        // Unlike the getters, this throws JSONException when there is no "icode" object.
        return settings.getJSONObject("icode");
    }
}
