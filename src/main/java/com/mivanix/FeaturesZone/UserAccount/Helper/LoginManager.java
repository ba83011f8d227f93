/*
 * Sends a user name and password to the login endpoint and, depending on three flags, stores the
 * answer, signs a web view into the site and shows the server's message. loginWithUserPass is the
 * single entry point. Its outcome reaches the LoginCallBack given at construction, as onDone with
 * STATUS_LOGGED_IN or as onFail with a message.
 */
package com.mivanix.FeaturesZone.UserAccount.Helper;

import android.app.Activity;
import android.widget.Toast;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.aftab8.R;

import im.delight.android.webview.AdvancedWebView;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs a customer in on the shop server.
 */
public class LoginManager {
    /**
     * The only status code this class ever passes to onDone.
     */
    public static final int STATUS_LOGGED_IN = 1;
    private final Activity activity;
    private final LoginCallBack callBack;

    public LoginManager(Activity activity, LoginCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * On success: with saveLogin the answer's login info, the login flag and the password are
     * stored; with loginWebView the web view signs into the site; with showMessage the server's
     * message is shown (on failure too); then onDone. A refusal or failure goes to onFail.
     */
    public void loginWithUserPass(final String user, final String pass, final AdvancedWebView webView,
                                  final boolean saveLogin, final boolean loginWebView, final boolean showMessage) {
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("username", user);
        pairs.put("password", pass);
        FetchData fetchData = new FetchData(activity);
        fetchData.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String outPut) {
                try {
                    // The useful part sits under "result"; a missing object or non-JSON text
                    // throws and ends in onFail with the generic issue message.
                    JSONObject result = new JSONObject(outPut).getJSONObject("result");
                    String msg = result.optString("msg");
                    // The toast comes before the status check, so both success and refusal
                    // messages appear; an empty msg shows no toast.
                    if (showMessage && !msg.isEmpty())
                        ToastAlert.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    // optBoolean gives false when status is absent, so such an answer counts as a
                    // refusal.
                    if (!result.optBoolean("status")) {
                        callBack.onFail(msg);
                        return;
                    }
                    if (saveLogin) {
                        Pref pref = new Pref(activity);
                        pref.SetValue("pref_infologin2", result.toString());
                        pref.SetValue("pref_islogin2", true);
                        pref.SetValue("pref_passlogin", pass);
                    }
                    if (loginWebView)
                        webView.postUrl(LinkMaker.Link_WebLogin(activity), ("username=" + URLEncoder.encode(user, "UTF-8")
                                + "&password=" + URLEncoder.encode(pass, "UTF-8")).getBytes("UTF-8"));
                    // If onDone itself throws, the catch below also calls onFail, after any login
                    // data has already been stored.
                    callBack.onDone(STATUS_LOGGED_IN);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFail(activity.getString(R.string.issue_happened));
                }
            }

            @Override
            public void onError(Exception e) {
                if (showMessage)
                    ToastAlert.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                callBack.onFail(activity.getString(R.string.no_internet));
            }
        });
        fetchData.excute(LinkMaker.Link_POST_Login(activity), pairs);
    }

    public interface LoginCallBack {
        void onDone(int statusCode);

        /**
         * A default no-op, so callers that ignore failures implement only onDone.
         */
        default void onFail(String msg) {
        }
    }
}
