/*
 * Loads one Typeface from an asset file on the first getInstance call and hands the same object to
 * every later caller. The static methods convert digits between ASCII and the Persian and
 * Arabic-Indic forms without touching the font.
 */
package com.project.xenotictracker.helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Persian text font, loaded once from the assets, and the digit conversions between ASCII
 * and Persian digits.
 */
public class FontHelper {

    private static final String PERSIAN_FONT = "fonts/iransans_mobile_fa_num.ttf";
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    private static FontHelper instance;
    private final Typeface persianTextTypeface;

    private FontHelper(Context context) {
        persianTextTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), PERSIAN_FONT);
    }

    /**
     * Synchronized so two threads arriving first still build one instance; once it exists, the
     * context argument is ignored.
     */
    public static synchronized FontHelper getInstance(Context context) {
        if (instance == null)
            instance = new FontHelper(context);
        return instance;
    }

    public Typeface getPersianTextTypeface() {
        return persianTextTypeface;
    }

    public static String toPersianNumber(String text) {
        return GeneralHelper.replaceToPersian(text);
    }

    /**
     * Persian and Arabic-Indic digits become ASCII digits; everything else stays.
     */
    public static String toEnglishNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // A char sits in at most one of the two strings, so max picks its index there or stays
            // -1; for example '۷' gives max(7, -1) = 7 and becomes '7'.
            int digit = Math.max(PERSIAN_DIGITS.indexOf(c), ARABIC_DIGITS.indexOf(c));
            builder.append(digit >= 0 ? (char) ('0' + digit) : c);
        }
        return builder.toString();
    }
}
