// Stand-in for the Jalali fork of com.wdullaer.materialdatetimepicker (no registry serves it):
// only what the app calls. Hour (0-23) and minute pickers seeded with the given time; OK hands
// the choice to the listener (seconds 0). The looks are not drawn.
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener listener;
    private int hour, minute;
    private String title;

    /**
     * is24HourMode is ignored: the hour picker always runs 0 to 23, where the library shows an
     * AM/PM choice when it is false.
     */
    public static TimePickerDialog newInstance(Type type, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    private static NumberPicker picker(LinearLayout row, int max, int value) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setMaxValue(max);
        picker.setValue(value);
        row.addView(picker);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        NumberPicker h = picker(row, 23, hour), m = picker(row, 59, minute);
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onTimeSet(this, h.getValue(), m.getValue(), 0))
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFont(Typeface font) {
    }

    public void setThemeDark(boolean dark) {
    }

    public void vibrate(boolean vibrate) {
    }

    public void dismissOnPause(boolean dismiss) {
    }

    /**
     * Ignored; the library adds a seconds picker when this is true.
     */
    public void enableSeconds(boolean enable) {
    }

    public void setVersion(Version version) {
    }

    public void setAccentColor(int color) {
    }

    public enum Type {JALALI}

    public enum Version {VERSION_1}

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }
}
