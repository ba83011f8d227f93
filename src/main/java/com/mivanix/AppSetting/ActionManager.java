/*
 * Starts the app's screens, the login screen or a view of a URL, from any kind of Context.
 */
package com.mivanix.AppSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivanix.FeaturesZone.UserAccount.Views.Act_Login;

/**
 * Opens the app's shared destinations.
 */
public class ActionManager {
    private final Context context;

    public ActionManager(Context context) {
        this.context = context;
    }

    private void go(Intent intent) {
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void goCustomerLogin() {
        go(new Intent(context, Act_Login.class));
    }

    public void goWebViewWithUrl(String url) {
        go(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
