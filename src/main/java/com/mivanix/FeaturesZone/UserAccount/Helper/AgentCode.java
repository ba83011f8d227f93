/*
 * Asks the server to create the affiliate code for a customer id and reports the outcome through
 * the ondo callback given at construction. makeMyCode posts the id. A true status in the answer
 * calls sucs, while a false status, an unreadable answer or a network error calls fail.
 */
package com.mivanix.FeaturesZone.UserAccount.Helper;

import android.app.Activity;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The customer's own affiliate code, made on the server.
 */
public class AgentCode {
    private final Activity activity;
    private final ondo callBack;

    public AgentCode(Activity activity, ondo callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void makeMyCode(String customerId) {
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("customer_id", customerId);
        FetchData fetchData = new FetchData(activity);
        fetchData.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String outPut) {
                try {
                    JSONObject answer = new JSONObject(outPut);
                    // A false status passes the server's msg, or "" when it has none, as the
                    // exception text; an exception thrown inside sucs is also caught below, so
                    // fail can follow a sucs call.
                    if (answer.getBoolean("status")) callBack.sucs();
                    else callBack.fail(new Exception(answer.optString("msg")));
                } catch (Exception e) {
                    callBack.fail(e);
                }
            }

            @Override
            public void onError(Exception e) {
                callBack.fail(e);
            }
        });
        fetchData.excute(LinkMaker.Link_POST_AffiliateCode(activity), pairs);
    }

    public interface ondo {
        void sucs();

        void fail(Exception ex);
    }
}
