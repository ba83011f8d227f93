/*
 * Shows a state picker and a city picker from layout_tapin_state; states come from the local
 * database, while cities for the chosen state are fetched over the network and parsed into a
 * selection dialog. The chosen state's id is kept in idState, which only the state dialog sets,
 * and a city tap with no id shows a toast instead of fetching. Both pickers show names but report
 * ids through onClickListener. A progress view runs from the start of a city request until it
 * either succeeds or fails.
 */
package com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.API.FetchData;
import com.mivanix.API.LinkMaker;
import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.CustomViewes.ToastAlert;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.UserAccount.Views.Dlg_Fragment_State;
import com.mivanix.aftab8.R;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewStateTapinField extends LinearLayout implements IStateView {

    private final ObjOrderFormItem objState;
    private final ObjOrderFormItem objCity;
    public onClickListener onClickListener;
    Typeface TF;
    TextView titleState, valueState, reqState;
    TextView titleCity, valueCity, reqCity;
    ProgressView progressView;
    private Activity activity;
    /**
     * Stays empty until a state is picked in the dialog; SetDefaultState and the form default do
     * not set it, so city fetching stays blocked until then.
     */
    private String idState = "";

    public ViewStateTapinField(Activity activity,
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

        inflater.inflate(R.layout.layout_tapin_state, this, true);
        findView();
        Listener();
        refStateView();
        refCityView();
    }

    @Override
    public View getView() {
        return this.getRootView();
    }

    @Override
    public void SetDefaultState(String value) {
        // Shows and reports the given string as-is and leaves idState unchanged.
        valueState.setText(value);
        onClickListener.onSelectedState(objState, value);
    }

    @Override
    public void SetDefaultCity(String value) {
        // Sets the display text directly; no watcher is attached to this TextView, so the listener
        // is called once.
        valueCity.setText(value);
        onClickListener.onSelectedCity(objCity, value);
    }

    private void Listener() {
        valueState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dlg_State(objState, v);
            }
        });

        valueCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no picked state id, a short toast built from the state field's title is
                // shown and no request is made.
                if (idState.equals("")) {
                    ToastAlert.makeText
                            (activity,
                                    String.format("%s %s", objState.GetTitle(), "راانتخاب کنید."),
                                    Toast.LENGTH_SHORT)
                            .show();
                } else {
                    progressView.start();
                    FetchData fetchData = new FetchData(activity);
                    fetchData.setCallBack(new FetchData.onComplete() {

                        @Override
                        public void onDone(String outPut) {
                            // Stops the spinner before parsing, so it halts even when the response
                            // cannot be read.
                            progressView.stop();
                            // the response maps city ids to city names
                            List<State> items = new ArrayList<>();
                            JSONObject jsonObject = null;
                            try {
                                // Only entries with string values become choices; for
                                // {"12":"A","13":"B"} this yields two items, with ids 12 and 13
                                // and names A and B. Output that cannot be parsed leaves the list
                                // empty.
                                jsonObject = new JSONObject(outPut);
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (jsonObject.get(key) instanceof String) {
                                        items.add(new State(key, jsonObject.getString(key)));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Opens even when nothing was parsed, in which case the dialog shows
                            // an empty list.
                            Dlg_City(objCity, items, v);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failure only stops the spinner; no message is shown and no dialog
                            // opens.
                            progressView.stop();
                        }
                    });
                    // The URL is built from the currently picked state id; the result arrives
                    // later in onDone or onError.
                    fetchData.excute(LinkMaker.Link_GET_CityByState(activity, idState));
                }
            }
        });
    }

    private void findView() {
        TF = Pref.GetFontApp(activity);
        titleState = (TextView) findViewById(R.id.title_state);
        valueState = (TextView) findViewById(R.id.txt_value_state);
        reqState = (TextView) findViewById(R.id.txtreq_state);

        titleCity = (TextView) findViewById(R.id.title_city);
        valueCity = (TextView) findViewById(R.id.txt_value_city);
        reqCity = (TextView) findViewById(R.id.txtreq_city);

        titleState.setTypeface(TF, Typeface.BOLD);
        titleCity.setTypeface(TF, Typeface.BOLD);
        valueState.setTypeface(TF);
        reqState.setTypeface(TF);
        valueCity.setTypeface(TF);
        reqCity.setTypeface(TF);

        progressView = (ProgressView) findViewById(R.id.progressbar);

    }

    private void refStateView() {
        if (objState != null) {
            titleState.setText(objState.GetTitle());
            // The default is shown as-is without an id lookup, and unlike the other state view, no
            // listener call is made here.
            if (!(objState.GetDefault().equals(""))) {
                valueState.setText(objState.GetDefault());
            }
            // Only the exact string "1" shows the red asterisk; any other value shows the optional
            // label in the title's colour.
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

        }
    }

    /**
     * Applies only the title, default text and required marker; there is no listener call, so a
     * default city is not reported until it is chosen or set.
     */
    private void refCityView() {
        if (objCity != null) {
            titleCity.setText(objCity.GetTitle());
            if (!(objCity.GetDefault().equals(""))) {
                valueCity.setText(objCity.GetDefault());
            }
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
        SQLsource_State sql = new SQLsource_State(activity);
        sql.open();
        // States are reread from the database on every tap.
        List<State> _states = sql.GetState2("");
        sql.close();

        Dlg_Fragment_State dlg = new Dlg_Fragment_State(activity, objectForm.GetTitle(),
                activity.getResources().getString(R.string.select),
                activity.getResources().getString(com.pushpole.sdk.R.string.cancel),
                _states, new Dlg_Fragment_State.ondo() {
            @Override
            public void Click_Ok(State obj) {
                ((TextView) v).setText(obj.Get_Name());
                // Reports the id first, then stores it so that the next city tap fetches this
                // state's cities.
                onClickListener.onSelectedState(objState, obj.Get_Id());
                idState = obj.Get_Id();
            }

            @Override
            public void Click_Cancle() {

            }
        }, ((TextView) v).getText().toString());
        dlg.show(activity.getFragmentManager(), null);
    }

    /**
     * Shows the fetched cities; a pick displays the name on the tapped view and reports the city
     * id.
     */
    private void Dlg_City(ObjOrderFormItem objectForm, final List<State> items, final View v) {

        Dlg_Fragment_State dlg = new Dlg_Fragment_State(activity, objectForm.GetTitle(),
                activity.getResources().getString(R.string.select),
                activity.getResources().getString(com.pushpole.sdk.R.string.cancel),
                items, new Dlg_Fragment_State.ondo() {
            @Override
            public void Click_Ok(State obj) {
                ((TextView) v).setText(obj.Get_Name());
                onClickListener.onSelectedCity(objCity, obj.Get_Id());

            }

            @Override
            public void Click_Cancle() {

            }
        }, ((TextView) v).getText().toString());
        dlg.show(activity.getFragmentManager(), null);
    }

    /**
     * Reported values are ids when they come from the dialogs, and the raw strings when they come
     * from the default setters.
     */
    public interface onClickListener {
        void onSelectedState(ObjOrderFormItem objectForm, String value);

        void onSelectedCity(ObjOrderFormItem objectForm, String value);
    }

}
