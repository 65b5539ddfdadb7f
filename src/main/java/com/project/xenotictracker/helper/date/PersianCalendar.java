package com.project.xenotictracker.helper.date;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also tells its date in the Persian (Jalali) calendar, in this
 * calendar's time zone. Months and days are counted from 1.
 */
public class PersianCalendar extends GregorianCalendar {

    public PersianCalendar(long millis) {
        setTimeInMillis(millis);
    }

    private Calendar persian() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZone().getID()),
                new ULocale("fa_IR@calendar=persian"));
        calendar.setTimeInMillis(getTimeInMillis());
        return calendar;
    }

    public int getPersianYear() {
        return persian().get(Calendar.YEAR);
    }

    public int getPersianMonth() {
        return persian().get(Calendar.MONTH) + 1;
    }

    public int getPersianDay() {
        return persian().get(Calendar.DAY_OF_MONTH);
    }
}
