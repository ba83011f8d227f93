/*
 * Shows the customer's order history in a list and opens order details when an entry is tapped.
 * onCreate themes the window from stored colors, then binds views, attaches listeners and applies
 * colors, in that order because the later steps use the views that FindView sets. Each onResume
 * reloads the list: a logged-in user's orders come from the server through FetchData, while a
 * guest's come from a JSON array kept in preferences. Both paths replace lstorder and build a
 * fresh Adp_Order, and the item click reads from that same list, so adapter positions and list
 * indexes stay aligned.
 */
package com.mivanix.FeaturesZone.Order.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.API.Parse;
import com.mivanix.AppSetting.App_Setting;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.Order.Adaptors.Adp_Order;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrder_2Remove;
import com.mivanix.FeaturesZone.UserAccount.Objects.ObjCustomer;
import com.mivanix.aftab8.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Orders extends SuperActivity {

    private Pref pref;
    private Context context;
    private LinearLayout btn_Back,btn_History;
    private TextView txt_alarm;
    private ListView LstView;
    private Adp_Order Adp;
    private TextView ico_back,ico_title,txt_back,txt_hisbuy;
    /**
     * Starts empty so the size check and item clicks work before any load succeeds. Each reload
     * replaces this list rather than adding to it.
     */
    private List<ObjOrder_2Remove>lstorder=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyDirection myDirection = new MyDirection(this);
        // The context returned here, not the activity itself, is what Pref, the adapter and the
        // toasts use.
        context = myDirection.Init();
        pref = new Pref(context);

        Window window = this.getWindow();

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color

        String color="#"+pref.GetValue("COLOR_GENERAL_STATUSBAR_BG","f53600");
        // Stored colors are hex without the leading hash, so one is prepended. Color.parseColor
        // throws IllegalArgumentException on a malformed value.
        window.setStatusBarColor(Color.parseColor(color));
        // The light status bar flag exists only from API 23, so it is set only there, and only
        // when the stored status bar color counts as light.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(App_Setting.ColorStatusbarIsLight(getBaseContext()))
            {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }
        setContentView(R.layout.act_orders);

        View view = this.getWindow().getDecorView();
        view.setLayoutDirection(myDirection.GetLayoutDirection());
        FindView();
        Listiner();
        SetSetting();


    }


    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the list each time the screen returns to
        // the foreground, for example after viewing an order's details.
        Boolean islogin2 = pref.GetValue("pref_islogin2", Pref.Pref_IsLogin_Defult);
        if (islogin2)
            PrePare();

        else
        {
            PrePare_Guest();}

        super.onResume();
    }

    /**
     * The back and history texts and icons share one text color so they stay readable on the
     * action bar background set just above.
     */
    private void SetSetting() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_BG","f5363e")));
        ((RelativeLayout) findViewById(R.id.act_orders)).setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_MAIN_BG","eeeeee")));

        txt_back.setTextColor(Color.parseColor("#"+pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        ico_back.setTextColor(Color.parseColor("#"+pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));

        txt_hisbuy.setTextColor(Color.parseColor("#"+pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
        ico_title.setTextColor(Color.parseColor("#"+pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT","ffffff")));
    }



    /**
     * Builds the request from the logged-in customer, stored as JSON in preferences. The loading
     * indicator shown before the call is hidden first in both callbacks.
     */
    private void PrePare() {
        String jsoo_Cus = pref.GetValue("pref_infologin2", "");
        ObjCustomer objCustomer = ObjCustomer.GetCustomer(jsoo_Cus);

        showLoading();


        FetchData fetchData = new FetchData(context);
        fetchData.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String result) {
                hideLoading();
                Log.i("Place" ,"result:"+result);
                try {
                    JSONObject jsoo = new JSONObject(result);
                    JSONObject jsoo_main = jsoo.getJSONObject("out");
                    // An error value of 1 means success and carries the orders array, while -2
                    // reports an invalid customer id. Any other value, or an exception while
                    // parsing, leaves the previous list on screen with no message.
                    if (jsoo_main.getInt("error") == 1) {
                        JSONArray jsoa_orderlist = jsoo_main.getJSONArray("orders");
                        lstorder = Parse.getOrder(jsoa_orderlist);

                        // The empty-state text appears only when the returned orders array is
                        // empty.
                        if (lstorder.size() == 0)
                            txt_alarm.setVisibility(View.VISIBLE);
                        else
                            txt_alarm.setVisibility(View.GONE);

                        Adp = new Adp_Order(context,
                                R.layout.cell_history_order,
                                lstorder);
                        LstView.setAdapter(Adp);
                    } else if (jsoo_main.getInt("error") == -2) {
                        ToastAlert.makeText(context, context.getResources().getString(R.string.customer_id_invalid), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Every request failure is reported as no internet, whatever its cause.
                hideLoading();
                ToastAlert.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }


        });
        fetchData.excute(LinkMaker.Link_GET_order(getBaseContext()),
                LinkMaker.ValuePair_GetOrder(String.valueOf(objCustomer.GetId()),""));

    }

    /**
     * Guest orders come from the array saved under pref_orderguest, which defaults to an empty
     * array. If the stored text is not valid JSON, lstorder keeps its previous contents and the
     * screen shows those.
     */
    private void PrePare_Guest() {
        try {
            JSONArray jsoa=new JSONArray(pref.GetValue("pref_orderguest","[]"));
            lstorder = Parse.getOrder(jsoa);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (lstorder.size() == 0)
            txt_alarm.setVisibility(View.VISIBLE);
        else
            txt_alarm.setVisibility(View.GONE);

        Adp = new Adp_Order(context,
                R.layout.cell_history_order,
                lstorder);
        LstView.setAdapter(Adp);


    }

    private void Listiner() {
        btn_History.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Act_Orders.this.finish();
            }
        });

        // The tapped position indexes lstorder, which is the same list the current adapter was
        // built from.
        LstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Intent intent = new Intent(context, Act_Orderdetail.class);
                // The detail screen receives the order key with its wc_order_ prefix removed, so
                // wc_order_X1 is passed as X1.
                intent.putExtra("ext_order", lstorder.get(index).order_key.replace("wc_order_", ""));
                startActivity(intent);
            }
        });

    }

    /**
     * Must run before Listiner and SetSetting, which use the fields assigned here. Icons get the
     * Font Awesome typeface and labels get the app font.
     */
    private void FindView() {
        Typeface ty = Pref.GetFontApp(context);
        Typeface font = Pref.GetFontAwesome(this);

        ico_back = findViewById(R.id.bar_img_back);
        ico_title=findViewById(R.id.bar_img_history);
        ico_back.setTypeface(font);
        ico_title.setTypeface(font);

        txt_alarm = findViewById(R.id.history_order_txt);
        txt_alarm.setTypeface(ty);

        txt_back=findViewById(R.id.bar_txt_back);
        txt_back.setTypeface(ty);

        txt_hisbuy=findViewById(R.id.bar_txt_history);
        txt_hisbuy.setTypeface(ty);


        btn_Back = findViewById(R.id.bar_rl_back);
        btn_History = findViewById(R.id.bar_rl_history);
        LstView = findViewById(R.id.history_order_lstview);
        
    }
}
