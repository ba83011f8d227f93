/*
 * Builds a single-choice dialog over a list of strings, with the entry equal to the current text
 * preselected. Clicking a row stores its index. OK passes the chosen string to Click_Ok, and
 * Cancel calls Click_Cancle.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.List;

/**
 * Picks one of the items; the one equal to the current text starts checked.
 */
public class Dlg_Fragment_RadioButton extends DialogFragment {
    private final Activity activity;
    private final String title, okText, cancelText;
    private final List<String> items;
    private final ondo callBack;
    /**
     * indexOf gives -1 when current is absent, and the dialog then starts with no row selected.
     * With duplicates, the first equal entry wins.
     */
    private int checked;

    public Dlg_Fragment_RadioButton(Activity activity, String title, String okText, String cancelText,
                                    List<String> items, ondo callBack, String current) {
        this.activity = activity;
        this.title = title;
        this.okText = okText;
        this.cancelText = cancelText;
        this.items = items;
        this.callBack = callBack;
        checked = items.indexOf(current);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), checked, (dialog, which) -> checked = which)
                .setPositiveButton(okText, (dialog, which) -> callBack.Click_Ok(checked >= 0 ? items.get(checked) : ""))
                .setNegativeButton(cancelText, (dialog, which) -> callBack.Click_Cancle())
                .create();
    }

    public interface ondo {
        void Click_Ok(String Selecteditem);

        void Click_Cancle();
    }
}
