/*
 * Shows a dialog that checks a phone number by SMS code against the server. Calling show first
 * asks the server to send a code to the number, and the dialog's button later posts the typed code
 * for checking. Both requests go through post, which sends the number and code as form fields,
 * shows any "msg" from the JSON reply as a toast and passes the reply's "status" flag to a Result.
 * The caller hears about the outcome only through CallBack: onError when sending fails, and onDone
 * or onError once a code has been checked.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.aftab8.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks a phone number by SMS: the server sends a code to the number, the customer types it and
 * the server verifies it.
 */
public class Dialog_Verfiy extends Dialog {
    private final Activity activity;
    private final CallBack callBack;
    private final String number;

    public Dialog_Verfiy(Activity activity, CallBack callBack, String number) {
        super(activity);
        this.activity = activity;
        this.callBack = callBack;
        this.number = number;
        setContentView(R.layout.dialog_code);
        ((TextView) findViewById(R.id.dlg_txt)).setText(activity.getString(R.string.verify_sent, number));
        final EditText edt = (EditText) findViewById(R.id.dlg_edt);
        // The code is the trimmed field text. The dialog closes whatever the answer is, so a wrong
        // code means calling show again, which also sends a new SMS.
        findViewById(R.id.dlg_btn).setOnClickListener(v -> post(LinkMaker.Link_POST_VerifySms(activity),
                edt.getText().toString().trim(), status -> {
                    dismiss();
                    if (status) callBack.onDone();
                    else callBack.onError();
                }));
    }

    @Override
    public void show() {
        super.show();
        // The send request carries an empty code. It runs on every show call, so each showing of
        // the dialog costs one SMS.
        post(LinkMaker.Link_POST_SendSms(activity), "", status -> {
            // Only a failed send closes the dialog. A successful one leaves it open and waiting
            // for the code, with no callback yet.
            if (!status) {
                dismiss();
                callBack.onError();
            }
        });
    }

    private void post(String url, String code, final Result result) {
        // The map keeps the fields in insertion order, mobile before code.
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("mobile", number);
        pairs.put("code", code);
        FetchData fetchData = new FetchData(activity);
        fetchData.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String outPut) {
                // An empty object is the fallback for a reply that is not JSON. For example, the
                // output "error" throws inside the try, so answer stays {}: optString gives "" and
                // no toast appears, and optBoolean gives false, so the result is a failure.
                JSONObject answer = new JSONObject();
                try {
                    answer = new JSONObject(outPut);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!answer.optString("msg").isEmpty())
                    ToastAlert.makeText(activity, answer.optString("msg"), Toast.LENGTH_SHORT).show();
                result.on(answer.optBoolean("status"));
            }

            @Override
            public void onError(Exception e) {
                // A failed request counts as status false, so both callers handle a network
                // failure the same way as a server refusal.
                ToastAlert.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                result.on(false);
            }
        });
        fetchData.excute(url, pairs);
    }

    private interface Result {
        void on(boolean status);
    }

    public interface CallBack {
        void onDone();

        void onError();
    }
}
