/*
 * Reads the language code once in the constructor and derives from its locale both a configured
 * context and the view direction constants. With the default "fa", all of them are right-to-left.
 */
package com.mivanix.FeaturesZone.Language.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.mivanix.AppSetting.pref.Pref;

import java.util.Locale;

/**
 * The app's language (setting "LANGUAGE", Persian by default) and its layout and text direction.
 */
public class MyDirection {
    private final Context context;
    private final Locale locale;

    public MyDirection(Context context) {
        this.context = context;
        locale = new Locale(new Pref(context).GetValue("LANGUAGE", "fa"));
    }

    /**
     * A context whose resources are in the app's language.
     */
    public Context Init() {
        // Copying the configuration leaves the original context unchanged; only the returned
        // context uses the app's language, so callers must use it.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }

    private boolean isRtl() {
        // The direction comes from the locale itself, not from any view's current layout.
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public int GetLayoutDirection() {
        return isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
    }

    public int GetTextDirection() {
        return isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR;
    }
}
