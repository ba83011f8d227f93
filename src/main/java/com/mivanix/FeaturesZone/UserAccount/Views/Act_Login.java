/*
 * Login screen that passes the trimmed user name and the password as typed to LoginManager, with
 * saving, web view sign-in and messages all switched on. Success closes the screen. Failure makes
 * the button show a failed result, and when that result ends the button is reset so the user can
 * try again.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;

import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SubmitButton;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.UserAccount.Helper.LoginManager;
import com.mivanix.Helper.HelperClass;
import com.mivanix.aftab8.R;

import im.delight.android.webview.AdvancedWebView;

/**
 * Login screen: user name (or email) and password; closes once logged in.
 */
public class Act_Login extends SuperActivity {
    private EditText edt_user, edt_pass;
    private SubmitButton btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyDirection dir = new MyDirection(getBaseContext());
        Pref pref = new Pref(getBaseContext());
        setContentView(R.layout.act_login);
        getWindow().getDecorView().setLayoutDirection(dir.GetLayoutDirection());
        Typeface TF = Pref.GetFontApp(getBaseContext());
        edt_user = (EditText) findViewById(R.id.login_edt_user);
        edt_pass = (EditText) findViewById(R.id.login_edt_pass);
        edt_user.setTypeface(TF);
        edt_pass.setTypeface(TF);
        btn_login = (SubmitButton) findViewById(R.id.login_btn);
        btn_login.setFontColors(TF, Color.parseColor("#" + pref.GetValue("COLOR_LOGINBUTTON_TEXT", "ffffff")),
                Color.parseColor("#" + pref.GetValue("COLOR_LOGINBUTTON_BG", "1aac1a")),
                Color.parseColor("#" + pref.GetValue("COLOR_LOGINBUTTON_BG", "1aac1a")), Color.RED, Paint.Style.FILL);
        // Runs after every result, success or failure, and puts the button back in its clickable
        // state.
        btn_login.setOnResultEndListener(() -> btn_login.reset());
        // Each click builds a new LoginManager and a new AdvancedWebView, so nothing carries over
        // between attempts.
        btn_login.setOnClickListener(v -> {
            HelperClass.hideKeyboard(this);
            // Only the user name is trimmed below; spaces in the password are sent as typed.
            new LoginManager(this, new LoginManager.LoginCallBack() {
                @Override
                public void onDone(int statusCode) {
                    btn_login.isSucceed();
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    btn_login.doResult(false);
                }
            }).loginWithUserPass(edt_user.getText().toString().trim(), edt_pass.getText().toString(),
                    new AdvancedWebView(this), true, true, true);
        });
    }
}
