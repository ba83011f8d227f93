/*
 * Loads the signed-in user's saved profile and a server-defined form description, then builds one
 * editable row per form field and sends the edited values back to the server. onCreate parses the
 * stored profile into obj_user, and PrePare fetches the form and creates the views. Every field's
 * current value is copied into Obj_MetaUser, which each editor's listener, dialog and the map
 * result then overwrite. On submit, the click handler validates the editable fields against
 * Obj_MetaUser and sends its meta JSON with the user id and stored password. On success it saves
 * the server's reply as the new profile and closes the screen. Map fields first go through a
 * runtime location-permission check and then open Act_Map, and its result comes back through
 * onActivityResult.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.App_Setting;
import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SubmitButton;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.ViewFamilyField;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state.FactoryStateView;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_RegisterUser;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_Registerform;
import com.mivanix.aftab8.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CoustomEdit extends SuperActivity {
    /**
     * Holds the combined first/last name view, created once the form arrives. Both the first_name
     * and last_name fields are bound to this one instance.
     */
    ViewFamilyField viewFamilyField;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
     * carrying this code.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private Context context;
    private Pref pref;
    private LinearLayout lnmain;
    private SubmitButton btn_register;
    /**
     * States read from the local SQLite source in PrePare; they are the choices offered by
     * Dlg_State.
     */
    private List<State> lst_states = new ArrayList<>();
    /**
     * Form fields parsed from the server's register_form array. It stays empty if the fetch or
     * parse fails, so the submit loop then validates nothing.
     */
    private List<Obj_Registerform> lst_frm = new ArrayList<>();

    private Typeface TF;
    /**
     * Saved profile parsed in onCreate. Its values seed every field, and its id is sent with the
     * update.
     */
    private Obj_RegisterUser obj_user;
    /**
     * Collects the values to submit, keyed by each field's name. Views put their starting value
     * here as they are built, and each edit removes and re-puts the key so the latest value wins.
     */
    private final Obj_RegisterUser Obj_MetaUser = new Obj_RegisterUser();

    private ScrollView scroll;
    /**
     * Maps a map field's name to the text view that shows its address, so onActivityResult can
     * find the view to update.
     */
    private final HashMap<String, TextView> HMap = new HashMap<>();
    /**
     * Last known coordinate for each map field, or null when none could be parsed; check() reads
     * it to choose where Act_Map opens.
     */
    private final HashMap<String, LatLng> HLatLng = new HashMap<>();
    /**
     * Map field waiting on the permission prompt. onRequestPermissionsResult has no other way to
     * know which field asked, so this must be set before checkMultiplePermissions runs.
     */
    private Obj_Registerform obj_map_selected;
    private MyDirection dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The direction helper is set up first because its context, layout direction and text
        // direction are used by every view built afterwards.
        dir = new MyDirection(getBaseContext());
        context = dir.Init();

        pref = new Pref(getBaseContext());

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color prefs are stored as hex digits without the leading '#', so one is added before
            // parsing. A malformed stored value would make parseColor throw here.
            window.setStatusBarColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_STATUSBAR_BG", "f53600")));

//            Check Is Color Light
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Light status-bar icons can only be switched to dark from API 23, hence the
                // nested version check.
                if (App_Setting.ColorStatusbarIsLight(context))
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }

        setContentView(R.layout.act_coustomregister);


        getWindow().getDecorView().setLayoutDirection(dir.GetLayoutDirection());

        try {
            // Must run before PrePare, because the fetch callback reads obj_user for every field's
            // default. If the stored JSON cannot be parsed, the exception is only printed and
            // obj_user stays null.
            obj_user = new Obj_RegisterUser(new JSONObject(pref.GetValue("pref_infologin2", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // FindView must come first: it assigns lnmain, btn_register, scroll and TF, which
        // Listener, PrePare and SetSetting all use. It also shows the loading indicator that
        // PrePare's callbacks hide.
        FindView();
        Listener();
        PrePare();
        SetSetting();

        lnmain.setLayoutDirection(dir.GetLayoutDirection());
        lnmain.setTextDirection(dir.GetTextDirection());
    }

    /**
     * Applies the stored colors to the root layout and the submit button. It runs after FindView
     * so that TF and btn_register are already set.
     */
    private void SetSetting() {
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.coustomregister_rlmain);
        rl_main.setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        // The same COLOR_REGISTERBUTTON_BG pref is passed for two of the color arguments.
        btn_register.setFontColors(TF,
                Color.parseColor("#" + pref.GetValue("COLOR_REGISTERBUTTON_TEXT", "ffffff")),
                Color.parseColor("#" + pref.GetValue("COLOR_REGISTERBUTTON_BG", "1aac1a")),
                Color.parseColor("#" + pref.GetValue("COLOR_REGISTERBUTTON_BG", "1aac1a")),
                Color.YELLOW,
                Paint.Style.FILL);
    }

    /**
     * Loads the state list, then fetches the form description and builds the field views inside
     * the network callback. Views exist only after the response arrives, so Obj_MetaUser stays
     * empty until then.
     */
    private void PrePare() {
        SQLsource_State source_state = new SQLsource_State(getBaseContext());
        source_state.open();
        lst_states = source_state.GetState2("");
        source_state.close();

        String url = LinkMaker.GetRegister_Form(this);

        FetchData fetchData = new FetchData(context);
        fetchData.setCallBack(new FetchData.onComplete() {
            @Override
            public void onDone(String result) {
                // Both callbacks hide the loading indicator first, so it disappears whether the
                // fetch succeeds or fails.
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On a parse failure lst_frm keeps its earlier value, and the loop below then
                    // builds no field views.
                    lst_frm = Obj_Registerform.Get_RegisterForm(jsonObject.getJSONArray("register_form"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Name edits replace the field's entry in Obj_MetaUser, keyed by the name of the
                // ObjOrderFormItem passed to the listener.
                viewFamilyField = new ViewFamilyField(Act_CoustomEdit.this, new ViewFamilyField.onChangedEditText() {
                    @Override
                    public void onChangedFirstName(String newText, ObjOrderFormItem obj) {
                        Obj_MetaUser.Remove(obj.GetName());
                        Obj_MetaUser.Put(obj.GetName(), newText);
                    }

                    @Override
                    public void onChangedLastName(String newText, ObjOrderFormItem obj) {
                        Obj_MetaUser.Remove(obj.GetName());
                        Obj_MetaUser.Put(obj.GetName(), newText);
                    }
                });

                for (final Obj_Registerform form : lst_frm) {
                    if (form.GetName().equals("billing_city")) {
                        // billing_city is not built on its own. It is paired with billing_state
                        // further down, so both go into one state/city view.
                        continue;
                    }
                    if (form.GetName().trim().equals("first_name")) {

                        // The shared name view is attached to lnmain only while both halves report
                        // empty; if the other name was already set, only this half's item is
                        // filled in. This keeps the view from being added twice.
                        if (viewFamilyField.isEmptyFirstName() && viewFamilyField.isEmptyLastName()) {
                            lnmain.addView(viewFamilyField);
                            viewFamilyField.setObjFirstName(ObjOrderFormItem.toOrderItems(form));
                        } else {
                            viewFamilyField.setObjFirstName(ObjOrderFormItem.toOrderItems(form));
                        }

                        String defaultName = obj_user.GetString(form.GetName());
                        // The saved value is put into Obj_MetaUser even when it is empty, so the
                        // key is present on submit whether or not the user edits it.
                        Obj_MetaUser.Put(form.GetName(), defaultName);
                        if (!defaultName.equals("")) {
                            viewFamilyField.setDefaultFirstName(defaultName);
                        }
                    } else if (form.GetName().trim().equals("last_name")) {

                        if (viewFamilyField.isEmptyFirstName() && viewFamilyField.isEmptyLastName()) {
                            lnmain.addView(viewFamilyField);
                            viewFamilyField.setObjLastName(ObjOrderFormItem.toOrderItems(form));
                        } else {
                            viewFamilyField.setObjLastName(ObjOrderFormItem.toOrderItems(form));
                        }

                        String defaultName = obj_user.GetString(form.GetName());
                        Obj_MetaUser.Put(form.GetName(), defaultName);
                        if (!defaultName.equals("")) {
                            viewFamilyField.setDefaultLastName(defaultName);
                        }
                    } else if (form.GetName().trim().equals("billing_state")) {

                        // Looks up the billing_city field anywhere in the form list, before or
                        // after billing_state, so their order in the response does not matter.
                        Obj_Registerform selected_form_billing_city = null;
                        for (final Obj_Registerform form_ : lst_frm) {
                            if (form_.GetName().equals("billing_city")) {
                                selected_form_billing_city = form_;
                                break;
                            }
                        }
                        // Without a billing_city field, no state view is built and neither key is
                        // seeded into Obj_MetaUser.
                        if (selected_form_billing_city != null) {
                            FactoryStateView factoryStateView = new FactoryStateView(
                                    Act_CoustomEdit.this,
                                    ObjOrderFormItem.toOrderItems(form),
                                    ObjOrderFormItem.toOrderItems(selected_form_billing_city),
                                    new FactoryStateView.onListenerSelected() {
                                        @Override
                                        public void onSelectedCity(ObjOrderFormItem obj, String name) {
                                            // City selections store the chosen name, but state
                                            // selections below store the state's code.
                                            Obj_MetaUser.Remove(obj.GetName());
                                            Obj_MetaUser.Put(obj.GetName(), name);
                                        }

                                        @Override
                                        public void onSelectedState(ObjOrderFormItem obj, String code) {
                                            Obj_MetaUser.Remove(obj.GetName());
                                            Obj_MetaUser.Put(obj.GetName(), code);
                                        }
                                    }
                            );
                            lnmain.addView((View) factoryStateView.getView());

                            // Defaults are applied to the view only when non-empty, but both keys
                            // are seeded into Obj_MetaUser either way.
                            String defaultState = obj_user.GetString(form.GetName());
                            if (!defaultState.equals("")) {
                                factoryStateView.SetDefaultState(defaultState);
                            }
                            Obj_MetaUser.Put(form.GetName(), defaultState);

                            String defaultCity = obj_user.GetString(selected_form_billing_city.GetName());
                            Obj_MetaUser.Put(selected_form_billing_city.GetName(), defaultCity);
                            if (!defaultCity.equals("")) {
                                factoryStateView.SetDefaultCity(defaultCity);
                            }
                        }

                    } else {
                        // Each field is built inside its own catch, so a field that throws is
                        // skipped silently and the rest of the form is still built.
                        try {
                            if (form.GetName().trim().equals("user_pass")) {
                                // the password is not edited on this screen
                            } else if (form.GetName().trim().equals("billing_state")) {
                                AddView_TextView(form);
                            } else if (form.GetName().trim().equals("user_login") ||
                                    form.GetName().trim().equals("user_email")) {
                                // Login and email rows are built with check = false, so they are
                                // shown but cannot be edited here.
                                AddView_EditSingleLine(form, false);
                            } else {
                                // Field types not listed here get no view and no Obj_MetaUser
                                // entry.
                                if (form.GetType().equals("text")) {
                                    AddView_EditSingleLine(form, true);
                                } else if (form.GetType().equals("paragraph")) {
                                    AddView_EditMultiLine(form);
                                } else if (form.GetType().equals("radio_button")
                                        || form.GetType().equals("list")
                                        || form.GetType().equals("chack_box")) {
                                    AddView_TextView(form);
                                } else if (form.GetType().equals("map")) {
                                    AddView_TextView(form);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                }

                // Scrolls back to the top 100 ms after the views are added, giving the layout time
                // to settle after the burst of addView calls.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 100);

            }

            @Override
            public void onError(Exception ex) {
                hideLoading();
                // A failed fetch leaves the form empty; the toast combines two string resources on
                // separate lines.
                ToastAlert.makeText(context, getResources().getString(R.string.issue_happened) +
                        "\n" + getResources().getString(R.string.plugin_is_not_installed), Toast.LENGTH_SHORT).show();
            }
        });
        fetchData.excute(url);
    }

    private void Listener() {
        // Validates every editable field, then sends the update. Any failed check shows a toast,
        // resets the button and returns before any request is made.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                for (Obj_Registerform form : lst_frm) {

                    // Reads the value the user will actually submit, from Obj_MetaUser and not
                    // from the views.
                    String txtbox = ValidationMetaData(form.GetName());

//                    Account fields are not validated here
                    if (form.GetName().trim().equals("user_login") ||
                            form.GetName().trim().equals("user_email") ||
                            form.GetName().trim().equals("user_pass")) {
                        // Account credentials are skipped, so they are never checked as required
                        // or by format.
                        continue;
                    }

                    // Only fields marked editable (Dis_Edit "1") are validated; the others keep
                    // their seeded value and are sent as is.
                    if (form.GetDis_Edit().trim().equals("1")) {
//                        Copy first and last name to the billing fields
                        if (form.GetName().trim().equals("first_name")) {
                            // Mirrors the name into billing_first_name so the billing copy matches
                            // the edited name; the same is done for the last name below.
                            Obj_MetaUser.Put("billing_first_name", ValidationMetaData("first_name"));
                        }

                        if (form.GetName().trim().equals("last_name")) {
                            Obj_MetaUser.Put("billing_last_name", ValidationMetaData("last_name"));
                        }

                        // The required check uses the exact value, so a field holding only spaces
                        // passes.
                        if (txtbox.equals("") && form.GetRequired().trim().equals("1")) {

                            ToastAlert.makeText(context, String.format("%s%s",
                                    form.GetTitle(), " " + getResources().getString(R.string.required_))
                                    , Toast.LENGTH_SHORT).show();
                            btn_register.reset();
                            return;
                        }
                        String some_not_correct = getResources().getString(R.string.some_not_correct);
                        // Format checks run only on non-empty values, so an optional email or
                        // phone field may be left blank. The resource's '#' is replaced by the
                        // field title, so a message like "# is wrong" becomes "Email is wrong".
                        if (form.GetValidate().trim().equals("email") && !txtbox.equals("")) {
                            if (!Obj_Registerform.EmailValidator(txtbox)) {
                                String str = some_not_correct.replace("#", form.GetTitle());
                                ToastAlert.makeText(context, str, Toast.LENGTH_SHORT).show();
                                btn_register.reset();
                                return;
                            }
                        } else if (form.GetValidate().trim().equals("phone") && !txtbox.equals("")) {
                            if (!Obj_Registerform.PhoneValidator(txtbox)) {
                                String str = some_not_correct.replace("#", form.GetTitle());
                                ToastAlert.makeText(context, str, Toast.LENGTH_SHORT).show();
                                btn_register.reset();
                                return;
                            }
                        }
                    }
                }

                FetchData fetchData = new FetchData(context);
                fetchData.setCallBack(new FetchData.onComplete() {
                    @Override
                    public void onDone(String result) {
                        // The button is marked succeeded as soon as any response arrives; it is
                        // reset only if parsing the reply throws.
                        btn_register.isSucceed();
                        try {
                            // The reply must be an object with a "result" object holding "msg" and
                            // "status"; a missing key throws and resets the button.
                            JSONObject re = new JSONObject(result).getJSONObject("result");
                            ToastAlert.makeText(Act_CoustomEdit.this, re.getString("msg"), Toast.LENGTH_SHORT).show();

                            boolean status = re.getBoolean("status");
                            if (status) {
                                // On success, the server's result object replaces the stored
                                // profile, so the next onCreate reads the updated values.
                                pref.SetValue("pref_infologin2", re.toString());
                                onBackPressed();
                            }

                        } catch (Exception e) {
                            btn_register.reset();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        ToastAlert.makeText(Act_CoustomEdit.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        btn_register.reset();

                        ex.printStackTrace();
                    }
                });

                // Sends the user id, the stored login password and the full Obj_MetaUser meta
                // JSON, including unedited fields seeded from the profile.
                fetchData.excute(LinkMaker.Link_PUT_Customer(context),
                        LinkMaker.ValuePair_PUT_customer_cf(
                                String.valueOf(obj_user.Get_Id()),
                                pref.GetValue("pref_passlogin", ""),
                                Obj_MetaUser.Get_Meta()
                        ));
            }
        });
    }

    /**
     * Parses the stored profile, then for each key in Obj_MetaUser overwrites the matching entry
     * in its "customer" and "meta" objects. The rebuilt objects are put back into the parsed info
     * object.
     */
    private void ChangeValueInfoUser() {

        try {


            JSONObject info = new JSONObject(pref.GetValue("pref_infologin2", ""));
            JSONObject Customer = info.getJSONObject("customer");
            JSONObject meta = info.getJSONObject("meta");

            Iterator<String> keys = Obj_MetaUser.Get_Meta().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = Obj_MetaUser.Get_Meta().get(key);

                // JSONObject.isNull is true for absent keys as well as JSON null, so only keys
                // that already hold a value are replaced; new keys are not added to customer or
                // meta.
                if (!Customer.isNull(key)) {
                    Customer.remove(key);
                    Customer.put(key, val);
                }

                if (!meta.isNull(key)) {
                    meta.remove(key);
                    meta.put(key, val);
                }

                // first_name and last_name are also copied to their billing_ keys in meta, whether
                // or not those keys already exist there.
                if (key.equals("first_name")) {
                    meta.put("billing_first_name", val);
                }

                if (key.equals("last_name")) {
                    meta.put("billing_last_name", val);
                }

            }

            info.remove("customer");
            info.put("customer", Customer);

            info.remove("meta");
            info.put("meta", meta);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever Obj_MetaUser holds for the name; the submit loop compares this result with
     * an empty string.
     */
    private String ValidationMetaData(String name) {
        return Obj_MetaUser.GetString(name);
    }

    /**
     * Looks up the shared views and loads the app font. It also shows the loading indicator here,
     * so it is visible before PrePare starts its fetch.
     */
    private void FindView() {
        TF = Pref.GetFontApp(getBaseContext());

        showLoading();
        lnmain = (LinearLayout) findViewById(R.id.coustomregister_lnmain);
        btn_register = (SubmitButton) findViewById(R.id.coustomregister_btn);
        btn_register.setText(getResources().getString(R.string.edit_info));

        scroll = (ScrollView) findViewById(R.id.scroll);
    }

    /**
     * Builds a one-line text row. check set to false forces the row read-only, whatever the
     * field's active flag says.
     */
    private void AddView_EditSingleLine(final Obj_Registerform obj, Boolean check) {
        // The saved value is seeded before the editable check, so non-editable fields are still
        // submitted unchanged even though they get no view.
        Obj_MetaUser.Put(obj.GetName(), obj_user.GetString(obj.GetName()));
        if (!obj.GetDis_Edit().trim().equals("1"))
            return;
        View view = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);
        view.setTextDirection(dir.GetTextDirection());

        TextView txt = (TextView) view.findViewById(R.id.title);
        txt.setTypeface(TF, Typeface.BOLD);
        txt.setText(obj.GetTitle());

        EditText textbox = (EditText) view.findViewById(R.id.edt);
        textbox.setTypeface(TF);


        TextView txtRequest = (TextView) view.findViewById(R.id.txtreq);
        txtRequest.setTypeface(TF);

//        if obligatory field
        if (obj.GetRequired().equals("1")) {
            txtRequest.setText("*");
            txtRequest.setTextColor(Color.RED);
            txtRequest.setTextSize(20);
        } else {
            txtRequest.setText(String.format("(%s)", getString(R.string.optional)));
            txtRequest.setTextColor(txt.getTextColors());
        }

        // Setting the text here happens before the watcher is attached, so it does not fire
        // onTextChanged; the value is already seeded above.
        textbox.setText(obj_user.GetString(obj.GetName()));
        // The keyboard type is derived from the field's validate rule, for example a phone rule
        // giving a numeric keyboard.
        textbox.setInputType(Obj_Registerform.GetInputType(obj.GetValidate()));
        textbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke replaces the field's entry with the full current text.
                Obj_MetaUser.Remove(obj.GetName());
                Obj_MetaUser.Put(obj.GetName(), charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // An inactive field (Active other than "1") is shown but disabled.
        textbox.setEnabled(obj.GetActive().trim().equals("1"));


        if (!check) textbox.setEnabled(false);
        textbox.setTextDirection(dir.GetTextDirection());
        textbox.setLayoutDirection(dir.GetLayoutDirection());
        lnmain.addView(view);
    }

    /**
     * Same as the single-line builder but uses the multi-line layout. It has no read-only
     * override, so only the field's active flag decides whether it can be edited.
     */
    private void AddView_EditMultiLine(final Obj_Registerform obj) {
        Obj_MetaUser.Put(obj.GetName(), obj_user.GetString(obj.GetName()));
        if (!obj.GetDis_Edit().trim().equals("1"))
            return;
        View view = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);
        view.setLayoutDirection(dir.GetLayoutDirection());
        view.setTextDirection(dir.GetTextDirection());

        TextView txt = (TextView) view.findViewById(R.id.title);
        txt.setTypeface(TF, Typeface.BOLD);
        txt.setText(obj.GetTitle());

        EditText textbox = (EditText) view.findViewById(R.id.edt);
        textbox.setTypeface(TF);

        TextView txtRequest = (TextView) view.findViewById(R.id.txtreq);
        txtRequest.setTypeface(TF);

//        if obligatory field
        if (obj.GetRequired().equals("1")) {
            txtRequest.setText("*");
            txtRequest.setTextColor(Color.RED);
            txtRequest.setTextSize(20);
        } else {
            txtRequest.setText(String.format("(%s)", getString(R.string.optional)));
            txtRequest.setTextColor(txt.getTextColors());
        }

        textbox.setText(obj_user.GetString(obj.GetName()));
        textbox.setInputType(Obj_Registerform.GetInputType(obj.GetValidate()));
        textbox.addTextChangedListener(new TextWatcher() {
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

        textbox.setEnabled(obj.GetActive().trim().equals("1"));

        textbox.setTextDirection(dir.GetTextDirection());
        textbox.setLayoutDirection(dir.GetLayoutDirection());

        lnmain.addView(view);
    }

    /**
     * Opens a single-choice dialog built from the field's values list, preselecting the current
     * text of the clicked view.
     */
    private void Dlg_RadioButton(final Obj_Registerform obj, final View v) {
        TextView txtValue = (TextView) v;
        final Dlg_Fragment_RadioButton dlg = new Dlg_Fragment_RadioButton(this,
                obj.GetTitle(),
                context.getResources().getString(R.string.select),
                context.getResources().getString(R.string.cancel),
                Obj_Registerform.GetValueList(obj.GetValues()),
                new Dlg_Fragment_RadioButton.ondo() {
                    @Override
                    public void Click_Ok(String selected) {
                        // An empty selection shows the field title again as a placeholder, but
                        // stores an empty string so the required check catches it.
                        if (selected.equals(""))
                            ((TextView) v).setText(obj.GetTitle());
                        else
                            ((TextView) v).setText(selected);

                        Obj_MetaUser.Remove(obj.GetName());
                        Obj_MetaUser.Put(obj.GetName(), selected);
                    }


                    @Override
                    public void Click_Cancle() {

                    }
                },
                txtValue.getText().toString());
        // The current display text doubles as the fragment tag.
        dlg.show(getFragmentManager(), txtValue.getText().toString());
    }

    /**
     * Opens the state picker over lst_states. The chosen state's name is both shown and stored,
     * unlike the combined state view, which stores a code.
     */
    private void Dlg_State(final Obj_Registerform obj, final View v) {
        TextView txtValue = (TextView) v;
        final Dlg_Fragment_State dlg = new Dlg_Fragment_State(this,
                obj.GetTitle(),
                context.getResources().getString(R.string.select),
                context.getResources().getString(R.string.cancel),
                lst_states,
                new Dlg_Fragment_State.ondo() {
                    @Override
                    public void Click_Ok(State selected) {
                        ((TextView) v).setText(selected.Get_Name());
                        Obj_MetaUser.Remove(obj.GetName());
                        Obj_MetaUser.Put(obj.GetName(), selected.Get_Name());
                    }
                    @Override
                    public void Click_Cancle() {

                    }
                },
                txtValue.getText().toString());
        dlg.show(getFragmentManager(), txtValue.getText().toString());
    }

    /**
     * Opens a multi-choice dialog. The selections are shown as comma-joined text and stored as a
     * JSON array.
     */
    private void Dlg_ChackBox(final Obj_Registerform obj, final View v) {
        Dlg_Fragment_ChackBox dlg = new Dlg_Fragment_ChackBox(this,
                obj.GetTitle(),
                context.getResources().getString(R.string.select),
                context.getResources().getString(R.string.cancel),
                Obj_Registerform.GetValueList(obj.GetValues()),
                new Dlg_Fragment_ChackBox.ondo() {
                    @Override
                    public void Click_Ok(List<String> selected) {
                        // Example: selections a and b give temp "a,b," trimmed to "a,b" for
                        // display, and the array ["a","b"] for Obj_MetaUser.
                        JSONArray arraytemp = new JSONArray();
                        String temp = "";
                        for (String str : selected) {
                            temp = temp + str + ",";
                            arraytemp.put(str);
                        }
                        Obj_MetaUser.Remove(obj.GetName());

                        // With nothing selected, the row shows the generic select prompt and an
                        // empty array is stored.
                        if (temp.length() > 0) {
                            temp = temp.substring(0, temp.length() - 1);
                            ((TextView) v).setText(temp);
                        } else
                            ((TextView) v).setText(context.getResources().getString(R.string.select));
                        Obj_MetaUser.Put(obj.GetName(), arraytemp);
                    }


                    @Override
                    public void Click_Cancle() {

                    }
                },
                ((TextView) v).getText().toString());
        dlg.show(getFragmentManager(), null);
    }

    /**
     * Builds a tap-to-choose row used for lists, radio buttons, check boxes, maps and
     * billing_state. The form item is stored as the view's tag, and the click handler reads it
     * back from there.
     */
    private void AddView_TextView(final Obj_Registerform obj) {
        View view = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView txt = (TextView) view.findViewById(R.id.txt_value);
        // In RTL layouts the arrow is placed on the left and otherwise on the right, so it always
        // sits at the end of the text.
        if (dir.GetLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        } else {
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
        }

//        Typeface
        txt.setTypeface(TF);
        txt.setTextColor(Color.BLACK);
        txt.setTag(obj);
        txt.setTextDirection(dir.GetTextDirection());
        // With no saved value, the title is shown as a placeholder and an empty string is seeded.
        if (obj_user.GetString(obj.GetName()).trim().equals("")) {
            txt.setText(obj.GetTitle());
            Obj_MetaUser.Put(obj.GetName(), "");

        } else {
            txt.setText(obj_user.GetString(obj.GetName()));
            Obj_MetaUser.Put(obj.GetName(), obj_user.GetString(obj.GetName()));
        }

        // Non-editable fields return here after seeding their value, so the inflated row is never
        // added to the screen.
        if (!obj.GetDis_Edit().trim().equals("1"))
            return;

        TextView txttitle = (TextView) view.findViewById(R.id.title);
        txttitle.setTypeface(TF, Typeface.BOLD);
        txttitle.setText(obj.GetTitle());

        TextView txtRequest = (TextView) view.findViewById(R.id.txtreq);
        txtRequest.setTypeface(TF);

//        if obligatory field
        if (obj.GetRequired().equals("1")) {
            txtRequest.setText("*");
            txtRequest.setTextColor(Color.RED);
            txtRequest.setTextSize(20);
        } else {
            txtRequest.setText(String.format("(%s)", getString(R.string.optional)));
            txtRequest.setTextColor(txttitle.getTextColors());
        }


        txt.setEnabled(obj.GetActive().trim().equals("1"));

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form item comes from the tag and not from the captured obj, so the handler
                // depends on the setTag call above.
                Obj_Registerform obj = (Obj_Registerform) v.getTag();

                switch (obj.GetType()) {

                    case "chack_box":
                        Dlg_ChackBox(obj, v);
                        break;
                    // Records the target view and field before the permission check, because the
                    // permission result and the map result both need them later.
                    case "map":
                        HMap.put(obj.GetName(), (TextView) v);
                        obj_map_selected = obj;
                        checkMultiplePermissions(obj);
                        break;
                    case "list":
                    case "radio_button":
                        if (obj.GetName().equals("billing_state"))
                            Dlg_State(obj, v);
                        else
                            Dlg_RadioButton(obj, v);
                        break;
                    default:
                        // Other types open a dialog only for billing_state; any other field does
                        // nothing on tap.
                        if (obj.GetName().equals("billing_state"))
                            Dlg_State(obj, v);
                        break;
                }

            }
        });
        lnmain.addView(view);
    }

    /**
     * Builds a location row with a read-only address box and a pick button. The button color comes
     * from the action-bar color prefs.
     */
    private void AddView_Map(final Obj_Registerform obj) {
        View view = getLayoutInflater().inflate(R.layout.lay_location, null);
        TextInputLayout txtlay = (TextInputLayout) view.findViewById(R.id.lay_location_inp_map);
        txtlay.setTypeface(TF);
        txtlay.setHint(obj.GetTitle());
        EditText text = (EditText) view.findViewById(R.id.lay_location_edt_map);
        text.setTypeface(TF);
        text.setEnabled(false);

        txtlay.setTextDirection(dir.GetTextDirection());
        txtlay.setLayoutDirection(dir.GetLayoutDirection());
        text.setTextDirection(dir.GetTextDirection());
        text.setLayoutDirection(dir.GetLayoutDirection());

        // The saved coordinate text is seeded before the editable check, so hidden map fields are
        // still submitted.
        if (obj_user.GetString(obj.GetName()).trim().equals(""))
            Obj_MetaUser.Put(obj.GetName(), "");
        else
            Obj_MetaUser.Put(obj.GetName(), obj_user.GetString(obj.GetName()));

        if (!obj.GetDis_Edit().trim().equals("1"))
            return;

        TextView txtRequest = (TextView) view.findViewById(R.id.txtreq_map);

        //        if obligatory field
        if (obj.GetRequired().equals("1")) {
            txtRequest.setVisibility(View.VISIBLE);
        } else {
            txtRequest.setVisibility(View.GONE);
        }

        Button btn = (Button) view.findViewById(R.id.lay_location_btn_map);
        btn.setTypeface(TF);


        // Recolors the button's current background, which must be a GradientDrawable or the cast
        // throws.
        GradientDrawable draw = (GradientDrawable) btn.getBackground().getCurrent();
        draw.setColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        btn.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));


        try {
            // Expects "lat,lng"; for example "35.7 , 51.4" splits into "35.7 " and " 51.4", which
            // are trimmed and parsed. A missing part or bad number lands in the catch.
            String[] geo = obj_user.GetString(obj.GetName()).split(",");
            double lat = Double.parseDouble(geo[0].trim());
            double lng = Double.parseDouble(geo[1].trim());
            text.setText(Act_Map.getAddress(Act_CoustomEdit.this, lat, lng));
            HLatLng.put(obj.GetName(), new LatLng(lat, lng));
        } catch (Exception ex) {
            // A null coordinate makes check() open the map at 0.0/0.0.
            HLatLng.put(obj.GetName(), null);
        }
        HMap.put(obj.GetName(), text);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                obj_map_selected = obj;
                checkMultiplePermissions(obj);
            }
        });
        // Inactive map fields hide the pick button but still show the address.
        if (obj.GetActive().trim().equals("1"))
            btn.setVisibility(View.VISIBLE);
        else
            btn.setVisibility(View.GONE);

        lnmain.addView(view);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the push-left animation after the default back handling finishes this activity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 2 is handled. The extras must carry name_meta matching a key in
        // HMap, or the lookup returns null and setText throws.
        if (resultCode == 2) {
            HMap.get(data.getExtras().getString("name_meta"))
                    .setText(String.valueOf(
                            data.getExtras().getString("name_street")
                    ));

            HLatLng.put(
                    data.getExtras().getString("name_meta"),
                    new LatLng(
                            data.getExtras().getDouble("lat"),
                            data.getExtras().getDouble("lng")
                    )
            );

            Obj_MetaUser.Remove(data.getExtras().getString("name_meta"));
            // Stores the picked point as "lat , lng"; for example 35.7 and 51.4 give "35.7 ,
            // 51.4", which the split-and-trim parse in AddView_Map can read back.
            Obj_MetaUser.Put(data.getExtras().getString("name_meta"),
                    String.format("%s , %s",
                            data.getExtras().getDouble("lat"),
                            data.getExtras().getDouble("lng")));

        }
    }

    //For Android M And up version (RunTimePermissions)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // The fine-location entry is preset to granted, so if the result arrays do not include
            // it, the flow continues as if it were granted.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check for ACCESS_FINE_LOCATION
            if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                // process the normal flow
                check(obj_map_selected);

            } else {

                // Permission Denied
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This toast is the only feedback on denial; no map is opened.
                    ToastAlert.makeText(getApplicationContext(), "Map cannot run without " +
                            "ACCESS_FINE_LOCATION" +
                            "Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On API 23 and up, asks for fine location when it is not yet granted and returns, leaving the
     * rest to onRequestPermissionsResult. Otherwise it opens the map directly.
     */
    private void checkMultiplePermissions(Obj_Registerform obj) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionsNeeded = new ArrayList<>();

            final List<String> permissionsList = new ArrayList<>();
            // addPermission adds the permission to the list whenever it is not granted, so the
            // request below fires whatever its return value is.
            if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("ACCESS_FINE_LOCATION");

            if (permissionsList.size() > 0) {
                // After this request, the map opens only from onRequestPermissionsResult using
                // obj_map_selected, not from the obj passed in.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }
            check(obj);
        } else {
            check(obj);
        }
    }

    /**
     * Opens Act_Map for the field with request code 2, passing its last coordinate or 0.0/0.0 when
     * none is known. The field name is passed back as name_meta.
     */
    private void check(Obj_Registerform obj) {


        if (HLatLng.get(obj.GetName()) != null) {
            startActivityForResult(new Intent(
                            Act_CoustomEdit.this,
                            Act_Map.class
                    ).putExtra("lat",
                            HLatLng.get(obj.GetName()).latitude)
                            .putExtra("lng",
                                    HLatLng.get(obj.GetName()).longitude)
                            .putExtra("name_meta",
                                    obj.GetName()),
                    2);
        } else {

            Intent intent = new Intent(
                    Act_CoustomEdit.this,
                    Act_Map.class
            ).putExtra("lat", 0.0)
                    .putExtra("lng", 0.0)
                    .putExtra("name_meta", obj.GetName());
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Appends the permission to the list when it is not granted. It returns false only when it is
     * not granted and no rationale should be shown; below API 23 it adds nothing and returns true.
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


}
