// Stand-in for the Jalali fork of com.wdullaer.materialdatetimepicker (no registry serves it):
// only what the app calls. A Calendar whose YEAR, MONTH and DAY_OF_MONTH are Jalali; the other
// fields are the Gregorian calendar's. Leap years follow the 33-year rule.
package com.wdullaer.materialdatetimepicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class JalaliCalendar extends Calendar {
    private static final long DAY = 86400000L;
    private final GregorianCalendar g = new GregorianCalendar();

    public static Calendar getInstance() {
        Calendar calendar = new JalaliCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar;
    }

    // Days from 1970-01-01 to 1 Farvardin of the year (1 Farvardin 1403 is 2024-03-20).
    private static long start(long year) {
        return 365 * year + (8 * year + 21) / 33 - 492633;
    }

    @Override
    protected void computeFields() {
        g.setTimeInMillis(time);
        for (int f = 0; f < FIELD_COUNT; f++) {
            fields[f] = g.get(f);
            isSet[f] = true;
        }
        long local = time + fields[ZONE_OFFSET] + fields[DST_OFFSET], day = (local < 0 ? local - DAY + 1 : local) / DAY;
        long year = 33 * (day + 492633) / 12053;
        while (start(year + 1) <= day) year++;
        while (start(year) > day) year--;
        int doy = (int) (day - start(year));
        fields[YEAR] = (int) year;
        // Six months of 31 days, five of 30, then Esfand.
        fields[MONTH] = doy < 186 ? doy / 31 : 6 + (doy - 186) / 30;
        fields[DAY_OF_MONTH] = (doy < 186 ? doy % 31 : (doy - 186) % 30) + 1;
    }

    @Override
    protected void computeTime() {
        int month = internalGet(MONTH);
        long day = start(internalGet(YEAR) + month / 12) + (month % 12 < 6 ? month % 12 * 31 : 186 + (month % 12 - 6) * 30)
                + internalGet(DAY_OF_MONTH) - 1;
        g.clear();
        g.set(1970, JANUARY, 1 + (int) day, internalGet(HOUR_OF_DAY), internalGet(MINUTE), internalGet(SECOND));
        g.set(MILLISECOND, internalGet(MILLISECOND));
        time = g.getTimeInMillis();
    }

    @Override
    public void add(int field, int amount) {
        if (field == YEAR || field == MONTH) {
            int m = get(YEAR) * 12 + get(MONTH) + (field == YEAR ? 12 * amount : amount), year = m / 12;
            int length = m % 12 < 6 ? 31 : m % 12 < 11 || start(year + 1) - start(year) == 366 ? 30 : 29;
            set(year, m % 12, Math.min(get(DAY_OF_MONTH), length));
        } else {
            g.setTimeInMillis(getTimeInMillis());
            g.add(field, amount);
            setTimeInMillis(g.getTimeInMillis());
        }
    }

    @Override
    public void roll(int field, boolean up) {
        // Unlike the roll contract of java.util.Calendar, this carries into larger fields because
        // it goes through add: rolling MONTH up from the twelfth month also moves YEAR on by one.
        add(field, up ? 1 : -1);
    }

    @Override
    public int getMinimum(int field) {
        return g.getMinimum(field);
    }

    @Override
    public int getMaximum(int field) {
        return g.getMaximum(field);
    }

    @Override
    public int getGreatestMinimum(int field) {
        return g.getGreatestMinimum(field);
    }

    @Override
    public int getLeastMaximum(int field) {
        return g.getLeastMaximum(field);
    }
}
