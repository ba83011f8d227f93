/*
 * Dialog that takes a referrer code and posts it with the logged-in customer's id, reporting the
 * outcome through OnClick. Cancelling the dialog calls fail with the cancel text. After a post the
 * dialog is dismissed first; then a true status calls sucs, and a false status, an unreadable
 * answer or a network error calls fail.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.FeaturesZone.UserAccount.Objects.ObjCustomer;
import com.mivanix.aftab8.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the new customer for the code of whoever referred them and records it on the server.
 * Closing the dialog without a code counts as a failure.
 */
public class Dialog_CodeReagent extends Dialog {

    public Dialog_CodeReagent(final Activity activity, final OnClick onClick) {
        super(activity);
        setContentView(R.layout.dialog_code);
        ((TextView) findViewById(R.id.dlg_txt)).setText(R.string.referrer_code);
        final EditText edt = (EditText) findViewById(R.id.dlg_edt);
        // dismiss in the fetch callbacks does not fire this cancel listener, so a finished post is
        // not also reported as a cancel.
        setOnCancelListener(d -> onClick.fail(new Exception(activity.getString(R.string.cancel))));
        findViewById(R.id.dlg_btn).setOnClickListener(v -> {
            Map<String, String> pairs = new LinkedHashMap<>();
            // ObjCustomer gives 0 when no login info is stored or it can't be parsed, and that 0
            // is sent as is.
            pairs.put("customer_id", String.valueOf(ObjCustomer.GetCustomer(
                    new Pref(activity).GetValue("pref_infologin2", "")).GetId()));
            // An empty code is still posted; the server's answer decides the outcome.
            pairs.put("code", edt.getText().toString().trim());
            FetchData fetchData = new FetchData(activity);
            fetchData.setCallBack(new FetchData.onComplete() {
                @Override
                public void onDone(String outPut) {
                    dismiss();
                    try {
                        JSONObject answer = new JSONObject(outPut);
                        // An exception thrown inside sucs is caught below, so fail can follow it.
                        if (answer.getBoolean("status")) onClick.sucs();
                        else onClick.fail(new Exception(answer.optString("msg")));
                    } catch (Exception e) {
                        onClick.fail(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    dismiss();
                    onClick.fail(e);
                }
            });
            fetchData.excute(LinkMaker.Link_POST_Referrer(activity), pairs);
        });
    }

    public interface OnClick {
        void sucs();

        void fail(Exception e);
    }
}
