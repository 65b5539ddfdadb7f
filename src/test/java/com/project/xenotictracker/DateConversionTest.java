/*
 * Checks Persian-Gregorian date conversion in both directions against the known pairs, through
 * three entry points: PersianCalendar built from epoch milliseconds, CalendarTool built from a
 * Gregorian date and formatting a zero-padded Iranian date, and DateConverter.persianToCivil.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;

import com.project.xenotictracker.helper.CalendarTool;
import com.project.xenotictracker.helper.date.PersianCalendar;
import com.project.xenotictracker.helper.date.calendar.CivilDate;
import com.project.xenotictracker.helper.date.calendar.DateConverter;
import com.project.xenotictracker.helper.date.calendar.PersianDate;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Known pairs: Nowruz 1403 fell on 20 March 2024 and Nowruz 1404 on 21 March 2025; 22 Bahman 1357
 * was 11 February 1979.
 */
@RunWith(AppTestRunner.class)
public class DateConversionTest {

    @Test
    public void gregorianToPersian() {
        // GregorianCalendar months count from zero, so 2 is March; noon keeps the instant far from
        // midnight, so a time-zone offset of a few hours cannot move it to another day.
        PersianCalendar nowruz = new PersianCalendar(new GregorianCalendar(2025, 2, 21, 12, 0).getTimeInMillis());
        assertEquals(1404, nowruz.getPersianYear());
        assertEquals(1, nowruz.getPersianMonth());
        assertEquals(1, nowruz.getPersianDay());
        PersianCalendar bahman = new PersianCalendar(new GregorianCalendar(1979, 1, 11, 12, 0).getTimeInMillis());
        assertEquals("1357/11/22", bahman.getPersianYear() + "/" + bahman.getPersianMonth() + "/" + bahman.getPersianDay());
        // CalendarTool takes a one-based month, unlike GregorianCalendar above, and pads month and
        // day to two digits.
        assertEquals("1403/01/01", new CalendarTool(2024, 3, 20).getIranianDate());
        // The day before Nowruz checks the year boundary: 19 March 2024 is the 29th of month 12 of
        // 1402.
        assertEquals("1402/12/29", new CalendarTool(2024, 3, 19).getIranianDate());
    }

    @Test
    public void persianToGregorian() {
        CivilDate nowruz = DateConverter.persianToCivil(new PersianDate(1404, 1, 1));
        assertEquals("2025-3-21", nowruz.getYear() + "-" + nowruz.getMonth() + "-" + nowruz.getDayOfMonth());
        CivilDate bahman = DateConverter.persianToCivil(new PersianDate(1357, 11, 22));
        assertEquals("1979-2-11", bahman.getYear() + "-" + bahman.getMonth() + "-" + bahman.getDayOfMonth());
    }
}
