/*
 * Launcher screen with five buttons for register, login, profile edit, checkout and the order
 * list, each given the app font. Register, checkout and orders open their activities directly, and
 * login goes through ActionManager. The edit button checks the stored login flag on each click: it
 * opens the edit screen for a logged-in customer and otherwise sends the user to login.
 */
package com.mivanix.FeaturesZone.Start.Views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;

import com.mivanix.AppSetting.ActionManager;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.Order.Views.Act_Orders;
import com.mivanix.FeaturesZone.Order.Views.Act_SubmitOrderStep1;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_CoustomEdit;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_CoustomRegister;
import com.mivanix.aftab8.R;

/**
 * The launcher screen: one button for each job a customer starts (the shop's home is not part of
 * this app).
 */
public class Act_Start extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyDirection dir = new MyDirection(getBaseContext());
        final Pref pref = new Pref(getBaseContext());
        setContentView(R.layout.act_start);
        getWindow().getDecorView().setLayoutDirection(dir.GetLayoutDirection());
        findViewById(R.id.start_lnmain).setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        Typeface TF = Pref.GetFontApp(getBaseContext());
        // All five ids must exist in act_start, since each is cast to Button only to set its font.
        int[] buttons = {R.id.start_btn_register, R.id.start_btn_login, R.id.start_btn_edit, R.id.start_btn_checkout, R.id.start_btn_orders};
        for (int id : buttons) ((Button) findViewById(id)).setTypeface(TF);
        final ActionManager am = new ActionManager(this);
        findViewById(R.id.start_btn_register).setOnClickListener(v -> startActivity(new Intent(this, Act_CoustomRegister.class)));
        findViewById(R.id.start_btn_login).setOnClickListener(v -> am.goCustomerLogin());
        findViewById(R.id.start_btn_edit).setOnClickListener(v -> {
            // The flag is read at click time, not in onCreate, so a login made after this screen
            // opened counts on the next click.
            if (pref.GetValue("pref_islogin2", Pref.Pref_IsLogin_Defult))
                startActivity(new Intent(this, Act_CoustomEdit.class));
            else
                am.goCustomerLogin();
        });
        findViewById(R.id.start_btn_checkout).setOnClickListener(v -> startActivity(new Intent(this, Act_SubmitOrderStep1.class)));
        findViewById(R.id.start_btn_orders).setOnClickListener(v -> startActivity(new Intent(this, Act_Orders.class)));
    }
}
