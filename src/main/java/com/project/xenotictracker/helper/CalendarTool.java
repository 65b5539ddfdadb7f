package com.project.xenotictracker.helper;

import com.project.xenotictracker.helper.date.PersianCalendar;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Tells a Gregorian date (month counted from 1) in the Persian (Jalali) calendar.
 */
public class CalendarTool {

    private final PersianCalendar calendar;

    public CalendarTool(int year, int month, int day) {
        calendar = new PersianCalendar(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
    }

    /**
     * The Persian date as yyyy/MM/dd.
     */
    public String getIranianDate() {
        return String.format(Locale.US, "%04d/%02d/%02d",
                calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());
    }
}
