package com.mivanix.CustomViewes;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: a plain progress dialog while they wait for the server.
 */
public class SuperActivity extends FragmentActivity {
    private ProgressDialog loading;

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setIndeterminate(true);
            loading.setCancelable(false);
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) loading.dismiss();
    }
}
