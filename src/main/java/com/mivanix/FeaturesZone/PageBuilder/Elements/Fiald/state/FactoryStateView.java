/*
 * Builds the state-and-city picker for an order form, choosing between two IStateView
 * implementations depending on whether the F-Shiping-Tapin feature is valid, and forwards their
 * selection callbacks to a single onListenerSelected. The state list is read once from the local
 * states database when the factory is created, and is reused to turn ids into display names for
 * defaults. getView must be called before SetDefaultState or SetDefaultCity, because both delegate
 * to the view that getView stores.
 */
package com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state;

import android.app.Activity;

import com.mivanix.AppSetting.AppControl.FeatureValidation;
import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;

import java.util.List;

public class FactoryStateView {

    private final ObjOrderFormItem objState;
    private final ObjOrderFormItem objCity;
    private final onListenerSelected onListenerSelected;
    Activity activity;
    private IStateView iStateView;
    /**
     * Loaded once in the constructor; both default setters search this list.
     */
    private List<State> lst_states;

    public FactoryStateView(Activity activity,
                            ObjOrderFormItem objState,
                            ObjOrderFormItem objCity,
                            onListenerSelected onListenerSelected) {
        this.activity = activity;
        this.objState = objState;
        this.objCity = objCity;
        this.onListenerSelected = onListenerSelected;

        SQLsource_State sQLsource_State = new SQLsource_State(activity);
        sQLsource_State.open();
        lst_states = sQLsource_State.GetState2("");
        sQLsource_State.close();
    }

    /**
     * Each call builds a fresh view and replaces iStateView, so defaults set afterwards reach only
     * the latest view.
     */
    public IStateView getView() {
        if (FeatureValidation.isValid("F-Shiping-Tapin"))
            iStateView = new ViewStateTapinField(activity, objState, objCity, new ViewStateTapinField.onClickListener() {
                @Override
                public void onSelectedState(ObjOrderFormItem objectForm, String value) {
                    onListenerSelected.onSelectedState(objectForm, value);
                }

                @Override
                public void onSelectedCity(ObjOrderFormItem objectForm, String value) {
                    onListenerSelected.onSelectedCity(objectForm, value);
                }
            });
        else
            iStateView = new ViewStateField(activity, objState, objCity, new ViewStateField.onClickListener() {
                @Override
                public void onSelectedState(ObjOrderFormItem objectForm, String value) {
                    onListenerSelected.onSelectedState(objectForm, value);
                }

                @Override
                public void onSelectedCity(ObjOrderFormItem objectForm, String value) {
                    onListenerSelected.onSelectedCity(objectForm, value);
                }
            });

        return iStateView;
    }

    public void SetDefaultState(String value) {
        String nameState = value;
        // Scans the whole list without stopping, so with duplicate ids the last match wins; an
        // unmatched value, e.g. "99" when no row has that id, is passed on unchanged.
        for (State i : lst_states) {
            if (i.Get_Id().equals(value))
                nameState = i.Get_Name();
        }
        iStateView.SetDefaultState(nameState);
    }

    public void SetDefaultCity(String value) {
        String nameCity = value;
        // Resolves the value against the same state list loaded in the constructor, then hands the
        // resulting name to the current view.
        for (State i : lst_states) {
            if (i.Get_Id().equals(value))
                nameCity = i.Get_Name();
        }
        iStateView.SetDefaultCity(nameCity);
    }

    public interface onListenerSelected {

        void onSelectedState(ObjOrderFormItem objectForm, String value);

        void onSelectedCity(ObjOrderFormItem objectForm, String value);
    }
}
