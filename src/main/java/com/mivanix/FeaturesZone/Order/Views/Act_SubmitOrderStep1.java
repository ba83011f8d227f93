/*
 * Gathers the buyer's shipping and billing details as the first checkout step. It builds an input
 * form from a JSON field list, fetched from the server when the order feature is valid and
 * otherwise taken from the built-in default. Values are prefilled from the stored user profile and
 * the autofill store. Each view's listeners write into one shared Obj_ShipingInfo keyed by field
 * name. On submit that store is validated, copied into the basket's order, and the second step is
 * opened. Calls run onCreate, FindView, Listiner, Prepare, then buildForm, and onResume runs
 * Prepare again when the login state has changed.
 */
package com.mivanix.FeaturesZone.Order.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.mivanix.AppSetting.ActionManager;
import com.mivanix.AppSetting.AppControl.FeatureValidation;
import com.mivanix.AppSetting.App_Setting;
import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.SubmitButton;
import com.mivanix.CustomViewes.SuperActivity;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.FeaturesZone.AutoFillFrom.AutoFillForm;
import com.mivanix.FeaturesZone.CityState.CityStateView;
import com.mivanix.FeaturesZone.Language.Helper.MyDirection;
import com.mivanix.FeaturesZone.Order.Helper.BasketManager;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.Order.Objects.Obj_ShipingInfo;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrder;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderMeta;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.ViewFamilyField;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state.FactoryStateView;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_RegisterUser;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_Registerform;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_Map;
import com.mivanix.FeaturesZone.UserAccount.Views.Dlg_Fragment_ChackBox;
import com.mivanix.FeaturesZone.UserAccount.Views.Dlg_Fragment_RadioButton;
import com.mivanix.aftab8.R;
import com.wdullaer.materialdatetimepicker.JalaliCalendar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation"})
public class Act_SubmitOrderStep1 extends SuperActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    // Fallback form used when the order feature is not valid. It is an object whose "order_form"
    // array holds eight field definitions. Each has a name, a relation key looked up in the user
    // profile for a default, a type ("text" or "paragraph"), a required flag of "1" or "0", and a
    // validate rule. Postcode and customer_note have required "0", and phone uses the "phone"
    // rule. customer_note has an empty relation.
    private static final String DEFAULT_FORM = "{ \"order_form\": [ { \"title\": \"نام\", \"name\": \"first_name\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\", \"display\": \"1\", \"order\": 1, \"values\": [], \"relation\": \"first_name\", \"type\": \"text\", \"validate\": \"general\" }, { \"title\": \"نام خانوادگی\", \"name\": \"last_name\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\", \"display\": \"1\", \"order\": 2, \"values\": [], \"relation\": \"last_name\", \"type\": \"text\", \"validate\": \"general\" }, { \"title\": \"استان\", \"name\": \"state\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\", \"display\": \"1\", \"order\": 3, \"values\": [], \"relation\": \"state\", \"type\": \"text\", \"validate\": \"general\" }, { \"title\": \"شهر\", \"name\": \"city\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\", \"display\": \"1\", \"order\": 4, \"values\": [], \"relation\": \"city\", \"type\": \"text\", \"validate\": \"general\" }, { \"title\": \"آدرس\", \"name\": \"address_1\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\", \"display\": \"1\", \"order\": 5, \"values\": [], \"relation\": \"billing_address_1\", \"type\": \"paragraph\", \"validate\": \"general\" }, { \"title\": \"کدپستی\", \"name\": \"postcode\", \"default\": \"\", \"required\": \"0\", \"active\": \"1\", \"display\": \"1\", \"order\": 6, \"values\": [], \"relation\": \"postcode\", \"type\": \"text\", \"validate\": \"number\" }, { \"title\": \"تلفن\", \"name\": \"phone\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\", \"display\": \"1\", \"order\": 7, \"values\": [], \"relation\": \"phone\", \"type\": \"text\", \"validate\": \"phone\" }, { \"title\": \"توضیحات\", \"name\": \"customer_note\", \"default\": \"\", \"required\": \"0\", \"active\": \"1\", \"display\": \"1\", \"order\": 8, \"values\": [], \"relation\": \"\", \"type\": \"paragraph\", \"validate\": \"general\" } ] }";
    // Passed to startActivityForResult when the map picker opens; onActivityResult compares the
    // returned result code against this same value before reading the extras.
    private static final int REQUEST_CODE_GO_MAP = 2;
    // Single store of every field value, keyed by field name. Listeners and the AddView methods
    // write it, checkFormValidation reads it back with GetString, and goNextStep copies its
    // shipping, billing and lstMeta parts into the order.
    private final Obj_ShipingInfo Obj_Shiping = new Obj_ShipingInfo();
    // Maps a map field's name to the text view showing its chosen place, so onActivityResult can
    // find the row by the returned name_meta and write the street name into it.
    private final HashMap<String, TextView> HMap = new HashMap<String, TextView>();
    // Maps a map field's name to its last known coordinates, or to null when the default could not
    // be parsed; goMap reads this to decide where the picker starts.
    private final HashMap<String, LatLng> HLatLng = new HashMap<String, LatLng>();
    // Holds the combined first and last name view; buildForm creates a new one on every build, so
    // callbacks from an older instance are no longer attached to the screen.
    ViewFamilyField viewFamilyField;
    AutoFillForm autoFillForm = new AutoFillForm(this);
    // When non-null, goNextStep takes the city name and state code from its current selections
    // instead of the values typed into the form.
    CityStateView cview = null;
    // Keyed by the dialog instance that the picker later passes back to onDateSet, so the callback
    // can find the row that opened it.
    HashMap<DatePickerDialog, TextView> object_date = new HashMap<>();
    // Same lookup as object_date, for time pickers and onTimeSet.
    HashMap<TimePickerDialog, TextView> object_time = new HashMap<>();
    private Typeface TF;
    private TextView txt_order_info;
    private TextView txt_has_account;
    private TextView txt_terms;
    private CheckBox chk_terms;
    private LinearLayout ln_main;
    private LinearLayout ln_check;
    private LinearLayout ln_back;
    private SubmitButton btn_next;
    private ScrollView scroll;
    private Context context;
    private Pref pref;
    private MyDirection dir;
    // Login flag as it was when Prepare last ran; onResume compares it with the stored flag to
    // decide whether the form must be rebuilt.
    private Boolean isLoggedin;
    // Accent colour given to both the date picker and the time picker.
    private int ColorDateTime = Color.BLACK;
    // Field definitions after filtering. checkFormValidation walks this same list, so a field
    // removed here because shipping is not needed is never validated.
    private List<ObjOrderFormItem> lst_form_objects = new ArrayList<ObjOrderFormItem>();
    // Starts true and is overwritten from the order_rules setting in Prepare; while true,
    // goNextStep refuses to continue until terms_accept is set.
    private boolean term_show = true;
    // Mirrors the terms checkbox through its change listener.
    private boolean terms_accept = false;
    // Set in Prepare only when the settings give a non-empty button text; the terms row opens
    // whatever value it holds when tapped.
    private String terms_link;
    // Profile read from preferences in Prepare; each field's relation key is looked up here first
    // when a default is chosen.
    private Obj_RegisterUser obj_user;
    // The map field whose picker was opened most recently; both map click paths set it just before
    // calling goMap.
    private ObjOrderFormItem obj_map_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dir.Init returns the context used afterwards for preferences, resources and toasts, so
        // it must run before Pref is created.
        super.onCreate(savedInstanceState);
        dir = new MyDirection(getBaseContext());
        context = dir.Init();
        pref = new Pref(context);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Preference colours are stored without the '#', so it is prefixed here. Color.parseColor
        // throws IllegalArgumentException if a stored value is not a valid hex colour.
        window.setStatusBarColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so dark status bar icons are
        // requested only there and only when the configured bar colour is light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (App_Setting.ColorStatusbarIsLight(getBaseContext()))
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.getDecorView().setLayoutDirection(dir.GetLayoutDirection());
        setContentView(R.layout.frg_submitorder);
        // FindView assigns the fields that Listiner and Prepare use, so this order must be kept;
        // swapping them would dereference null views.
        FindView();
        Listiner();
        Prepare();
    }

    private void FindView() {
        // Text takes the app font, while the bar icons take the FontAwesome typeface so their
        // glyph characters render as icons.
        TF = Pref.GetFontApp(this);
        Typeface tf_ftawesome = Pref.GetFontAwesome(this);
        //Bar
        TextView Bar_Back_Ic = (TextView) findViewById(R.id.bar_back_ic);
        TextView Bar_Back_Txt = (TextView) findViewById(R.id.bar_back_txt);
        TextView Bar_Title_Ic = (TextView) findViewById(R.id.bar_title_ic);
        TextView Bar_Title_Txt = (TextView) findViewById(R.id.bar_title_txt);
        ln_back = (LinearLayout) findViewById(R.id.bar_ll_back);

        Bar_Back_Txt.setTypeface(TF);
        Bar_Back_Ic.setTypeface(tf_ftawesome);
        Bar_Title_Txt.setTypeface(TF);
        Bar_Title_Ic.setTypeface(tf_ftawesome);

        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        // The bar background and all four bar labels are coloured from preferences; the four
        // labels share one text colour key with a white fallback.
        bar.setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        Bar_Back_Txt.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        Bar_Back_Ic.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        Bar_Title_Txt.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        Bar_Title_Ic.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        TextView txt_order_info_ttl = (TextView) findViewById(R.id.frg_submitorder_txt_foter_order_info_title);
        txt_order_info = (TextView) findViewById(R.id.frg_submitorder_txt_foter_order_info);
        txt_order_info_ttl.setTypeface(TF);
        txt_order_info.setTypeface(TF);

        ln_check = (LinearLayout) findViewById(R.id.ln_check_regular);
        chk_terms = (CheckBox) findViewById(R.id.ch_regulation);
        chk_terms.setTypeface(TF);
        txt_terms = (TextView) findViewById(R.id.txt_regulation);
        txt_terms.setTypeface(TF);

        btn_next = (SubmitButton) findViewById(R.id.frg_submitorder_btn);
        // Text and colours for the submit button come from preferences. The same background key
        // feeds two of the colour arguments, and red is passed as a fixed colour.
        btn_next.setFontColors(
                TF,
                Color.parseColor("#" + pref.GetValue("COLOR_SUBMITORDER_TEXT", "ffffff")),
                Color.parseColor("#" + pref.GetValue("COLOR_SUBTMIORDER_BG", "1aac1a")),
                Color.parseColor("#" + pref.GetValue("COLOR_SUBTMIORDER_BG", "1aac1a")),
                Color.RED,
                Paint.Style.FILL);

        // Container for every generated field row; buildForm clears and refills it.
        ln_main = (LinearLayout) findViewById(R.id.frg_submitorder_LnMain);
        scroll = (ScrollView) findViewById(R.id.frg_submitorder_scroll);
        txt_has_account = (TextView) findViewById(R.id.frg_submitorder_isaccount);
        txt_has_account.setTypeface(TF);
        txt_has_account.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_SUBMITORDER_ACCONT_TEXT", "f5363e")));
    }

    private void Listiner() {
        // Submitting only validates and moves on; no network call is made from this screen.
        btn_next.setOnClickListener(view -> goNextStep());
        chk_terms.setOnCheckedChangeListener((buttonView, isChecked) -> terms_accept = isChecked);
        // The terms text opens terms_link in a web view through ActionManager.
        txt_terms.setOnClickListener(view -> {
            ActionManager am = new ActionManager(Act_SubmitOrderStep1.this);
            am.goWebViewWithUrl(terms_link);
        });
        ln_back.setOnClickListener(view -> onBackPressed());
        // Opens the login screen. When the user returns logged in, onResume sees the changed flag
        // and rebuilds the form with the profile defaults.
        txt_has_account.setOnClickListener(view -> {
            ActionManager am = new ActionManager(Act_SubmitOrderStep1.this);
            am.goCustomerLogin();
        });
    }

    private void Prepare() {
        // The loading view shown here is hidden by buildForm, including on its JSON error path, or
        // by the fetch error callback.
        showLoading();
        // Reread on each call so onResume compares against the state this form was built with.
        isLoggedin = pref.GetValue("pref_islogin2", false);
        // Read here, so a login from this screen fills the rebuilt form.
        try {
            // When nothing has been stored the fallback is an empty string, and new JSONObject("")
            // throws JSONException. The catch then supplies a blank user, so every default comes
            // from the form definition.
            obj_user = new Obj_RegisterUser(new JSONObject(pref.GetValue("pref_infologin2", "")));
        } catch (JSONException e) {
            e.printStackTrace();
            obj_user = new Obj_RegisterUser();
        }

        // The feature flag picks the form source: the server form through FetchData, or
        // DEFAULT_FORM built straight away.
        if (FeatureValidation.isValid("F-woo-order")) {
            FetchData fd = new FetchData(context);
            fd.setCallBack(new FetchData.onComplete() {
                @Override
                public void onDone(String result) {
                    // buildForm clears ln_main first, so a rebuild after login replaces the
                    // previous fields instead of adding to them.
                    buildForm(result);
                }

                @Override
                public void onError(Exception ex) {
                    // No form is built on this path, so ln_main keeps whatever the last buildForm
                    // put there, which is empty on the first run.
                    hideLoading();
                    ToastAlert.makeText(context, getResources().getString(R.string.issue_happened) +
                            "\n" + getResources().getString(R.string.plugin_is_not_installed), Toast.LENGTH_SHORT).show();
                }
            });
            fd.excute(LinkMaker.GetOrder_Form(context));
        } else {
            buildForm(DEFAULT_FORM);
        }

        App_Setting app_setting = new App_Setting(context);
        // A missing setting falls back to true, so the terms row is shown unless the setting
        // explicitly disables it.
        term_show = app_setting.getPrimaryBoolean("order_rules", "enable", true);
        if (term_show) {
            ln_check.setVisibility(View.VISIBLE);
            String title = app_setting.getPrimaryString("order_rules", "btn_text", "");
            // With an empty button text the layout's own label stays and terms_link is left
            // unchanged.
            if (!title.equals("")) {
                terms_link = app_setting.getPrimaryString("order_rules", "link", "");
                txt_terms.setText(title);
            }
        } else {
            ln_check.setVisibility(View.GONE);
        }
        BasketManager bm = new BasketManager(this);
        // Shows the item count followed by the product label; for example, three basket items give
        // "3 " followed by that string.
        txt_order_info.setText(bm.getOrder().items.size() + " " + getString(R.string.product));
    }

    private void goNextStep() {
        // The button is reset before any check, so it is already reset on every early return
        // below.
        btn_next.reset();
        // Field checks run before the terms check, so a missing required field is reported even
        // when the terms are also unticked.
        if (!checkFormValidation()) return;
        if (term_show && !terms_accept) {
            ToastAlert.makeText(context, getResources().getString(R.string.please_enter_verify_code), Toast.LENGTH_SHORT).show();
            return;
        }
        BasketManager bm = new BasketManager(this);
        ObjOrder order = bm.getOrder();

        // A non-null city/state view overrides whatever city and state the form stored.
        if (cview != null) {
            Obj_Shiping.shipping.city = cview.getSelectedCity().name;
            Obj_Shiping.shipping.state = cview.getSelectedState().code;
        }

        // buildForm already stores a country default or "IR" when the form has a country field;
        // this also covers forms without one, including filtered forms with no shipping fields.
        if (Obj_Shiping.shipping.country.equals(""))
            Obj_Shiping.shipping.country = "IR";

        // GetIDState turns the stored state code into a state id. When it returns an empty string,
        // the code itself is kept; for example, a code with no match is sent unchanged.
        String code = Obj_Shiping.shipping.state;
        String idState = Obj_ShipingInfo.GetIDState(context, code);
        if (!idState.equals(""))
            Obj_Shiping.shipping.state = idState;

        order.shipping_address = Obj_Shiping.shipping;
        order.billing_address = Obj_Shiping.billing;
        order.meta = Obj_Shiping.lstMeta;
        // The shipping address is given the billing phone, so both parts carry the same number.
        order.shipping_address.phone = order.billing_address.phone;
        // A meta entry keyed customer_note is also copied to the order's own note field; if
        // several match, the last one wins.
        for (ObjOrderMeta orderMeta : order.meta) {
            if (orderMeta.key.equals("customer_note"))
                order.customer_note = orderMeta.val;
        }

        // The order is saved before step two starts. finish() removes this screen from the back
        // stack, so going back from step two does not return here.
        bm.updateOrder(order);

        startActivity(new Intent(this, Act_SubmitOrderStep2.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the "already have an account" link once the user is logged in.
        if (pref.GetValue("pref_islogin2", false))
            txt_has_account.setVisibility(View.GONE);
        // Rebuilds only on a change of login state. On the first resume after onCreate the flags
        // are equal, so the form is not built twice.
        if (pref.GetValue("pref_islogin2", false) != isLoggedin)
            Prepare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map picker returns name_meta, name_street, lat and lng as extras.
        if (resultCode == REQUEST_CODE_GO_MAP) {
            // The HMap entry for name_meta must exist; it is added by AddView_Map and by the click
            // handler of a map-type text row before goMap runs.
            TextView t = HMap.get(data.getExtras().getString("name_meta"));
            t.setText(String.valueOf(data.getExtras().getString("name_street")));
            HLatLng.put(data.getExtras().getString("name_meta"), new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));
            Obj_Shiping.Remove(data.getExtras().getString("name_meta"));
            // Stores the point as "lat , lng". For example, 35.7 and 51.4 become "35.7 , 51.4".
            // AddView_Map splits on the comma and trims each part, so the stored value can be read
            // back as a default.
            Obj_Shiping.Put(data.getExtras().getString("name_meta"), String.format("%s , %s", data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));
        }
    }

    private void buildForm(String data) {
        // Clearing first lets Prepare rebuild the whole form after a login change without
        // duplicating rows.
        ln_main.removeAllViews();
        // First and last name edits from the combined view are written to Obj_Shiping and the
        // autofill store under the field's own name.
        viewFamilyField = new ViewFamilyField(this, new ViewFamilyField.onChangedEditText() {
            @Override
            public void onChangedFirstName(String data, ObjOrderFormItem obj) {
                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), data);
                autoFillForm.saveValueByKey(obj.GetName(), data);
            }

            @Override
            public void onChangedLastName(String data, ObjOrderFormItem obj) {
                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), data);
                autoFillForm.saveValueByKey(obj.GetName(), data);
            }
        });

        try {
            // On malformed JSON the method returns after the old views are already cleared, so no
            // fields are shown; the loading is hidden and the user told.
            lst_form_objects = ObjOrderFormItem.Get_OrderForm(new JSONObject(data).getJSONArray("order_form"));
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
            ToastAlert.makeText(context, getResources().getString(R.string.issue_happened), Toast.LENGTH_SHORT).show();
            return;
        }

        // When the basket needs no shipping, every address-related field is dropped, including the
        // map field. Replacing lst_form_objects also removes those fields from validation.
        BasketManager basketManager = new BasketManager(this);
        boolean require_shipping = basketManager.shippingRequired();
        if (!require_shipping) {
            List<ObjOrderFormItem> new_lst = new ArrayList<>();
            for (ObjOrderFormItem item : lst_form_objects) {
                if (
                        item.GetName().equals("country") ||
                                item.GetName().equals("state") ||
                                item.GetName().equals("city") ||
                                item.GetName().equals("address_1") ||
                                item.GetName().equals("address_2") ||
                                item.GetName().equals("postcode") ||
                                item.GetName().equals("_order_map")
                        ) {
                } else {
                    new_lst.add(item);
                }
            }

            lst_form_objects = new_lst;
        }

        //View
        for (final ObjOrderFormItem obj : lst_form_objects) {
            // A default is the profile value found by relation, otherwise the form's own default.
            // It is written back with SetDefault so any view that reads GetDefault sees the
            // resolved value.
            String defaults = obj_user.GetString(obj.GetRelation());
            if (defaults.equals("")) {
                defaults = obj.GetDefault();
            }
            obj.SetDefault(defaults);

            // City gets no row of its own; the state branch below hands the city item to the
            // combined state/city view.
            if (obj.GetName().equals("city")) continue;

            // Country is stored even if no row is shown for it, falling back to "IR" when it has
            // no default.
            if (obj.GetName().trim().equals("country")) {
                if (!obj.GetDefault().trim().equals(""))
                    Obj_Shiping.Put(obj.GetName(), obj.GetDefault());
                else
                    Obj_Shiping.Put(obj.GetName(), "IR");
            }

            // First and last name share one view. It is added to ln_main only while
            // isEmptyFirstName and isEmptyLastName both report true. Adding a view that already
            // has a parent throws IllegalStateException, so the second name only sets its object.
            if (obj.GetName().trim().equals("first_name")) {
                if (viewFamilyField.isEmptyFirstName() && viewFamilyField.isEmptyLastName()) {
                    ln_main.addView(viewFamilyField);
                    viewFamilyField.setObjFirstName(obj);
                } else {
                    viewFamilyField.setObjFirstName(obj);
                }
            } else if (obj.GetName().trim().equals("last_name")) {
                if (viewFamilyField.isEmptyFirstName() && viewFamilyField.isEmptyLastName()) {
                    ln_main.addView(viewFamilyField);
                    viewFamilyField.setObjLastName(obj);
                } else {
                    viewFamilyField.setObjLastName(obj);
                }
            } else if (obj.GetName().trim().equals("state")) {
                // If the form has no city field, no state row is shown at all, though state still
                // takes part in validation.
                ObjOrderFormItem city = null;
                for (ObjOrderFormItem cc : lst_form_objects) {
                    if (cc.GetName().equals("city")) {
                        city = cc;
                        // The loop reaches city only after this view is built: its user default now.
                        if (!obj_user.GetString(cc.GetRelation()).equals("")) cc.SetDefault(obj_user.GetString(cc.GetRelation()));
                        break;
                    }
                }
                if (city != null) {
                    // The combined view shows both state and city; each selection is stored under
                    // the selected item's name and saved to autofill.
                    FactoryStateView stateView = new FactoryStateView(Act_SubmitOrderStep1.this, obj, city, new FactoryStateView.onListenerSelected() {
                        @Override
                        public void onSelectedCity(ObjOrderFormItem obj, String data) {
                            Obj_Shiping.Remove(obj.GetName());
                            Obj_Shiping.Put(obj.GetName(), data);
                            autoFillForm.saveValueByKey(obj.GetName(), data);
                        }

                        @Override
                        public void onSelectedState(ObjOrderFormItem obj, String data) {
                            Obj_Shiping.Remove(obj.GetName());
                            Obj_Shiping.Put(obj.GetName(), data);
                            autoFillForm.saveValueByKey(obj.GetName(), data);
                        }
                    });
                    ln_main.addView((View) stateView.getView());
                }

            } else {
                // Only these types get a view. List, radio_button, chack_box and map share the
                // tappable text row; any other type is parsed and validated but not shown.
                if (obj.GetType().equals("text")) {
                    AddView_EditSingleLine(obj);
                } else if (obj.GetType().equals("paragraph")) {
                    AddView_EditMultiLine(obj);
                } else if (obj.GetType().equals("radio_button")) {
                    AddView_TextView(obj);
                } else if (obj.GetType().equals("list") || obj.GetType().equals("chack_box")) {
                    AddView_TextView(obj);
                } else if (obj.GetType().equals("map")) {
                    AddView_TextView(obj);
                } else if (obj.GetType().equals("date")) {
                    AddView_Date(obj);
                } else if (obj.GetType().equals("time")) {
                    AddView_Time(obj);
                }
            }


        }
        //scroll ScrollView to top
        new Handler().postDelayed(() -> scroll.fullScroll(ScrollView.FOCUS_UP), 100);
        hideLoading();
    }

    private Boolean checkFormValidation() {
        // Fields are checked in form order, and the first failure shows one toast and stops; the
        // values come from Obj_Shiping by field name.
        for (ObjOrderFormItem obj : lst_form_objects) {
            String c = Obj_Shiping.GetString(obj.GetName());

            // The required flag must be exactly "1" after trimming; any other value makes the
            // field optional.
            if (c.equals("") && obj.GetRequired().trim().equals("1")) {
                ToastAlert.makeText(context, String.format("%s%s", obj.GetTitle(), " " + getResources().getString(R.string.required_)), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The message's "#" is replaced with the field title. The email and phone checks run
            // on the value whether or not the field is required.
            String msg = getResources().getString(R.string.some_not_correct);
            if (obj.GetValidate().trim().equals("email")) {
                if (!Obj_Registerform.EmailValidator(c)) {
                    msg = msg.replace("#", obj.GetTitle());
                    ToastAlert.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (obj.GetValidate().trim().equals("phone")) {
                if (!Obj_Registerform.PhoneValidator(c)) {
                    msg = msg.replace("#", obj.GetTitle());
                    ToastAlert.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }


        }
        return true;
    }

    // Builds a tappable text row used for list, radio_button, chack_box and map fields. The value
    // is stored before the display check, so a hidden field still keeps a value that validation
    // reads.
    private void AddView_TextView(ObjOrderFormItem obj) {

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView edt = (TextView) view.findViewById(R.id.txt_value);
        // The drop-down arrow is placed on the left in right-to-left layouts and on the right
        // otherwise, so it always sits at the row's end.
        if (dir.GetLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        else
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);

        edt.setTypeface(TF);
        edt.setTextColor(Color.BLACK);
        edt.setTextDirection(dir.GetTextDirection());

        TextView ttl = (TextView) view.findViewById(R.id.title);
        ttl.setTypeface(TF, Typeface.BOLD);
        ttl.setText(obj.GetTitle());

        edt.setTag(obj);
        String defaults = obj_user.GetString(obj.GetRelation());
        if (defaults.equals("")) {
            defaults = obj.GetDefault();
        }
        // With no default, the row shows the "select" label while an empty string is stored, so a
        // required field fails validation until the user chooses.
        if (defaults.trim().equals("")) {
            edt.setText(getResources().getString(R.string.select));
            Obj_Shiping.Put(obj.GetName(), "");
        } else {
            edt.setText(defaults);
            Obj_Shiping.Put(obj.GetName(), defaults);
        }

        if (obj.GetName().equals("state")) {
            SQLsource_State sqlState = new SQLsource_State(context);
            sqlState.open();
            // quotes are doubled so the value stays inside the SQL string literal
            List<State> lstState = sqlState.GetState2("name like '" + Obj_Shiping.GetString(obj.GetName()).replace("'", "''") + "'");
            sqlState.close();
            // The first matching state row wins, and its id replaces the stored name; when nothing
            // matches, the name stays.
            if (lstState.size() > 0) {
                Obj_Shiping.Remove("state");
                Obj_Shiping.Put(obj.GetName(), lstState.get(0).Get_Id());
            }
        }

        // Hidden fields return here, after their value is stored but before the row is added to
        // ln_main.
        if (!obj.GetDisplay().trim().equals("1")) return;
        //Required
        TextView edt_id = (TextView) view.findViewById(R.id.txtreq);
        edt_id.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            edt_id.setText("*");
            edt_id.setTextColor(Color.RED);
            edt_id.setTextSize(20);
        } else {
            edt_id.setText(String.format("(%s)", getString(R.string.optional)));
            edt_id.setTextColor(ttl.getTextColors());
        }
        //Active
        edt.setEnabled(obj.GetActive().trim().equals("1"));

        if (edt.isEnabled()) {
            // A non-empty autofill value overrides the profile or form default, both on screen and
            // in Obj_Shiping.
            final String selected = autoFillForm.findValueByKey(obj.GetName());
            if (!selected.equals("")) {
                edt.setText(selected);
                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), selected);
            }
        }

        // The dialog type comes from the row's tag. "list" and "radio_button" share the
        // single-choice dialog, and a type with no case does nothing when tapped.
        edt.setOnClickListener(v -> {
            ObjOrderFormItem tag = (ObjOrderFormItem) v.getTag();
            switch (tag.GetType()) {
                case "list":
                case "radio_button":
                    Dlg_RadioButton(tag, v);
                    break;
                case "map":
                    // The row is registered in HMap before the picker opens, so onActivityResult
                    // can write the chosen street back into it.
                    HMap.put(obj.GetName(), (TextView) v);
                    obj_map_selected = obj;
                    goMap(obj);
                    break;
                case "chack_box":
                    Dlg_ChackBox(tag, v);
                    break;
            }
        });

        //Add to Form List
        ln_main.addView(view);
    }

    // Single-line text row. The resolved default is stored first, so a hidden field still holds
    // its value for validation.
    private void AddView_EditSingleLine(final ObjOrderFormItem obj) {
        String defaults = obj_user.GetString(obj.GetRelation());
        if (defaults.equals(""))
            defaults = obj.GetDefault();

        Obj_Shiping.Put(obj.GetName(), defaults);

        if (!obj.GetDisplay().trim().equals("1")) return;

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);

        final EditText edt = (EditText) view.findViewById(R.id.edt);
        edt.setTypeface(TF);
        // The keyboard type is chosen from the field's validate rule, such as number or phone.
        edt.setInputType(Obj_Registerform.GetInputType(obj.GetValidate()));
        edt.setEnabled(obj.GetActive().trim().equals("1"));
        // This setText runs before the watcher is attached, so the default is not re-stored; it
        // was already put above.
        edt.setText(defaults);

        final TextView edt_title = (TextView) view.findViewById(R.id.title);
        edt_title.setTypeface(TF, Typeface.BOLD);
        edt_title.setText(obj.GetTitle());

        final TextView edt_id = (TextView) view.findViewById(R.id.txtreq);
        edt_id.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            edt_id.setText("*");
            edt_id.setTextColor(Color.RED);
            edt_id.setTextSize(20);
        } else {
            edt_id.setText(String.format("(%s)", getString(R.string.optional)));
            edt_id.setTextColor(edt_title.getTextColors());
        }

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The previous value is removed before the new one is put, and each keystroke is
                // also saved to the autofill store.
                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), s.toString());
                autoFillForm.saveValueByKey(obj.GetName(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher is already attached here, so the restored autofill text passes through
        // onTextChanged into Obj_Shiping and the autofill store.
        if (edt.isEnabled()) {
            final String selected = autoFillForm.findValueByKey(obj.GetName());
            if (!selected.equals("")) {
                edt.setText(selected);
            }
        }


        edt.setTextDirection(dir.GetTextDirection());
        edt.setLayoutDirection(dir.GetLayoutDirection());

        //Add to Form List
        ln_main.addView(view);
    }

    // Multi-line text row with the same default, hide and autofill rules as the single-line row. A
    // required field shows the required marker; otherwise it is hidden.
    private void AddView_EditMultiLine(final ObjOrderFormItem obj) {
        String defaults = obj_user.GetString(obj.GetRelation());
        if (defaults.equals(""))
            defaults = obj.GetDefault();

        Obj_Shiping.Put(obj.GetName(), defaults);

        if (!obj.GetDisplay().trim().equals("1")) return;

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);

        final TextView edt_id = (TextView) view.findViewById(R.id.txtreq);

        final EditText edt = (EditText) view.findViewById(R.id.edt);
        edt.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            edt_id.setVisibility(View.VISIBLE);
        } else {
            edt_id.setVisibility(View.GONE);
        }
        edt.setInputType(Obj_Registerform.GetInputType(obj.GetValidate()));
        edt.setEnabled(obj.GetActive().trim().equals("1"));

        final TextView edt_title = (TextView) view.findViewById(R.id.title);
        edt_title.setTypeface(TF, Typeface.BOLD);
        edt_title.setText(obj.GetTitle());
        edt.setText(defaults);

        // The watcher is attached below, so a restored value is stored here as well as shown.
        if (edt.isEnabled()) {
            final String selected = autoFillForm.findValueByKey(obj.GetName());
            if (!selected.equals("")) {
                edt.setText(selected);
                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), selected);
            }
        }

        edt.setTextDirection(dir.GetTextDirection());
        edt.setLayoutDirection(dir.GetLayoutDirection());

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), s.toString());
                autoFillForm.saveValueByKey(obj.GetName(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt.setTextDirection(dir.GetTextDirection());
        edt.setLayoutDirection(dir.GetLayoutDirection());

        //Add to Form List
        ln_main.addView(view);
    }

    // Builds a location row with a read-only text box and a button that opens the map picker.
    private void AddView_Map(ObjOrderFormItem obj) {

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.lay_location, null);

        final TextInputLayout til = (TextInputLayout) view.findViewById(R.id.lay_location_inp_map);
        til.setTypeface(TF);
        til.setHint(obj.GetTitle());

        final EditText edt = (EditText) view.findViewById(R.id.lay_location_edt_map);
        edt.setTypeface(TF);
        edt.setEnabled(false);

        til.setTextDirection(dir.GetTextDirection());
        til.setLayoutDirection(dir.GetLayoutDirection());
        edt.setTextDirection(dir.GetTextDirection());
        edt.setLayoutDirection(dir.GetLayoutDirection());

        String defaults = obj_user.GetString(obj.GetRelation());
        if (defaults.equals(""))
            defaults = obj.GetDefault();
        try {
            // Reads a "lat,lng" default: "35.7, 51.4" gives 35.7 and 51.4, which are turned into
            // an address text. An empty value, a missing second part or a non-number throws into
            // the catch, which stores null so goMap opens at 0,0.
            String[] num = defaults.split(",");

            double lat = Double.parseDouble(num[0].trim());
            double lng = Double.parseDouble(num[1].trim());
            String location = Act_Map.getAddress(context, lat, lng);
            edt.setText(location);

            HLatLng.put(obj.GetName(), new LatLng(lat, lng));
        } catch (Exception e) {
            HLatLng.put(obj.GetName(), null);
        }
        // The row is registered before the display check, so map results for this field can always
        // find their text view.
        HMap.put(obj.GetName(), edt);

        if (defaults.equals("")) {
            Obj_Shiping.Put(obj.GetName(), "");
        } else {
            Obj_Shiping.Put(obj.GetName(), defaults);
        }

        if (!obj.GetDisplay().trim().equals("1")) return;

        final TextView edt_id = (TextView) view.findViewById(R.id.txtreq_map);
        if (obj.GetRequired().equals("1")) {
            edt_id.setVisibility(View.VISIBLE);
        } else {
            edt_id.setVisibility(View.GONE);
        }

        Button btn = (Button) view.findViewById(R.id.lay_location_btn_map);
        btn.setTypeface(TF);
        btn.setBackgroundColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        btn.setTextColor(Color.parseColor("#" + pref.GetValue("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        btn.setOnClickListener(view1 -> {
            obj_map_selected = obj;
            goMap(obj);
        });

        // The picker button appears only for active fields, so an inactive field keeps its default
        // location.
        if (obj.GetActive().trim().equals("1")) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        //Add to Form List
        ln_main.addView(view);

    }

    // Date row built like the text row. Tapping it opens ViewDatePicker with the row as argument;
    // the row's tag carries the field, which onDateSet reads back.
    public void AddView_Date(ObjOrderFormItem obj) {

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView edt = (TextView) view.findViewById(R.id.txt_value);
        if (dir.GetLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        else
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);

        edt.setTypeface(TF);
        edt.setTextColor(Color.BLACK);

        edt.setTag(obj);
        edt.setTextDirection(dir.GetTextDirection());

        String defaults = obj_user.GetString(obj.GetRelation());
        if (defaults.equals("")) {
            defaults = obj.GetDefault();
        }
        if (defaults.trim().equals("")) {
            edt.setText(getResources().getString(R.string.select));
            Obj_Shiping.Put(obj.GetName(), "");
        } else {
            edt.setText(defaults);
            Obj_Shiping.Put(obj.GetName(), defaults);
        }

        TextView ttl = (TextView) view.findViewById(R.id.title);
        ttl.setTypeface(TF, Typeface.BOLD);
        ttl.setText(obj.GetTitle());
        // Same name-to-id replacement for a field named state as in AddView_TextView.
        if (obj.GetName().equals("state")) {
            SQLsource_State sqlState = new SQLsource_State(context);
            sqlState.open();
            // quotes are doubled so the value stays inside the SQL string literal
            List<State> lstState = sqlState.GetState2("name like '" + Obj_Shiping.GetString(obj.GetName()).replace("'", "''") + "'");
            sqlState.close();
            if (lstState.size() > 0) {
                Obj_Shiping.Remove("state");
                Obj_Shiping.Put(obj.GetName(), lstState.get(0).Get_Id());
            }
        }

        // A hidden date field keeps its stored default but gets no row and no picker.
        if (!obj.GetDisplay().trim().equals("1")) return;
        //Required
        TextView edt_id = (TextView) view.findViewById(R.id.txtreq);
        edt_id.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            edt_id.setText("*");
            edt_id.setTextColor(Color.RED);
            edt_id.setTextSize(20);
        } else {
            edt_id.setText(String.format("(%s)", getString(R.string.optional)));
            edt_id.setTextColor(ttl.getTextColors());
        }
        //Active
        edt.setEnabled(obj.GetActive().trim().equals("1"));
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewDatePicker((TextView) v);
            }
        });
        //Add to Form List
        ln_main.addView(view);
    }

    // Time row built like the date row; tapping it opens ViewTimePicker, and onTimeSet writes the
    // chosen time back.
    public void AddView_Time(ObjOrderFormItem obj) {

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.lay_textview, null);

        TextView edt = (TextView) view.findViewById(R.id.txt_value);
        if (dir.GetLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        else
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);

        edt.setTypeface(TF);
        edt.setTextColor(Color.BLACK);

        edt.setTag(obj);
        edt.setTextDirection(dir.GetTextDirection());

        String defaults = obj_user.GetString(obj.GetRelation());
        if (defaults.equals("")) {
            defaults = obj.GetDefault();
        }
        if (defaults.trim().equals("")) {
            edt.setText(getResources().getString(R.string.select));
            Obj_Shiping.Put(obj.GetName(), "");
        } else {
            edt.setText(defaults);
            Obj_Shiping.Put(obj.GetName(), defaults);
        }

        TextView ttl = (TextView) view.findViewById(R.id.title);
        ttl.setTypeface(TF, Typeface.BOLD);
        ttl.setText(obj.GetTitle());
        if (obj.GetName().equals("state")) {
            SQLsource_State sqlState = new SQLsource_State(context);
            sqlState.open();
            // quotes are doubled so the value stays inside the SQL string literal
            List<State> lstState = sqlState.GetState2("name like '" + Obj_Shiping.GetString(obj.GetName()).replace("'", "''") + "'");
            sqlState.close();
            if (lstState.size() > 0) {
                Obj_Shiping.Remove("state");
                Obj_Shiping.Put(obj.GetName(), lstState.get(0).Get_Id());
            }
        }

        // A hidden time field keeps its stored default but gets no row and no picker.
        if (!obj.GetDisplay().trim().equals("1")) return;
        //Required
        TextView edt_id = (TextView) view.findViewById(R.id.txtreq);
        edt_id.setTypeface(TF);
        if (obj.GetRequired().equals("1")) {
            edt_id.setText("*");
            edt_id.setTextColor(Color.RED);
            edt_id.setTextSize(20);
        } else {
            edt_id.setText(String.format("(%s)", getString(R.string.optional)));
            edt_id.setTextColor(ttl.getTextColors());
        }
        //Active
        edt.setEnabled(obj.GetActive().trim().equals("1"));

        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewTimePicker((TextView) v);
            }
        });
        //Add to Form List
        ln_main.addView(view);
    }

    // Single-choice dialog over the options parsed from the field's values. The row's current text
    // is passed as the preselected entry.
    private void Dlg_RadioButton(final ObjOrderFormItem obj, final View v) {
        List<String> items = ObjOrderFormItem.GetValueList(obj.GetValues());

        Dlg_Fragment_RadioButton dlg = new Dlg_Fragment_RadioButton(Act_SubmitOrderStep1.this, obj.GetTitle(), context.getResources().getString(R.string.select), context.getResources().getString(R.string.cancel), items, new Dlg_Fragment_RadioButton.ondo() {
            @Override
            public void Click_Ok(String select) {

                // An empty choice shows the field title on the row but stores an empty string, so
                // a required field still fails validation.
                if (select.equals("")) {
                    ((TextView) v).setText(obj.GetTitle());
                } else {
                    ((TextView) v).setText(select);
                }

                Obj_Shiping.Remove(obj.GetName());
                Obj_Shiping.Put(obj.GetName(), select);
            }

            @Override
            public void Click_Cancle() {

            }

        }, ((TextView) v).getText().toString());
        dlg.show(getFragmentManager(), null);
    }

    // Multi-choice dialog over the field's options. The row's current text is passed as the prior
    // selection.
    private void Dlg_ChackBox(final ObjOrderFormItem obj, final View v) {
        List<String> items = ObjOrderFormItem.GetValueList(obj.GetValues());

        Dlg_Fragment_ChackBox dlg = new Dlg_Fragment_ChackBox(Act_SubmitOrderStep1.this, obj.GetTitle(), context.getResources().getString(R.string.select), context.getResources().getString(R.string.cancel), items, new Dlg_Fragment_ChackBox.ondo() {
            @Override
            public void Click_Ok(List<String> select) {
                // Picks are joined for display and collected into a JSONArray for storage. For
                // example, "a" and "b" display as "a,b" after the trailing comma is cut, and are
                // stored as the array ["a","b"].
                String select_str = "";
                JSONArray jsoa_select = new JSONArray();
                for (String st : select) {
                    select_str += st + ",";
                    jsoa_select.put(st);
                }

                Obj_Shiping.Remove(obj.GetName());
                // With nothing picked, the row shows the "select" label and an empty array is
                // stored.
                if (select_str.length() > 0) {
                    select_str = select_str.substring(0, select_str.length() - 1);
                    ((TextView) v).setText(select_str);
                } else {
                    ((TextView) v).setText(context.getResources().getString(R.string.select));
                }

                Obj_Shiping.Put(obj.GetName(), jsoa_select);
            }

            @Override
            public void Click_Cancle() {

            }

        }, ((TextView) v).getText().toString());
        dlg.show(getFragmentManager(), null);
    }

    // The picker starts at the field's last coordinates, or at 0,0 when there are none. name_meta
    // identifies the field, so the result is routed back to it.
    private void goMap(ObjOrderFormItem obj) {
        if (HLatLng.get(obj.GetName()) != null) {
            startActivityForResult(new Intent(context, Act_Map.class).putExtra("lat", HLatLng.get(obj.GetName()).latitude).putExtra("lng", HLatLng.get(obj.GetName()).longitude).putExtra("name_meta", obj.GetName()), REQUEST_CODE_GO_MAP);
        } else {
            startActivityForResult(new Intent(context, Act_Map.class).putExtra("lat", 0.0).putExtra("lng", 0.0).putExtra("name_meta", obj.GetName()), REQUEST_CODE_GO_MAP);
        }
    }

    public void ViewDatePicker(TextView v) {
        ObjOrderFormItem obj = (ObjOrderFormItem) v.getTag();

        // Both the picker and its range limiter use the Jalali calendar.
        DatePickerDialog.Type dialogType = DatePickerDialog.Type.JALALI;

        Calendar calendar = JalaliCalendar.getInstance();
        // The initial date is the current moment moved one step forward on the AM_PM field. The
        // limiter below uses the same step.
        calendar.add(Calendar.AM_PM, 1);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(dialogType, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog is registered before it is shown, so onDateSet can map it back to this row.
        object_date.put(datePickerDialog, v);
        datePickerDialog.setTitle(obj.GetTitle());
        datePickerDialog.setThemeDark(false);
        datePickerDialog.vibrate(false);
        datePickerDialog.dismissOnPause(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
        datePickerDialog.setFont(TF);
        datePickerDialog.setAccentColor(ColorDateTime);
        datePickerDialog.setDateRangeLimiter(new DateRangeLimiter() {
            @Override
            public Calendar getStartDate() {
                return JalaliCalendar.getInstance();
            }

            @Override
            public Calendar getEndDate() {
                // Dates are limited to one year ahead of now.
                Calendar calendar = JalaliCalendar.getInstance();
                calendar.add(Calendar.YEAR, 1);
                return calendar;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public boolean isOutOfRange(int year, int month, int day) {
                // Only year, month and day are replaced, so the candidate keeps the current time
                // of day. If that step is twelve hours, at 10:00 today's candidate (10:00) is not
                // after 22:00 today and is blocked, while tomorrow at 10:00 is allowed.
                Calendar calendar = JalaliCalendar.getInstance();
                calendar.set(year, month, day);

                Calendar limit = JalaliCalendar.getInstance();
                limit.add(Calendar.AM_PM, 1);

                // only days after the next half day can be picked
                return calendar.getTimeInMillis() <= limit.getTimeInMillis();
            }

            @Override
            public Calendar setToNearestDate(Calendar calendar) {
                // Any out-of-range date is moved back to the current moment.
                return JalaliCalendar.getInstance();
            }
        });

        datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    public void ViewTimePicker(TextView v) {
        ObjOrderFormItem obj = (ObjOrderFormItem) v.getTag();

        TimePickerDialog.Type dialogType = TimePickerDialog.Type.JALALI;
        Calendar calendar = Calendar.getInstance();
        // The dialog opens at the current hour and minute and is registered in object_time before
        // it is shown.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(dialogType, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        object_time.put(timePickerDialog, v);
        timePickerDialog.setFont(TF);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.vibrate(false);
        timePickerDialog.dismissOnPause(false);
        timePickerDialog.enableSeconds(false);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
        timePickerDialog.setAccentColor(ColorDateTime);
        timePickerDialog.setTitle(obj.GetTitle());

        timePickerDialog.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        TextView edt = object_date.get(view);
        ObjOrderFormItem obj = (ObjOrderFormItem) edt.getTag();
        // The picker's month is zero-based, hence the +1. Parts are not zero-padded: monthOfYear 0
        // and day 5 end in "/1/5".
        String selected_date = String.format("%d/%d/%d", year, (monthOfYear + 1), dayOfMonth);
        edt.setText(selected_date);
        Obj_Shiping.Remove(obj.GetName());
        Obj_Shiping.Put(obj.GetName(), selected_date);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        TextView edt = object_time.get(view);
        ObjOrderFormItem obj = (ObjOrderFormItem) edt.getTag();
        // Seconds are ignored and nothing is zero-padded, so 9 hours and 5 minutes are stored and
        // shown as "9:5".
        String selected_time = String.format("%d:%d", hourOfDay, minute);
        edt.setText(selected_time);
        Obj_Shiping.Remove(obj.GetName());
        Obj_Shiping.Put(obj.GetName(), selected_time);
    }
}
