/*
 * Builds a sign-up screen from a JSON form description, fetched from the server when the
 * "F-register" feature is valid and otherwise taken from a built-in default. buildRegisterForm
 * turns each field into a row in lnmain, and each row writes its current answer into the shared
 * Obj_MetaUser store under the field's name. Fields hidden from registration can still place a
 * value in that store. On submit, the click listener checks required, email and phone rules
 * against the same store, may ask for SMS verification, then posts the whole store. A successful
 * reply triggers a login with the submitted user name and password, and afterLogin closes the
 * screen, sometimes after an affiliate-code dialog.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.ActionManager;
import com.mivanix.AppSetting.AppControl.FeatureValidation;
import com.mivanix.AppSetting.App_Setting;
import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SubmitButton;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.FeaturesZone.CityState.CityStateView;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.ViewFamilyField;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state.FactoryStateView;
import com.mivanix.FeaturesZone.UserAccount.Helper.AgentCode;
import com.mivanix.FeaturesZone.UserAccount.Helper.LoginManager;
import com.mivanix.FeaturesZone.UserAccount.Objects.ObjCustomer;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_RegisterUser;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_Registerform;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_SettingSMS;
import com.mivanix.Helper.HelperClass;
import com.mivanix.aftab8.R;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the whole registration flow: form building, answer collection, validation, map
 * picking with its permission handling, and the post-register login.
 */
public class Act_CoustomRegister extends SuperActivity {


    private Pref pref;
    private Typeface TF;
    private LinearLayout lnmain;
    private ScrollView scroll;
    private SubmitButton btn_register;
    private LinearLayout lnAcceptTerms;
    private CheckBox chkAcceptTerms;
    private TextView txtAcceptTerms;
    private String termsURL;
    private Context context;
    /**
     * Request code passed to requestPermissions by checkMultiplePermissions and matched in
     * onRequestPermissionsResult; the two must stay equal or the map never opens after a grant.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * States loaded from the local database in PrePare; it is the list offered by showStateDialog.
     */
    private List<State> lst_states = new ArrayList<>();
    /**
     * Remembers which map field was tapped, so the asynchronous permission result knows which
     * field to open the map for.
     */
    private Obj_Registerform obj_map_selected;
    /**
     * Parsed form fields in server order; empty until buildRegisterForm succeeds, so a tap on
     * register before then validates nothing.
     */
    private List<Obj_Registerform> lst_frm = new ArrayList<>();
    /**
     * Single store of every answer, keyed by meta name; rows, dialogs, the map result and the
     * submit listener all write into it, and doRegister posts its Get_Meta content.
     */
    private final Obj_RegisterUser Obj_MetaUser = new Obj_RegisterUser();
    /**
     * Last map point picked per field name, filled in onActivityResult and read by check to reopen
     * the map at that point.
     */
    private final HashMap<String, LatLng> HLatLng = new HashMap<>();
    ViewFamilyField viewFamilyField;
    private MyDirection dir;
    /**
     * SMS verification settings parsed from the form JSON; stays null if parsing throws before it
     * is assigned, which makes submit skip verification.
     */
    private Obj_SettingSMS settingsms;
    CityStateView cview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dir.Init returns the context used for toasts and resources throughout, so it must run
        // before anything below reads context.
        dir = new MyDirection(getBaseContext());
        context = dir.Init();
        pref = new Pref(getBaseContext());
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The colour preference is stored without '#', so it is prefixed before parsing; for
            // example "f53600" becomes "#f53600".
            window.setStatusBarColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag switches status icons to dark; it only exists from API 23,
            // hence the inner version check.
            if (App_Setting.ColorStatusbarIsLight(context)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.act_coustomregister);
        // Applies the language's direction to the whole window so inflated rows inherit RTL or
        // LTR.
        getWindow().getDecorView().setLayoutDirection(dir.GetLayoutDirection());
        // FindView must run first: Listener attaches handlers to btn_register and txtAcceptTerms,
        // which are null until found.
        FindView();
        Listener();
        // In the fallback path PrePare builds the form synchronously, so the rows exist before
        // SetSetting styles the screen; in the network path they arrive later.
        PrePare();
        SetSetting();
    }


    private void SetSetting() {
        RelativeLayout rlmain=(RelativeLayout)findViewById(R.id.coustomregister_rlmain);
        // Same '#'-prefix rule as the status bar colour; "eeeeee" is used when no preference is
        // stored.
        rlmain.setBackgroundColor(Color.parseColor("#"+pref.GetValue("COLOR_GENERAL_MAIN_BG","eeeeee")));
        // The background preference is passed twice, once for each of two button colour slots,
        // with yellow and a fill style as the remaining arguments.
        btn_register.setFontColors(TF, Color.parseColor("#"+pref.GetValue("COLOR_REGISTERBUTTON_TEXT","ffffff")),Color.parseColor("#"+pref.GetValue("COLOR_REGISTERBUTTON_BG","1aac1a"))
        ,Color.parseColor("#"+pref.GetValue("COLOR_REGISTERBUTTON_BG","1aac1a")),Color.YELLOW, Paint.Style.FILL);
        lnmain.setLayoutDirection(dir.GetLayoutDirection());
        lnmain.setTextDirection(dir.GetTextDirection());
        App_Setting appSetting = new App_Setting(context);
        // The terms row is made visible only when register_rules.enable is true (default true);
        // when false, termsURL stays unset and the row keeps whatever visibility the layout gives
        // it.
        if (appSetting.getPrimaryBoolean("register_rules", "enable", true)) {
            lnAcceptTerms.setVisibility(View.VISIBLE);
            termsURL = appSetting.getPrimaryString("register_rules", "link", "");
            txtAcceptTerms.setText(appSetting.getPrimaryString("register_rules", "btn_text", ""));
        }
    }

    private void PrePare() {
        // The state list is read once and the database closed straight away; showStateDialog
        // reuses the in-memory copy.
        SQLsource_State sql = new SQLsource_State(getBaseContext());
        sql.open();
        lst_states = sql.GetState2("");
        sql.close();
        // Loading stays visible until buildRegisterForm or the fetch error handler hides it.
        showLoading();
        if (FeatureValidation.isValid("F-register")) {
            String Str_URL = LinkMaker.GetRegister_Form(this);
            FetchData getdata = new FetchData(this);
            getdata.setCallBack(new FetchData.onComplete() {
                @Override
                public void onDone(String output) {
                    // The fetched text must contain a "register_form" array; the optional SMS
                    // settings are read from the same text.
                    buildRegisterForm(output);
                }

                @Override
                public void onError(Exception error) {
                    // On a failed fetch no rows are built, so the screen shows only the register
                    // button and, when enabled, the terms row.
                    hideLoading();
                    ToastAlert.makeText(context, getResources().getString(R.string.issue_happened) +
                            "\n" + getResources().getString(R.string.plugin_is_not_installed), Toast.LENGTH_SHORT).show();
                }
            });
            getdata.excute(Str_URL);
        } else {
            // Built-in form used when the register feature is unavailable; its SMS block has
            // enable 0, so this path never shows the verification dialog. Fields with an empty
            // type and no special name render nothing and store nothing.
            String str = "{" +
                    "\"register_form\": [" +
                    "    {" +
                    "    \"title\": \"نام کاربری\"," +
                    "    \"name\": \"user_login\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"1\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"0\"," +
                    "    \"order\": 1," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"ایمیل\"," +
                    "    \"name\": \"user_email\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"1\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 3," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"email\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"رمز عبور\"," +
                    "    \"name\": \"user_pass\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"1\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 4," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"password\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"Site address\"," +
                    "    \"name\": \"user_url\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"\"," +
                    "    \"active\": \"\"," +
                    "    \"display_register\": \"\"," +
                    "    \"display_edit\": \"\"," +
                    "    \"order\": 5," +
                    "    \"values\": []," +
                    "    \"type\": \"\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"Display name\"," +
                    "    \"name\": \"display_name\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"\"," +
                    "    \"active\": \"\"," +
                    "    \"display_register\": \"\"," +
                    "    \"display_edit\": \"\"," +
                    "    \"order\": 6," +
                    "    \"values\": []," +
                    "    \"type\": \"\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"نام\"," +
                    "    \"name\": \"first_name\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"0\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 7," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"نام خانوادگی\"," +
                    "    \"name\": \"last_name\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"0\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 8," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"Description\"," +
                    "    \"name\": \"description\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"\"," +
                    "    \"active\": \"\"," +
                    "    \"display_register\": \"\"," +
                    "    \"display_edit\": \"\"," +
                    "    \"order\": 9," +
                    "    \"values\": []," +
                    "    \"type\": \"\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"Company\"," +
                    "    \"name\": \"billing_company\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"\"," +
                    "    \"active\": \"\"," +
                    "    \"display_register\": \"\"," +
                    "    \"display_edit\": \"\"," +
                    "    \"order\": 11," +
                    "    \"values\": []," +
                    "    \"type\": \"\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"آدرس\"," +
                    "    \"name\": \"billing_address_1\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"0\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 12," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"Address 2\"," +
                    "    \"name\": \"billing_address_2\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"\"," +
                    "    \"active\": \"\"," +
                    "    \"display_register\": \"\"," +
                    "    \"display_edit\": \"\"," +
                    "    \"order\": 13," +
                    "    \"values\": []," +
                    "    \"type\": \"\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"شهر\"," +
                    "    \"name\": \"billing_city\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"0\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 14," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"استان\"," +
                    "    \"name\": \"billing_state\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"0\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 15," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"general\"" +
                    "    }," +
                    "    {" +
                    "    \"title\": \"کدپستی\"," +
                    "    \"name\": \"billing_postcode\"," +
                    "    \"default\": \"\"," +
                    "    \"required\": \"0\"," +
                    "    \"active\": \"1\"," +
                    "    \"display_register\": \"1\"," +
                    "    \"display_edit\": \"1\"," +
                    "    \"order\": 16," +
                    "    \"values\": []," +
                    "    \"type\": \"text\"," +
                    "    \"validate\": \"number\"" +
                    "    }" +
                    "    ]," +
                    "    \"mr2app_sms\": {" +
                    "        \"enable\": 0," +
                    "        \"sms_login\": 0," +
                    "        \"field\": \"user_login\"" +
                    "    }" +
                    "}";
            // Runs synchronously inside onCreate, unlike the network path.
            buildRegisterForm(str);
        }
    }

    /**
     * Turns the JSON into rows in list order; special names (billing_city, billing_country,
     * billing first and last names, billing_state, user_email) are handled before the generic
     * dispatch on type.
     */
    private void buildRegisterForm(String json) {
        // Loading is hidden before parsing, so a JSON error still leaves the screen usable but
        // empty.
        hideLoading();
        try {
            JSONObject jData = new JSONObject(json);
            JSONArray jList = jData.getJSONArray("register_form");
            lst_frm = Obj_Registerform.Get_RegisterForm(jList);
            // If the array lookup throws, lst_frm keeps its previous content and settingsms is not
            // assigned.
            settingsms = new Obj_SettingSMS(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One shared view for the billing first and last names; its callbacks replace the stored
        // answer under whichever field's name changed.
        viewFamilyField = new ViewFamilyField(Act_CoustomRegister.this, new ViewFamilyField.onChangedEditText() {
            @Override
            public void onChangedFirstName(String result, ObjOrderFormItem obj) {
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), result);
            }

            @Override
            public void onChangedLastName(String result, ObjOrderFormItem obj) {
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), result);
            }
        });

        for (Obj_Registerform objForm : lst_frm) {

            try {
                // The city row is never built alone; the billing_state branch looks it up and
                // builds state and city together.
                if (objForm.GetName().equals("billing_city")) {
                    continue;
                }
                if (objForm.GetName().trim().equals("billing_country")) {
                    // Stores the field default, or "IR" when the default is blank, without adding
                    // any row.
                    if (!objForm.GetDefault().trim().equals(""))
                        Obj_MetaUser.Put(objForm.GetName(), objForm.GetDefault());
                    else
                        Obj_MetaUser.Put(objForm.GetName(), "IR");
                }
                if (objForm.GetName().trim().equals("billing_first_name")) {

                    // The family-name view is added to lnmain only while it reports both names
                    // empty, so whichever of the two fields comes first adds it and the second
                    // only fills its slot.
                    if (viewFamilyField.isEmptyFirstName() && viewFamilyField.isEmptyLastName()) {
                        lnmain.addView(viewFamilyField);
                        viewFamilyField.setObjFirstName(ObjOrderFormItem.toOrderItems(objForm));
                    } else {
                        viewFamilyField.setObjFirstName(ObjOrderFormItem.toOrderItems(objForm));
                    }

                    // Each continue here skips the terms-row move at the end of the loop body for
                    // this field.
                    continue;
                }
                if (objForm.GetName().trim().equals("billing_last_name")) {

                    if (viewFamilyField.isEmptyFirstName() && viewFamilyField.isEmptyLastName()) {
                        lnmain.addView(viewFamilyField);
                        viewFamilyField.setObjLastName(ObjOrderFormItem.toOrderItems(objForm));
                    } else {
                        viewFamilyField.setObjLastName(ObjOrderFormItem.toOrderItems(objForm));
                    }

                    continue;
                }
                if (objForm.GetName().trim().equals("billing_state")) {
                    Obj_Registerform objFormCity = null;
                    // Linear search for the city field; the first match wins.
                    for (Obj_Registerform objFor : lst_frm) {
                        if (objFor.GetName().equals("billing_city")) {
                            objFormCity = objFor;
                            break;
                        }
                    }

                    // Without a billing_city field the state field produces no row at all.
                    if (objFormCity != null) {
                        FactoryStateView view = new FactoryStateView(this,
                                ObjOrderFormItem.toOrderItems(objForm),
                                ObjOrderFormItem.toOrderItems(objFormCity),
                                new FactoryStateView.onListenerSelected() {
                                    @Override
                                    public void onSelectedCity(ObjOrderFormItem obj, String value) {
                                        Obj_MetaUser.Remove(obj.GetName());
                                        Obj_MetaUser.Put(obj.GetName(), value);
                                    }

                                    @Override
                                    public void onSelectedState(ObjOrderFormItem obj, String value) {
                                        Obj_MetaUser.Remove(obj.GetName());
                                        Obj_MetaUser.Put(obj.GetName(), value);
                                    }
                                });

                        // getView's result is cast to View before adding, so FactoryStateView must
                        // hand back an actual View.
                        lnmain.addView((View) view.getView());

                    }

                    continue;
                }
                if (objForm.GetName().trim().equals("user_email")) {
                    // When the email is not shown on register it is stored as "-1"; the submit
                    // listener later replaces it only when display_register is exactly "0".
                    if (!objForm.GetDis_Register().trim().equals("1")) {
                        Obj_MetaUser.Put(objForm.GetName(), "-1");
                        continue;
                    }
                    addEdittext(objForm);
                } else if (objForm.GetType().equals("text")) {
                    addEdittext(objForm);
                } else if (objForm.GetType().equals("paragraph")) {
                    addAreatext(objForm);
                } else if (objForm.GetType().equals("radio_button") || objForm.GetType().equals("list") || objForm.GetType().equals("map") || objForm.GetType().equals("chack_box")) {
                    addTextview(objForm);
                }
            } catch (Exception ex) {

            }
            // Removing and re-adding the terms row after a field is added keeps it below every row
            // built so far.
            lnmain.removeView(lnAcceptTerms);
            lnmain.addView(lnAcceptTerms);
        }
        Handler handler = new Handler();
        // Scrolling is delayed so it runs after the new rows are laid out; calling it at once
        // could leave the view scrolled down.
        handler.postDelayed(() -> scroll.fullScroll(View.FOCUS_UP), 100);
    }

    private void Listener() {
        btn_register.setOnClickListener(view -> {
            // Walks every field in form order and stops at the first failing rule, showing a toast
            // and resetting the button.
            HelperClass.hideKeyboard(Act_CoustomRegister.this);
            for (Obj_Registerform objForm : lst_frm) {
                // The value is read before the email override below, so for user_email the checks
                // use the value stored before this click.
                String s = ValidationMetaData(objForm.GetName());
                if (objForm.GetName().trim().equals("user_email")) {
                    if (objForm.GetDis_Register().trim().equals("0")) {
                        // Builds an email from the user login plus Convert_UrlToEmail of the base
                        // URL, so a hidden email still gets a value.
                        Obj_MetaUser.Put(objForm.GetName(), ValidationMetaData("user_login") + Obj_Registerform.Convert_UrlToEmail(LinkMaker.GetUrlBase(Act_CoustomRegister.this)));
                    }
                }

                // Only fields shown on register are validated; hidden ones keep whatever value is
                // stored.
                if (!objForm.GetDis_Register().trim().equals("1")) continue;
                if (objForm.GetName().trim().equals("first_name")) {
                    // The plain first and last names are copied into the billing keys so both sets
                    // of keys carry the same name.
                    Obj_MetaUser.Put("billing_first_name", ValidationMetaData("first_name"));
                }
                if (objForm.GetName().trim().equals("last_name")) {
                    Obj_MetaUser.Put("billing_last_name", ValidationMetaData("last_name"));
                }
                // A required field fails only when its stored value is exactly empty; a single
                // space passes this check.
                if (s.equals("") && objForm.GetRequired().trim().equals("1")) {
                    ToastAlert.makeText(context, String.format("%s%s",
                            objForm.GetTitle(),
                            " " + getResources().getString(R.string.required_)), Toast.LENGTH_SHORT).show();
                    btn_register.reset();
                    return;
                }

                String some_not_correct = getResources().getString(R.string.some_not_correct);
                // Email and phone rules run only on non-empty values, so an optional blank field
                // passes.
                if (objForm.GetValidate().trim().equals("email") && !s.equals("") && !Obj_Registerform.EmailValidator(s)) {
                    // The localized message holds '#' as the slot for the field title; for example
                    // "# is not correct" with title "Email" becomes "Email is not correct".
                    String smsg = some_not_correct.replace("#", objForm.GetTitle());
                    ToastAlert.makeText(context, smsg, Toast.LENGTH_SHORT).show();
                    btn_register.reset();
                    return;
                }
                if (objForm.GetValidate().trim().equals("phone") && !s.equals("") && !Obj_Registerform.PhoneValidator(s)) {
                    String smsg = some_not_correct.replace("#", objForm.GetTitle());
                    ToastAlert.makeText(context, smsg, Toast.LENGTH_SHORT).show();
                    btn_register.reset();
                    return;
                }
            }
            // With the terms row visible the checkbox must be ticked; a hidden row skips this
            // check.
            if (lnAcceptTerms.getVisibility() == View.VISIBLE && !chkAcceptTerms.isChecked()) {
                ToastAlert.makeText(this, getResources().getString(R.string.please_enter_verify_code), Toast.LENGTH_SHORT).show();
                btn_register.reset();
                return;
            }

            // With SMS enabled, the verification dialog gets the stored value of the field named
            // in the SMS settings; registration goes ahead only from its onDone.
            if (settingsms != null && settingsms.GetEnable() == 1) {
                new Dialog_Verfiy(Act_CoustomRegister.this, new Dialog_Verfiy.CallBack() {
                    @Override
                    public void onDone() {
                        doRegister();
                    }

                    @Override
                    public void onError() {
                        btn_register.doResult(false);
                    }
                }, Obj_MetaUser.GetString(settingsms.GetFiald())).show();
            } else {
                doRegister();
            }
        });

        // When the button reports its result has ended, it is reset so the user can submit again.
        btn_register.setOnResultEndListener(() -> btn_register.reset());

        // Opens the terms link in the in-app web view; the link comes from SetSetting.
        txtAcceptTerms.setOnClickListener(v -> new ActionManager(context).goWebViewWithUrl(termsURL));
    }

    /**
     * Returns the stored answer for a meta name as a string; the submit checks compare it with "".
     */
    private String ValidationMetaData(String name) {
        return Obj_MetaUser.GetString(name);
    }

    private void FindView() {
        TF = Pref.GetFontApp(this
                .getBaseContext());
        lnmain = (LinearLayout) findViewById(R.id.coustomregister_lnmain);
        btn_register = (SubmitButton) findViewById(R.id.coustomregister_btn);
        // The scroll view id comes from the com.rey.material library's resources, not the app's
        // own R.
        scroll = (ScrollView) findViewById(com.rey.material.R.id.scroll);
        lnAcceptTerms = (LinearLayout) findViewById(R.id.ln_check_regular);
        chkAcceptTerms = (CheckBox) findViewById(R.id.ch_regulation);
        txtAcceptTerms = (TextView) findViewById(R.id.txt_regulation);
        txtAcceptTerms.setTypeface(TF);
    }

    /**
     * Stores the default before the display check, so hidden fields still submit their default
     * value.
     */
    private void addEdittext(final Obj_Registerform obj) {
        Obj_MetaUser.Put(obj.GetName(), obj.GetDefault());
        if (!obj.GetDis_Register().trim().equals("1")) {
            return;
        }
        View v = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);
        v.setLayoutDirection(dir.GetLayoutDirection());
        v.setTextDirection(dir.GetTextDirection());

        TextView txt_title = (TextView) v.findViewById(R.id.title);
        txt_title.setTypeface(TF, Typeface.BOLD);
        txt_title.setText(obj.GetTitle());

        EditText edt_value = (EditText) v.findViewById(R.id.edt);
        edt_value.setTypeface(TF);

        TextView txt_req = (TextView) v.findViewById(R.id.txtreq);
        txt_req.setTypeface(TF);
        // Required fields get a red asterisk; the rest get the localized "optional" text in
        // parentheses, coloured like the title.
        if (obj.GetRequired().equals("1")) {
            txt_req.setText("*");
            txt_req.setTextColor(Color.RED);
            txt_req.setTextSize(20);
        } else {
            txt_req.setText(String.format("(%s)", getString(R.string.optional)));
            txt_req.setTextColor(txt_title.getTextColors());
        }

        edt_value.setText(obj.GetDefault());
        // The keyboard type follows the field's validate rule through
        // Obj_Registerform.GetInputType.
        edt_value.setInputType(Obj_Registerform.GetInputType(obj.GetValidate()));
        edt_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke replaces the stored value, so the store always matches the
                // visible text.
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A field whose active flag is not "1" is shown but cannot be edited; its default stays in
        // the store.
        edt_value.setEnabled(obj.GetActive().trim().equals("1"));
        txt_title.setTextDirection(dir.GetTextDirection());
        txt_title.setLayoutDirection(dir.GetLayoutDirection());
        edt_value.setTextDirection(dir.GetTextDirection());
        edt_value.setLayoutDirection(dir.GetLayoutDirection());
        // Right-to-left layouts right-align the input text.
        if (dir.GetLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            edt_value.setGravity(Gravity.RIGHT);
        } else {
            edt_value.setGravity(Gravity.LEFT);
        }
        lnmain.addView(v);
    }

    /**
     * Same flow as addEdittext but with the multi-line layout; hidden fields still store their
     * default.
     */
    private void addAreatext(final Obj_Registerform obj) {
        Obj_MetaUser.Put(obj.GetName(), obj.GetDefault());
        if (!obj.GetDis_Register().trim().equals("1")) {
            return;
        }
        View v = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);
        v.setLayoutDirection(dir.GetLayoutDirection());
        v.setTextDirection(dir.GetTextDirection());

        TextView txt_title = (TextView) v.findViewById(R.id.title);
        txt_title.setTypeface(TF, Typeface.BOLD);
        txt_title.setText(obj.GetTitle());

        EditText edt_value = (EditText) v.findViewById(R.id.edt);
        edt_value.setTypeface(TF);

        edt_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        TextView txt_req = (TextView) v.findViewById(R.id.txtreq);
        txt_req.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            txt_req.setText("*");
            txt_req.setTextColor(Color.RED);
            txt_req.setTextSize(20);
        } else {
            txt_req.setText(String.format("(%s)", getString(R.string.optional)));
            txt_req.setTextColor(txt_title.getTextColors());
        }

        edt_value.setText(obj.GetDefault());
        // This second setInputType call replaces the multi-line flags set above, so the final
        // keyboard type comes from the validate rule.
        edt_value.setInputType(Obj_Registerform.GetInputType(obj.GetValidate()));
        edt_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edt_value.setEnabled(obj.GetActive().trim().equals("1"));
        edt_value.setTextDirection(dir.GetTextDirection());
        edt_value.setLayoutDirection(dir.GetLayoutDirection());

        lnmain.addView(v);
    }

    /**
     * Lets the user pick one value from the field's values list; the current label is passed in as
     * the preselection.
     */
    private void showRadioButtonDialog(final Obj_Registerform obj, View v) {
        final Dlg_Fragment_RadioButton.ondo myevent = new Dlg_Fragment_RadioButton.ondo() {
            @Override
            public void Click_Ok(String Selecteditem) {
                // An empty selection puts the field title back on the row and stores an empty
                // string, which fails a required check.
                if (Selecteditem.equals(""))// nothing selected
                    ((TextView) v).setText(obj.GetTitle());
                else
                    ((TextView) v).setText(Selecteditem);
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), Selecteditem);
            }

            @Override
            public void Click_Cancle() {
            }
        };

        String txt_selet = context.getResources().getString(R.string.select);
        String txt_cancel = context.getResources().getString(R.string.cancel);
        // The row's current text is passed as the preselected value, so the dialog opens on the
        // last choice, or on the title or "select" label when nothing was chosen.
        Dlg_Fragment_RadioButton Dlg = new Dlg_Fragment_RadioButton(this, obj.GetTitle(), txt_selet, txt_cancel, Obj_Registerform.GetValueList(obj.GetValues()), myevent, ((TextView) v).getText().toString());
        Dlg.show(getFragmentManager(), null);
    }

    /**
     * State picker over the database list; the state's name, not an id, is shown and stored.
     */
    private void showStateDialog(final Obj_Registerform obj, View v) {
        final Dlg_Fragment_State.ondo myevent = new Dlg_Fragment_State.ondo() {
            @Override
            public void Click_Ok(State Selecteditem) {
                ((TextView) v).setText(Selecteditem.Get_Name());
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), Selecteditem.Get_Name());
            }

            @Override
            public void Click_Cancle() {

            }
        };

        String txt_selet = context.getResources().getString(R.string.select);
        String txt_cancel = context.getResources().getString(R.string.cancel);
        Dlg_Fragment_State Dlg = new Dlg_Fragment_State(this, obj.GetTitle(), txt_selet, txt_cancel, lst_states, myevent, ((TextView) v).getText().toString());
        Dlg.show(getFragmentManager(), null);
    }

    /**
     * Multi-choice picker whose answer is stored as a JSON array, while the row shows the choices
     * joined by commas.
     */
    private void showCheckBoxDialog(final Obj_Registerform obj, View v) {
        final Dlg_Fragment_ChackBox.ondo myevent = new Dlg_Fragment_ChackBox.ondo() {
            @Override
            public void Click_Ok(List<String> Selecteditem) {
                JSONArray j_array = new JSONArray();
                String s_txt = "";
                for (String str : Selecteditem) {
                    // For choices "a" and "b" this builds "a,b," and the array ["a","b"]; the
                    // trailing comma is cut below to give "a,b".
                    s_txt += str + ",";
                    j_array.put(str);
                }
                Obj_MetaUser.Remove(obj.GetName());
                // With nothing chosen the row falls back to the "select" label and an empty array
                // is stored.
                if (s_txt.length() > 0) {
                    s_txt = s_txt.substring(0, s_txt.length() - 1);
                    ((TextView) v).setText(s_txt);
                } else {
                    ((TextView) v).setText(context.getResources().getString(R.string.select));
                }
                Obj_MetaUser.Put(obj.GetName(), j_array);
            }

            @Override
            public void Click_Cancle() {

            }
        };

        String txt_selet = context.getResources().getString(R.string.select);
        String txt_cancel = context.getResources().getString(R.string.cancel);
        Dlg_Fragment_ChackBox Dlg = new Dlg_Fragment_ChackBox(this, obj.GetTitle(), txt_selet, txt_cancel, Obj_Registerform.GetValueList(obj.GetValues()), myevent, ((TextView) v).getText().toString());
        Dlg.show(getFragmentManager(), null);
    }

    /**
     * Builds a tappable row for selection types; its value is picked through a dialog or the map,
     * not typed.
     */
    private void addTextview(final Obj_Registerform obj) {
        View v = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView txt_v = (TextView) v.findViewById(R.id.txt_value);
        // The drop-down arrow goes on the start side for RTL and on the end side for LTR.
        if (dir.GetLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            txt_v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        } else {
            txt_v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
        }
        txt_v.setTypeface(TF);
        txt_v.setTextColor(Color.BLACK);
        // The form object is kept as the view tag so the click listener reads the field back from
        // the tapped view.
        txt_v.setTag(obj);
        txt_v.setTextDirection(dir.GetTextDirection());
        TextView txt_title = (TextView) v.findViewById(R.id.title);
        txt_title.setTypeface(TF, Typeface.BOLD);
        txt_title.setText(obj.GetTitle());

        if (obj.GetDefault().trim().equals("")) {
            txt_v.setText(getResources().getString(R.string.select));
            // Blank defaults show the "select" label but store an empty string, so a required
            // selection fails until something is picked.
            Obj_MetaUser.Put(obj.GetName(), "");
        } else {
            txt_v.setText(obj.GetDefault());
            Obj_MetaUser.Put(obj.GetName(), obj.GetDefault());
        }
        // Hidden selection fields return after their value is stored, so the row is never added.
        if (!obj.GetDis_Register().trim().equals("1")) {
            return;
        }
        TextView txt_req = (TextView) v.findViewById(R.id.txtreq);
        txt_req.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            txt_req.setText("*");
            txt_req.setTextColor(Color.RED);
            txt_req.setTextSize(20);
        } else {
            txt_req.setText(String.format("(%s)", getString(R.string.optional)));
            txt_req.setTextColor(txt_title.getTextColors());
        }

        txt_v.setEnabled(obj.GetActive().trim().equals("1"));
        txt_v.setOnClickListener(v1 -> {
            Obj_Registerform o = (Obj_Registerform) v1.getTag();
            switch (o.GetType()) {

                case "map": {
                    // check() reopens the map at the point picked last for this field, if any.
                    obj_map_selected = o;
                    // On API 23 and later this may first ask for location permission; the map then
                    // opens from onRequestPermissionsResult.
                    checkMultiplePermissions(obj_map_selected);
                }
                break;
                case "radio_button":
                case "list": {
                    // billing_state gets the state picker instead of the values-list picker.
                    if (o.GetName().equals("billing_state")) {
                        showStateDialog(o, v1);
                    } else {
                        showRadioButtonDialog(o, v1);
                    }
                }
                break;
                case "chack_box":
                    showCheckBoxDialog(o, v1);
                    break;
                default: {
                    // Types other than map, radio_button, list and chack_box open a dialog only
                    // for billing_state; otherwise a tap does nothing.
                    if (o.GetName().equals("billing_state")) {
                        showStateDialog(o, v1);
                    }
                }
                break;
            }
        });
        lnmain.addView(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the push-left animation as the activity closes.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on result code 2, the code the map activity is expected to return, not on the
        // request code.
        if (resultCode == 2) {
            // Remembers the point under the field name so the next map opening starts there.
            HLatLng.put(data.getExtras().getString("name_meta"),
                    new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));
            Obj_MetaUser.Remove(data.getExtras().getString("name_meta"));
            // Stores the point as text "lat , lng"; for example 35.7 and 51.4 give "35.7 , 51.4".
            Obj_MetaUser.Put(data.getExtras().getString("name_meta"),
                    String.format("%s , %s", data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));
        }
    }


    /**
     * Posts every stored answer to the customer endpoint; the server reply goes to
     * handleRegisterResult.
     */
    private void doRegister() {
        FetchData getdata = new FetchData(this);
        getdata.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String output) {
                handleRegisterResult(output);
            }

            @Override
            public void onError(Exception error) {
                // A network failure only resets the button; no message is shown.
                btn_register.reset();
            }
        });
        String URL_Post = LinkMaker.Link_POST_Customer2(this);
        try {
            // Get_Meta is copied through its string form into a new JSONObject; if that parse
            // fails, no request is sent.
            JSONObject metaData = new JSONObject(Obj_MetaUser.Get_Meta().toString());
            getdata.excute(URL_Post, LinkMaker.ValuePair_POST_customer_cf(metaData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a reply of the form {"result":{"status":..., "msg":...}}; a missing key or bad JSON
     * lands in the catch and marks the button failed.
     */
    private void handleRegisterResult(String data) {
        JSONObject js_data;
        try {
            js_data = new JSONObject(data);
            js_data = js_data.getJSONObject("result");
            boolean status = js_data.getBoolean("status");
            // After a successful registration the app logs in with the same user_login and
            // user_pass it just posted.
            if (status) {
                LoginManager loginManager = new LoginManager(this, new LoginManager.LoginCallBack() {
                    @Override
                    public void onDone(int statusCode) {
                        // The button shows success only after the login callback, not on the
                        // register reply itself.
                        btn_register.doResult(true);
                        afterLogin();

                    }
                });
                // A fresh web view is handed to the login manager for this single login.
                AdvancedWebView webView = new AdvancedWebView(this);
                loginManager.loginWithUserPass(Obj_MetaUser.Get_Meta().getString("user_login"), Obj_MetaUser.Get_Meta().getString("user_pass"), webView, true, true, true);
            } else {
                // On failure the server's msg text is shown as is.
                String msg = js_data.getString("msg");
                ToastAlert.makeText(this, msg, Toast.LENGTH_SHORT).show();
                btn_register.doResult(false);
            }
        } catch (Exception e) {
            btn_register.doResult(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // The fine-location entry is seeded as granted and then overwritten by the real
                // results, so if the result arrays do not list that permission, the map still
                // opens.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the location permission
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for the location permission
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // process the normal flow
                    check(obj_map_selected);
                } else {
                    // On API levels below 23 a denial shows no message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ToastAlert.makeText(getApplicationContext(), "Map cannot run without ACCESS_FINE_LOCATION" +
                                "Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            default: {
                // Other request codes go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    /**
     * On API 23 and later the map opens only once fine location is granted, either at once or
     * after the request result; earlier versions open it directly.
     */
    private void checkMultiplePermissions(Obj_Registerform o) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();

            final List<String> permissionsList = new ArrayList<>();

            if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("ACCESS_FINE_LOCATION");


            // Only missing permissions are requested; when none are missing the map opens straight
            // away.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                check(o);
            }
            return;
        }
        check(o);
    }

    /**
     * Opens the map activity with request code 2 and the field name as name_meta, which comes back
     * in onActivityResult to say where to store the point.
     */
    private void check(Obj_Registerform o) {
        if (HLatLng.get(o.GetName()) != null) {
            startActivityForResult(new Intent(Act_CoustomRegister.this, Act_Map.class)
                    .putExtra("lat", HLatLng.get(o.GetName()).latitude)
                    .putExtra("lng", HLatLng.get(o.GetName()).longitude)
                    .putExtra("name_meta", o.GetName()), 2);
        } else {
            // With no earlier point for this field, the map starts at 0.0, 0.0.
            startActivityForResult(new Intent(Act_CoustomRegister.this, Act_Map.class)
                    .putExtra("lat", 0.0)
                    .putExtra("lng", 0.0)
                    .putExtra("name_meta", o.GetName()), 2);
        }
    }

    /**
     * Adds the permission to the list when it is not granted; on API levels below 23 nothing is
     * added and true is returned.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Runs after a successful login; the customer is read from the login info saved under
     * pref_infologin2.
     */
    private void afterLogin() {
        ToastAlert.makeText(context, context.getResources().getString(R.string.login_succ), Toast.LENGTH_SHORT).show();
            ObjCustomer c = ObjCustomer.GetCustomer(pref.GetValue("pref_infologin2", ""));
            // With the affiliate feature off, the screen closes at once.
            if (FeatureValidation.isValid("F-woo-affiliate")) {
                AgentCode af = new AgentCode(this, new AgentCode.ondo() {
                    @Override
                    public void sucs() {
                    }

                    @Override
                    public void fail(Exception ex) {
                    }
                });
                // The agent code is requested with the customer id; its success and failure
                // callbacks do nothing.
                af.makeMyCode(String.valueOf(c.GetId()));
                App_Setting appSetting = new App_Setting(context);
                try {
                    JSONObject code = appSetting.Get_Icode();
                    // When enable_after_register is set, the referral-code dialog is shown and the
                    // screen closes on either of its outcomes; otherwise it closes at once.
                    if (code.getBoolean("enable_after_register")) {
                        Dialog_CodeReagent dialogCodeReagent = new Dialog_CodeReagent(this, new Dialog_CodeReagent.OnClick() {
                            @Override
                            public void sucs() {
                                finish();
                            }

                            @Override
                            public void fail(Exception e) {
                                finish();
                            }
                        });
                        dialogCodeReagent.show();
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }

    }
}
