// Stand-in for PersianMaterialDateTimePicker's utils.PersianCalendar (not served by any registry).
// A GregorianCalendar that also reads its moment in the Persian (Solar Hijri) calendar; the
// conversion is the platform's ICU Persian calendar, in this calendar's time zone.
// getPersianMonth() is 0-based (0 = Farvardin ... 11 = Esfand), like Calendar.MONTH and like the
// month DatePickerDialog.newInstance takes and OnDateSetListener reports: the app opens the picker
// with newInstance(l, getPersianYear(), getPersianMonth(), getPersianDay()) and adds 1 to the
// month it gets back. getPersianDay() is the day of the month, from 1.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    public int getPersianYear() {
        return persian().get(android.icu.util.Calendar.YEAR);
    }

    /** 0-based: 0 is Farvardin, 11 is Esfand. */
    public int getPersianMonth() {
        return persian().get(android.icu.util.Calendar.MONTH);
    }

    /** The day of the Persian month, from 1. */
    public int getPersianDay() {
        return persian().get(android.icu.util.Calendar.DAY_OF_MONTH);
    }

    private android.icu.util.Calendar persian() {
        android.icu.util.Calendar c = android.icu.util.Calendar.getInstance(
                android.icu.util.TimeZone.getTimeZone(getTimeZone().getID()),
                new android.icu.util.ULocale("fa_IR@calendar=persian"));
        c.setTimeInMillis(getTimeInMillis());
        return c;
    }
}
