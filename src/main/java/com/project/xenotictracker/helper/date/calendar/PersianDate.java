package com.project.xenotictracker.helper.date.calendar;

/**
 * A date in the Persian (Jalali) calendar; the month is counted from 1.
 */
public class PersianDate {

    final int year;
    final int month;
    final int day;

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
