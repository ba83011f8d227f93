/*
 * Wraps the private "aftab8_pref" SharedPreferences file with string and boolean get and set
 * pairs. It also caches the two asset fonts in static fields that every instance shares.
 */
package com.mivanix.AppSetting.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * The app's settings and stored state, kept in one SharedPreferences file.
 */
public class Pref {
    public static final boolean Pref_IsLogin_Defult = false;
    private static final String PREF_NAME = "aftab8_pref";
    private static Typeface fontApp, fontAwesome;
    private final SharedPreferences sp;

    public Pref(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String GetValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean GetValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void SetValue(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // GetValue right after already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void SetValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * The app's text font, loaded once from assets.
     */
    public static Typeface GetFontApp(Context context) {
        // The font is loaded on the first call only; later calls return the same Typeface whatever
        // context they pass.
        if (fontApp == null)
            fontApp = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
        return fontApp;
    }

    /**
     * The icon font, loaded once from assets.
     */
    public static Typeface GetFontAwesome(Context context) {
        if (fontAwesome == null)
            fontAwesome = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        return fontAwesome;
    }
}
