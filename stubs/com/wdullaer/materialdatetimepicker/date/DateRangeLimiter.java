// Stand-in for the Jalali fork of com.wdullaer.materialdatetimepicker (no registry serves it):
// only what the app calls.
package com.wdullaer.materialdatetimepicker.date;

import android.os.Parcelable;

import java.util.Calendar;

public interface DateRangeLimiter extends Parcelable {
    Calendar getStartDate();

    Calendar getEndDate();

    boolean isOutOfRange(int year, int month, int day);

    Calendar setToNearestDate(Calendar day);
}
