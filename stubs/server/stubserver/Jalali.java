// Part of the replacement of the Xenotic tracker server (test code): the Persian (Jalali) calendar
// the app's route play-back dates are written in, converted to and from real dates. java.time has
// no Jalali chronology, so this is the usual arithmetic (the 33-year-cycle break table, as in
// jalaali-js), written here.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Locale;

final class Jalali {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097,
            2192, 2262, 2324, 2394, 2456, 3178};

    private Jalali() {
    }

    /** {leap (0 = leap year), Gregorian year of Farvardin 1, day in March of Farvardin 1}. */
    private static int[] cal(int jy) {
        int gy = jy + 621, leapJ = -14, jp = BREAKS[0], jump = 0;
        if (jy < jp || jy >= BREAKS[BREAKS.length - 1]) throw new IllegalArgumentException("Jalali year out of range: " + jy);
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gy, march};
    }

    /** Jalali y/m/d (1-based month and day) to the Gregorian date. */
    static LocalDate toGregorian(int jy, int jm, int jd) {
        int[] r = cal(jy);
        long farvardin1 = LocalDate.of(r[1], 3, r[2]).toEpochDay();
        return LocalDate.ofEpochDay(farvardin1 + (jm - 1) * 31L - jm / 7 * (jm - 7) + jd - 1);
    }

    /** Gregorian date to Jalali {y, m, d}. */
    static int[] fromGregorian(LocalDate date) {
        int jy = date.getYear() - 621;
        int[] r = cal(jy);
        long k = date.toEpochDay() - LocalDate.of(r[1], 3, r[2]).toEpochDay();
        if (k >= 0) {
            if (k <= 185) return new int[]{jy, 1 + (int) (k / 31), (int) (k % 31) + 1};
            k -= 186;
        } else {
            jy--;
            k += 179;
            if (r[0] == 1) k++;
        }
        return new int[]{jy, 7 + (int) (k / 30), (int) (k % 30) + 1};
    }

    static String format(LocalDateTime t) {
        int[] j = fromGregorian(t.toLocalDate());
        return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", j[0], j[1], j[2], t.getHour(), t.getMinute(), t.getSecond());
    }

    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}) (?:(\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");

    /**
     * Jalali "y-m-d H:m:s" as the app sends it (no zero padding; the time empty when none was
     * picked). Returns null when the text is not such a date.
     */
    static LocalDateTime parse(String text) {
        if (text == null) return null;
        Matcher m = DATE_TIME.matcher(text);
        if (!m.matches()) return null;
        int y = Integer.parseInt(m.group(1)), mo = Integer.parseInt(m.group(2)), d = Integer.parseInt(m.group(3));
        boolean time = m.group(4) != null;
        int h = time ? Integer.parseInt(m.group(4)) : 0, mi = time ? Integer.parseInt(m.group(5)) : 0, s = time ? Integer.parseInt(m.group(6)) : 0;
        if (mo < 1 || mo > 12 || d < 1 || d > 31 || h > 23 || mi > 59 || s > 59) return null;
        try {
            return LocalDateTime.of(toGregorian(y, mo, d), LocalTime.of(h, mi, s));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
