/*
 * Sets an ICU Persian calendar in GMT to the given day and reads the same instant back in an ICU
 * Gregorian calendar in GMT, so no time-zone shift can move the day.
 */
package com.project.xenotictracker.helper.date.calendar;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

/**
 * Converts a Persian (Jalali) date to the Gregorian date of the same day.
 */
public final class DateConverter {

    private DateConverter() {
    }

    public static CivilDate persianToCivil(PersianDate persian) {
        Calendar calendar = Calendar.getInstance(TimeZone.GMT_ZONE, new ULocale("fa_IR@calendar=persian"));
        // Clearing zeroes the time fields, so the instant is midnight of that day rather than the
        // current time.
        calendar.clear();
        calendar.set(persian.year, persian.month - 1, persian.day);
        GregorianCalendar civil = new GregorianCalendar(TimeZone.GMT_ZONE);
        civil.setTimeInMillis(calendar.getTimeInMillis());
        return new CivilDate(civil.get(Calendar.YEAR), civil.get(Calendar.MONTH) + 1, civil.get(Calendar.DAY_OF_MONTH));
    }
}
