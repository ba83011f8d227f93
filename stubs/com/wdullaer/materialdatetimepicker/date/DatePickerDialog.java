// Stand-in for the Jalali fork of com.wdullaer.materialdatetimepicker (no registry serves it):
// only what the app calls. Year, month and day pickers seeded with the given date; OK hands the
// choice to the listener unless the range limiter calls it out of range or it is after the
// limiter's end date. The looks are not drawn.
package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;
    private int year, month, day;
    private String title;
    private DateRangeLimiter limiter;

    public static DatePickerDialog newInstance(Type type, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    private static NumberPicker picker(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        row.addView(picker);
        return picker;
    }

    private static int dayOf(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        // Months 7 to 12 all allow day 30, even the twelfth month in a 29-day year; the library's
        // picker offers only the days each Jalali month really has.
        NumberPicker y = picker(row, year - 50, year + 50, year), m = picker(row, 1, 12, month + 1), d = picker(row, 1, month < 6 ? 31 : 30, day);
        m.setOnValueChangedListener((picker, old, now) -> d.setMaxValue(now <= 6 ? 31 : 30));
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (limiter == null || !limiter.isOutOfRange(y.getValue(), m.getValue() - 1, d.getValue())
                            && y.getValue() * 10000 + m.getValue() * 100 + d.getValue() <= dayOf(limiter.getEndDate()))
                        listener.onDateSet(this, y.getValue(), m.getValue() - 1, d.getValue());
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDateRangeLimiter(DateRangeLimiter limiter) {
        this.limiter = limiter;
    }

    public void setThemeDark(boolean dark) {
    }

    /**
     * Ignored; the library vibrates on touch unless told not to.
     */
    public void vibrate(boolean vibrate) {
    }

    /**
     * Ignored; the library's dialog closes on pause when this is true.
     */
    public void dismissOnPause(boolean dismiss) {
    }

    public void showYearPickerFirst(boolean yearFirst) {
    }

    public void setVersion(Version version) {
    }

    public void setFont(Typeface font) {
    }

    public void setAccentColor(int color) {
    }

    public enum Type {JALALI}

    public enum Version {VERSION_1}

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
