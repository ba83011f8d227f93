/*
 * Shows one order fetched from the shop server by the key passed in the ext_order extra. onCreate
 * themes the window, then FindView colours the bar and caches the six text views, and only after
 * that PrePare posts the request, because its callback fills those views through Show. The
 * answer's first order is read twice: once into a summary object for number, status, date and
 * total, and once into a full order for its item lines and billing address. Failures end in a
 * toast or a printed stack trace, and the fields keep whatever the layout gives them.
 */
package com.mivanix.FeaturesZone.Order.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.mivanix.FeaturesZone.Order.Objects.ObjOrder_2Remove;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrder;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderAddress;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderItem;
import com.mivanix.FeaturesZone.UserAccount.Objects.ObjCustomer;
import com.mivanix.aftab8.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order, whose key (without "wc_order_") arrives as extra ext_order, fetched from the server:
 * number, status, date, total, items and billing name and address.
 */
public class Act_Orderdetail extends SuperActivity {

    private Pref pref;
    private Context context;
    private TextView txt_number, txt_status, txt_date, txt_total, txt_items, txt_billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyDirection myDirection = new MyDirection(this);
        // The context returned here, not the activity itself, is the one used below for
        // preferences, the app font and every string lookup.
        context = myDirection.Init();
        pref = new Pref(context);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        // The light status bar flag exists only from API 23 (M), hence the version check before
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && App_Setting.ColorStatusbarIsLight(getBaseContext()))
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.act_orderdetail);
        // Direction is set on the decor view after setContentView, so the inflated layout follows
        // the language's direction.
        window.getDecorView().setLayoutDirection(myDirection.GetLayoutDirection());

        FindView();
        findViewById(R.id.bar_rl_back).setOnClickListener(v -> finish());
        PrePare(getIntent().getStringExtra("ext_order"));
    }

    private void FindView() {
        Typeface ty = Pref.GetFontApp(context);
        int barText = Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        findViewById(R.id.act_orderdetail).setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        TextView ico_back = findViewById(R.id.bar_img_back);
        ico_back.setTypeface(Pref.GetFontAwesome(this));
        ico_back.setTextColor(barText);
        for (int id : new int[]{R.id.bar_txt_back, R.id.bar_txt_title}) {
            TextView txt = findViewById(id);
            txt.setTypeface(ty);
            txt.setTextColor(barText);
        }
        txt_number = findViewById(R.id.orderdetail_txt_number);
        txt_status = findViewById(R.id.orderdetail_txt_status);
        txt_date = findViewById(R.id.orderdetail_txt_date);
        txt_total = findViewById(R.id.orderdetail_txt_total);
        txt_items = findViewById(R.id.orderdetail_txt_items);
        txt_billing = findViewById(R.id.orderdetail_txt_billing);
        for (TextView txt : new TextView[]{txt_number, txt_status, txt_date, txt_total, txt_items, txt_billing})
            txt.setTypeface(ty);
    }

    /** A guest asks with customer id "0": the server then finds the order by its key alone. */
    private void PrePare(String key) {
        // ObjCustomer yields id 0 when the stored login info can't be parsed, so a logged-in flag
        // with broken info also asks as a guest.
        String customerId = pref.GetValue("pref_islogin2", Pref.Pref_IsLogin_Defult)
                ? String.valueOf(ObjCustomer.GetCustomer(pref.GetValue("pref_infologin2", "")).GetId()) : "0";
        showLoading();
        FetchData fetchData = new FetchData(context);
        fetchData.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String result) {
                hideLoading();
                try {
                    // The payload sits under "out"; a missing key or non-JSON text throws into the
                    // catch below, which only prints the trace, so nothing is shown.
                    JSONObject jsoo_main = new JSONObject(result).getJSONObject("out");
                    // An error value of 1 is the case that carries orders; -2 shows the
                    // invalid-customer toast, and any other value shows nothing.
                    if (jsoo_main.getInt("error") == 1) {
                        JSONArray orders = jsoo_main.getJSONArray("orders");
                        // An empty orders array shows nothing; otherwise only element 0 is used,
                        // parsed once as a summary and once as a full order.
                        if (orders.length() > 0)
                            Show(Parse.getOrder(orders).get(0), ObjOrder.GetOrder(orders.getJSONObject(0).toString()));
                    } else if (jsoo_main.getInt("error") == -2) {
                        ToastAlert.makeText(context, context.getString(R.string.customer_id_invalid), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoading();
                ToastAlert.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
        fetchData.excute(LinkMaker.Link_GET_order(getBaseContext()), LinkMaker.ValuePair_GetOrder(customerId, key));
    }

    private void Show(ObjOrder_2Remove head, ObjOrder order) {
        txt_number.setText(context.getString(R.string.order_number, head.number));
        txt_status.setText(context.getString(R.string.order_status, head.status));
        txt_date.setText(context.getString(R.string.order_date, head.date));
        txt_total.setText(context.getString(R.string.order_total, head.total));
        StringBuilder items = new StringBuilder();
        for (ObjOrderItem line : order.items) {
            // A newline goes only between lines, so two items give "Pen × 2 : 10", a line break,
            // then "Cup × 1 : 5", with no trailing break.
            if (items.length() > 0) items.append('\n');
            items.append(line.name).append(" × ").append(line.quantity).append(" : ").append(line.price);
        }
        txt_items.setText(context.getString(R.string.order_items, items));
        ObjOrderAddress billing = order.billing_address;
        // Trimming drops the joining space when a part is empty: first name "" and last name "X"
        // give "X".
        String name = (billing.first_name + " " + billing.last_name).trim();
        String city = billing.city, street = billing.address_1;
        // The separator is used only when both parts exist: city "A" and street "B" give "A، B",
        // while an empty street gives just "A".
        String address = city.isEmpty() || street.isEmpty() ? city + street : city + "، " + street;
        txt_billing.setText(context.getString(R.string.order_billing, name, address));
    }
}
