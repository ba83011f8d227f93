/*
 * Renders a pair of labelled first-name and last-name inputs from the lay_info_family layout and
 * reports every text change to an onChangedEditText listener, together with the form item that
 * describes that field. Form items arrive through setObjFirstName and setObjLastName, which fill
 * in the title, an optional default text and the required marker, then push the current text to
 * the listener. The constructor also parses stored login data from preferences into obj_user, and
 * falls back to an empty user when that JSON cannot be parsed. The listener must be non-null,
 * since every watcher, refresh and default setter calls it directly.
 */
package com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_RegisterUser;
import com.mivanix.aftab8.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFamilyField extends LinearLayout {
    Context context;
    public onChangedEditText onChangedEditText;
    Typeface TF;
    TextView titleFieldName, reqFieldName;
    EditText edtFieldName;
    TextView titleFieldFamily, reqFieldFamily;
    EditText edtFieldFamily;
    /**
     * Form item for each field, null until its setter runs; it is passed as-is to the listener, so
     * keystrokes typed before the setter runs report a null item.
     */
    private ObjOrderFormItem objFirstName = null;
    private ObjOrderFormItem objLastName = null;

    Obj_RegisterUser obj_user = null;

    public ViewFamilyField(Context context, onChangedEditText onChangedEditText) {
        super(context);
        this.onChangedEditText = onChangedEditText;
        this.context = context;
        Pref pref = new Pref(context);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the root and attaches the children, so findView can look them
        // up directly on this layout.
        mInflater.inflate(R.layout.lay_info_family, this, true);
        try {
            // Stored JSON that cannot be parsed falls through to the catch, which uses an empty
            // user object instead.
            this.obj_user = new Obj_RegisterUser(new JSONObject(pref.GetValue("pref_infologin2", "")));
        } catch (JSONException e) {
            e.printStackTrace();
            this.obj_user = new Obj_RegisterUser();
        }
        // findView must run before Listener, because the watchers are attached to the EditText
        // fields that it looks up.
        findView();
        Listener();
    }

    private void Listener() {

        edtFieldFamily.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including programmatic setText calls, and forwards the
                // whole current text rather than only the changed span.
                onChangedEditText.onChangedLastName(s.toString(), objLastName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtFieldName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onChangedEditText.onChangedFirstName(s.toString(), objFirstName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void findView() {
        TF = Pref.GetFontApp(context);
        titleFieldName = (TextView) findViewById(R.id.title_firstName);
        reqFieldName = (TextView) findViewById(R.id.txtreq_firstName);
        edtFieldName = (EditText) findViewById(R.id.edt_firstName);
        titleFieldFamily = (TextView) findViewById(R.id.title_lastName);
        reqFieldFamily = (TextView) findViewById(R.id.txtreq_lastName);
        edtFieldFamily = (EditText) findViewById(R.id.edt_lastName);

        titleFieldName.setTypeface(TF, Typeface.BOLD);
        reqFieldName.setTypeface(TF);
        edtFieldName.setTypeface(TF);
        titleFieldFamily.setTypeface(TF, Typeface.BOLD);
        reqFieldFamily.setTypeface(TF);
        edtFieldFamily.setTypeface(TF);

    }

    public void setObjFirstName(ObjOrderFormItem objFirstName) {
        this.objFirstName = objFirstName;
        refreshFieldName();
    }

    /**
     * Reports whether a first-name form item has been set, not whether the user has typed
     * anything.
     */
    public boolean isEmptyFirstName() {
        return objFirstName == null;
    }

    public boolean isEmptyLastName() {
        return objLastName == null;
    }

    /**
     * Requires objFirstName to be non-null; it is called only from setObjFirstName, right after
     * the assignment.
     */
    private void refreshFieldName() {
        titleFieldName.setText
                (objFirstName.GetTitle());
        // Blank or whitespace-only defaults leave the existing text untouched; the last-name
        // refresh compares without trimming, so there a default made only of spaces is applied.
        if (!(objFirstName.GetDefault().trim().equals(""))) {
            edtFieldName.setText(objFirstName.GetDefault());
        }

        // Only the exact string "1" marks the field as required; any other value, for example "0"
        // or "true", shows the localised optional label in the title's colour.
        if (objFirstName.GetRequired().equals("1")) {
            reqFieldName.setText("*");
            reqFieldName.setTextColor(Color.RED);
            reqFieldName.setTextSize(20);
        } else {
            reqFieldName.setText(String.format("(%s)", context.getResources().getString(R.string.optional)));
            reqFieldName.setTextColor(titleFieldName.getTextColors());
        }
        // Reports the current text explicitly, so the listener hears the value even when no
        // default was set and setText never ran.
        onChangedEditText.onChangedFirstName(edtFieldName.getText().toString(), objFirstName);
    }

    private void refreshLastName() {
        titleFieldFamily.setText
                (objLastName.GetTitle());
        if (!(objLastName.GetDefault().equals(""))) {
            edtFieldFamily.setText(objLastName.GetDefault());
        }
        if (objLastName.GetRequired().equals("1")) {
            reqFieldFamily.setText("*");
            reqFieldFamily.setTextColor(Color.RED);
            reqFieldFamily.setTextSize(20);
        } else {
            reqFieldFamily.setText(String.format("(%s)", context.getResources().getString(R.string.optional)));
            reqFieldFamily.setTextColor(titleFieldFamily.getTextColors());
        }

        onChangedEditText.onChangedLastName(edtFieldFamily.getText().toString(), objLastName);
    }

    public void setObjLastName(ObjOrderFormItem objLastName) {
        this.objLastName = objLastName;
        refreshLastName();
    }

    /**
     * Sets the text and reports it; the watcher also fires on setText, so the listener may receive
     * the same value twice.
     */
    public void setDefaultFirstName(String value) {
        edtFieldName.setText(value);
        onChangedEditText.onChangedFirstName(value, objFirstName);
    }

    public void setDefaultLastName(String value) {
        edtFieldFamily.setText(value);
        onChangedEditText.onChangedLastName(value, objLastName);
    }

    /**
     * Callback that receives each field's full text plus its form item, which is null until the
     * matching setter has run.
     */
    public interface onChangedEditText {
        void onChangedFirstName(String value, ObjOrderFormItem objOrderFormItem);

        void onChangedLastName(String value, ObjOrderFormItem objOrderFormItem);
    }
}
