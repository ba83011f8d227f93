/*
 * Shows the basket's order as item lines and a shipping address, then posts it through a
 * SubmitButton and acts on the server's answer. onCreate reads the order once from BasketManager
 * and submit sends that same object, so later changes to the basket are not sent. The button's
 * result-end listener and the submitted field work as a pair: success sets the flag before the
 * button reports its result, so the listener closes the screen, while failure leaves it false, so
 * the button is reset for another try.
 */
package com.mivanix.FeaturesZone.Order.Views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SubmitButton;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.Order.Helper.BasketManager;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrder;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderAddress;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderItem;
import com.mivanix.FeaturesZone.UserAccount.Objects.ObjCustomer;
import com.mivanix.aftab8.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Second checkout step: shows the basket order (its items and shipping address) and submits it.
 * On success a guest's order is kept in pref_orderguest, the basket is emptied and the screen
 * closes; on failure the button shows it and comes back for another try.
 */
public class Act_SubmitOrderStep2 extends SuperActivity {
    private Pref pref;
    private ObjOrder order;
    private SubmitButton btn_submit;
    private boolean submitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyDirection dir = new MyDirection(getBaseContext());
        pref = new Pref(this);
        getWindow().getDecorView().setLayoutDirection(dir.GetLayoutDirection());
        setContentView(R.layout.act_submitorder_step2);
        Typeface TF = Pref.GetFontApp(this);
        order = new BasketManager(this).getOrder();

        StringBuilder items = new StringBuilder();
        for (ObjOrderItem item : order.items)
            items.append(item.name).append("  ×").append(item.quantity).append("  ").append(item.price).append('\n');
        TextView txt_items = (TextView) findViewById(R.id.submitorder2_txt_items);
        txt_items.setTypeface(TF);
        txt_items.setText(items.toString().trim());

        ObjOrderAddress a = order.shipping_address;
        TextView txt_address = (TextView) findViewById(R.id.submitorder2_txt_address);
        txt_address.setTypeface(TF);
        StringBuilder address = new StringBuilder(getString(R.string.submitorder2_address)).append(':');
        // Four candidate lines in fixed order: name, city with street, postcode, phone; a line
        // blank after trimming is skipped, so an empty postcode leaves no gap.
        for (String line : new String[]{a.first_name + " " + a.last_name, a.city + " " + a.address_1, a.postcode, a.phone})
            if (!line.trim().isEmpty()) address.append('\n').append(line.trim());
        txt_address.setText(address);

        btn_submit = (SubmitButton) findViewById(R.id.submitorder2_btn);
        btn_submit.setFontColors(TF,
                Color.parseColor("#" + pref.GetValue("COLOR_SUBMITORDER_TEXT", "ffffff")),
                Color.parseColor("#" + pref.GetValue("COLOR_SUBTMIORDER_BG", "1aac1a")),
                Color.parseColor("#" + pref.GetValue("COLOR_SUBTMIORDER_BG", "1aac1a")),
                Color.RED,
                Paint.Style.FILL);
        btn_submit.setOnResultEndListener(() -> {
            if (submitted) finish();
            else btn_submit.reset();
        });
        btn_submit.setOnClickListener(view -> submit());
    }

    // Posts the order with the logged-in customer's id, or "0" for a guest.
    private void submit() {
        final boolean isLogin = pref.GetValue("pref_islogin2", Pref.Pref_IsLogin_Defult);
        Map<String, String> pairs = new LinkedHashMap<>();
        // ObjCustomer gives 0 when the stored login info can't be parsed, so such a customer is
        // also sent with the guest id.
        pairs.put("customer_id", isLogin ? String.valueOf(ObjCustomer.GetCustomer(pref.GetValue("pref_infologin2", "")).GetId()) : "0");
        // LinkedHashMap keeps customer_id ahead of order in the posted pairs.
        pairs.put("order", order.GetJson().toString());
        FetchData fd = new FetchData(this);
        fd.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String outPut) {
                try {
                    JSONObject answer = new JSONObject(outPut);
                    // The stored order comes back with its id; a refused one without.
                    answer.getInt("id");
                    if (!isLogin)
                        pref.SetValue("pref_orderguest", new JSONArray(pref.GetValue("pref_orderguest", "[]")).put(answer).toString());
                    // The basket is replaced by an empty order before the button reports success.
                    new BasketManager(Act_SubmitOrderStep2.this).updateOrder(new ObjOrder());
                    // This must come before doResult(true): the result-end listener reads it to
                    // choose between finish and reset.
                    submitted = true;
                    ToastAlert.makeText(Act_SubmitOrderStep2.this, getString(R.string.order_submitted), Toast.LENGTH_SHORT).show();
                    btn_submit.doResult(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed(R.string.issue_happened);
                }
            }

            @Override
            public void onError(Exception e) {
                failed(R.string.no_internet);
            }
        });
        fd.excute(LinkMaker.Link_POST_Order(this), pairs);
    }

    private void failed(int message) {
        ToastAlert.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
        // Reporting false leaves submitted unchanged, so when the result ends the listener resets
        // the button for a retry.
        btn_submit.doResult(false);
    }
}
