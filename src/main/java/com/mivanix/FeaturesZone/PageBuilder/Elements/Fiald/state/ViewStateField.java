/*
 * Shows a state picker and a free-text city field from layout_defualt_state, wired to an
 * onClickListener that receives the form item and the chosen value. Tapping the state text opens a
 * dialog of states read from the local database; a pick shows the state's name but reports its id.
 * Typing in the city field reports the full text on every change. The constructor applies the form
 * items' titles, defaults and required markers after attaching the listeners, so defaults are
 * reported through the same callbacks as user input.
 */
package com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.UserAccount.Views.Dlg_Fragment_State;
import com.mivanix.aftab8.R;

import java.util.List;

public class ViewStateField extends LinearLayout implements IStateView {

    /**
     * Either item may be null; the refresh methods then leave that half of the view unconfigured.
     */
    private final ObjOrderFormItem objState;
    private final ObjOrderFormItem objCity;
    public onClickListener onClickListener;
    Typeface TF;
    TextView titleState, valueState, reqState;
    TextView titleCity, reqCity;
    EditText edtCity;
    private Activity activity;

    public ViewStateField(Activity activity,
                          ObjOrderFormItem objState,
                          ObjOrderFormItem city,
                          onClickListener onClickListener) {
        super(activity);
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.objState = objState;
        this.objCity = city;


        LayoutInflater inflater =
                (LayoutInflater) activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_defualt_state, this, true);
        findView();
        // Listener runs before refCityView so that the city watcher sees the default text set
        // there and reports it.
        Listener();
        refStateView();
        refCityView();
    }

    @Override
    public View getView() {
        // Returns the topmost view of the current hierarchy; before this layout is attached to a
        // parent, that is the layout itself.
        return this.getRootView();
    }

    @Override
    public void SetDefaultState(String value) {
        // Takes a display string, not an id, and reports that same string, unlike the dialog,
        // which reports an id.
        valueState.setText(value);
        onClickListener.onSelectedState(objState, value);
    }

    @Override
    public void SetDefaultCity(String value) {
        // The watcher on edtCity also fires here, so the listener receives this value twice.
        edtCity.setText(value);
        onClickListener.onSelectedCity(objCity, value);
    }

    private void Listener() {
        valueState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dlg_State(objState, v);
            }
        });
        edtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onClickListener.onSelectedCity(objCity, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void findView() {
        TF = Pref.GetFontApp(activity);
        titleState = (TextView) findViewById(R.id.title_state);
        valueState = (TextView) findViewById(R.id.txt_value_state);
        reqState = (TextView) findViewById(R.id.txtreq_state);

        titleCity = (TextView) findViewById(R.id.title_city);
        edtCity = (EditText) findViewById(R.id.etd_value_city);
        reqCity = (TextView) findViewById(R.id.txtreq_city);

        titleState.setTypeface(TF, Typeface.BOLD);
        titleCity.setTypeface(TF, Typeface.BOLD);
        valueState.setTypeface(TF);
        reqState.setTypeface(TF);
        edtCity.setTypeface(TF);
        reqCity.setTypeface(TF);


    }

    private void refStateView() {
        if (objState != null) {
            titleState.setText(objState.GetTitle());
            // A non-empty default is treated as a state id and resolved to its name for display.
            if (!(objState.GetDefault().equals(""))) {
                valueState.setText(getTitleState(objState.GetDefault()));
            }
            if (objState.GetRequired().equals("1")) {
                reqState.setText("*");
                reqState.setTextColor(Color.RED);
                reqState.setTextSize(20);
            } else {
                reqState.setText
                        (String.
                                format
                                        ("(%s)",
                                                activity.getResources().getString(R.string.optional)));
                reqState.setTextColor(titleState.getTextColors());

            }
            // Reports the raw default id, even when it is empty, so the listener starts out with
            // the form's initial value.
            onClickListener.onSelectedState(objState, objState.GetDefault());

        }
    }

    private void refCityView() {
        if (objCity != null) {
            titleCity.setText(objCity.GetTitle());
            if (!(objCity.GetDefault().equals(""))) {
                edtCity.setText(objCity.GetDefault());
            }
            // As with the state field, only the exact string "1" shows the red asterisk; anything
            // else shows the optional label.
            if (objCity.GetRequired().equals("1")) {
                reqCity.setText("*");
                reqCity.setTextColor(Color.RED);
                reqCity.setTextSize(20);
            } else {
                reqCity.setText(String.format("(%s)", activity.getResources().getString(R.string.optional)));
                reqCity.setTextColor(titleCity.getTextColors());
            }
        }
    }

    private void Dlg_State(ObjOrderFormItem objectForm, final View v) {
        // States are reread from the database on every tap rather than cached.
        SQLsource_State sql = new SQLsource_State(activity);
        sql.open();
        List<State> _states = sql.GetState2("");
        sql.close();

        Dlg_Fragment_State dlg = new Dlg_Fragment_State(activity, objectForm.GetTitle(),
                activity.getResources().getString(R.string.select),
                activity.getResources().getString(com.pushpole.sdk.R.string.cancel),
                _states, new Dlg_Fragment_State.ondo() {
            @Override
            public void Click_Ok(State obj) {
                ((TextView) v).setText(obj.Get_Name());
                // The view shows the name while the listener receives the id, so for a state with
                // id "7" the text changes to its name and "7" is reported.
                onClickListener.onSelectedState(objState, obj.Get_Id());

            }

            @Override
            public void Click_Cancle() {

            }
        }, ((TextView) v).getText().toString());
        dlg.show(activity.getFragmentManager(), null);
    }

    /**
     * Looks up a state name by id through a LIKE filter and takes the first row, so for key 5 the
     * filter is id like '5'; when nothing matches, it returns the fixed placeholder text below
     * instead of the id.
     */
    private String getTitleState(String key) {
        SQLsource_State sql = new SQLsource_State(activity);
        sql.open();
        // quotes are doubled so the key stays inside the SQL literal
        List<State> _states = sql.GetState2("id like '" + key.replace("'", "''") + "'");
        sql.close();
        if (!_states.isEmpty()) {
            return _states.get(0).Get_Name();
        } else {
            return "انتخاب کنید";
        }
    }

    public interface onClickListener {
        void onSelectedState(ObjOrderFormItem objectForm, String value);

        void onSelectedCity(ObjOrderFormItem objectForm, String value);
    }


}
