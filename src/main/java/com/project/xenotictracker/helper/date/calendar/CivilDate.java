package com.project.xenotictracker.helper.date.calendar;

/**
 * A date in the Gregorian calendar; the month is counted from 1.
 */
public class CivilDate {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    CivilDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
