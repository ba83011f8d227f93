/*
 * Builds a multi-choice dialog over a list of strings. The constructor turns the comma-separated
 * current text into one checked flag per item, and ticking a row updates that flag in place. OK
 * hands Click_Ok the checked items in list order, and Cancel calls Click_Cancle.
 */
package com.mivanix.FeaturesZone.UserAccount.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks any of the items; those named in the current comma-separated text start checked.
 */
public class Dlg_Fragment_ChackBox extends DialogFragment {
    private final Activity activity;
    private final String title, okText, cancelText;
    private final List<String> items;
    private final ondo callBack;
    /**
     * Each flag matches the item at the same index. The array is passed to the builder and also
     * updated by the click listener, so it always holds the latest ticks.
     */
    private final boolean[] checked;

    public Dlg_Fragment_ChackBox(Activity activity, String title, String okText, String cancelText,
                                 List<String> items, ondo callBack, String current) {
        this.activity = activity;
        this.title = title;
        this.okText = okText;
        this.cancelText = cancelText;
        this.items = items;
        this.callBack = callBack;
        // The split does not trim. With items [red, green, blue] and current "red,blue" the flags
        // are [true, false, true], but "red, blue" leaves blue unchecked because " blue" does not
        // match. An empty current gives [""], which matches only an empty item.
        List<String> currentItems = Arrays.asList(current.split(","));
        checked = new boolean[items.size()];
        for (int i = 0; i < checked.length; i++) checked[i] = currentItems.contains(items.get(i));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMultiChoiceItems(items.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(okText, (dialog, which) -> {
                    List<String> selected = new ArrayList<>();
                    // Selected items follow list order, not the order they were ticked.
                    for (int i = 0; i < checked.length; i++) if (checked[i]) selected.add(items.get(i));
                    callBack.Click_Ok(selected);
                })
                .setNegativeButton(cancelText, (dialog, which) -> callBack.Click_Cancle())
                .create();
    }

    public interface ondo {
        void Click_Ok(List<String> Selecteditem);

        void Click_Cancle();
    }
}
