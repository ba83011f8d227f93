/*
 * Builds a single-choice dialog over State objects, labelled by Get_Name and preselecting the one
 * whose name equals the current text. OK hands the chosen State to Click_Ok, and Cancel calls
 * Click_Cancle.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.mivanix.AppSetting.DB.State;

import java.util.List;

/**
 * Picks one state (or city) by name; the one whose name is the current text starts checked.
 */
public class Dlg_Fragment_State extends DialogFragment {
    private Activity activity;
    private String title, okText, cancelText;
    private List<State> states;
    private ondo callBack;
    /**
     * -1 means no row is selected when no name matches.
     */
    private int checked = -1;

    public Dlg_Fragment_State(Activity activity, String title, String okText, String cancelText,
                              List<State> states, ondo callBack, String current) {
        this.activity = activity;
        this.title = title;
        this.okText = okText;
        this.cancelText = cancelText;
        this.states = states;
        this.callBack = callBack;
        // The loop does not stop at a match, so with duplicate names the last one is preselected.
        for (int i = 0; i < states.size(); i++)
            if (states.get(i).Get_Name().equals(current)) checked = i;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels are built in list order, so the dialog's which index points straight into states.
        String[] names = new String[states.size()];
        for (int i = 0; i < names.length; i++) names[i] = states.get(i).Get_Name();
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> checked = which)
                .setPositiveButton(okText, (dialog, which) -> {
                    // OK with nothing picked calls no callback at all, unlike Cancel.
                    if (checked >= 0) callBack.Click_Ok(states.get(checked));
                })
                .setNegativeButton(cancelText, (dialog, which) -> callBack.Click_Cancle())
                .create();
    }

    public interface ondo {
        void Click_Ok(State obj);

        void Click_Cancle();
    }
}
