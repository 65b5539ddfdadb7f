package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.project.xenotictracker.helper.PreferenceHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.mapsdk.MapView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ReplayTest {

    /** On Google with the Persian pickers: the date checks, then the two days of the oldest trips played back, scrubbed and sped up. */
    @Test
    public void googleReplayWithPersianPickers() {
        MainActivity main = Flow.loginAsDemo();
        ReplayActivity replay = (ReplayActivity) openReplay(main, "Peugeot 405");
        View root = replay.getWindow().getDecorView();
        Flow.click(root, R.id.directionBtn);
        assertEquals(replay.getString(R.string.enter_start_date), ShadowToast.getTextOfLatestToast());
        Flow.click(root, R.id.endDate);
        assertEquals(replay.getString(R.string.specify_start_date_first), ShadowToast.getTextOfLatestToast());

        android.icu.util.Calendar day = persianDayOfFirstTrip();
        choose(root, R.id.startDate, day, 0, 0);
        day.add(android.icu.util.Calendar.DAY_OF_MONTH, 1);
        choose(root, R.id.endDate, day, 23, 59);
        Flow.click(root, R.id.directionBtn);

        GoogleMap map = LiveMapTest.googleMap(replay);
        Tracker.waitFor(() -> titled(map, replay.getString(R.string.start)) != null);
        assertEquals(TRIP_START, titled(map, replay.getString(R.string.start)).getPosition());
        assertEquals(replay.getString(R.string.distanceskm, "70.99"), ascii(((TextView) replay.findViewById(R.id.distance)).getText()));
        assertEquals(replay.getString(R.string.average_speed, "70.67"), ascii(((TextView) replay.findViewById(R.id.speed)).getText()));

        SeekBar scrub = replay.findViewById(R.id.seekBar_move);
        drag(scrub, 10 / 38f);
        assertEquals(10, scrub.getProgress());
        // on point 9 when scrubbed forward, on 10 when backward (had the play-back already passed it)
        assertTrue(List.of(new LatLng(35.725937, 51.192294), new LatLng(35.729558, 51.176418)).contains(tracking(map, replay).getPosition()));
        drag(replay.findViewById(R.id.seekBar), 0.8f);
        Tracker.waitFor(() -> titled(map, replay.getString(R.string.end)) != null);
        assertEquals(new LatLng(35.703624, 51.313136), titled(map, replay.getString(R.string.end)).getPosition());
        assertEquals(new LatLng(35.832735, 50.991673), titled(map, replay.getString(R.string.stop)).getPosition());
        assertEquals(replay.getString(R.string.replay), ((TextView) replay.findViewById(R.id.stop)).getText().toString());
    }

    /**
     * In English, with the platform pickers: an end day before the start day is refused; the
     * day of the oldest trip then sends that day, so the play-back starts where the trip began.
     */
    @Test
    public void gregorianPickersSendThePickedDay() {
        LoginActivity login = (LoginActivity) Flow.start();
        try {
            login = AuthJobsTest.chooseLanguage(login, R.id.rlative1, "en", "Language", "Log in");
            ReplayActivity replay = (ReplayActivity) openReplay((MainActivity) Flow.logIn(login, "09121234567", "demo1234"), "Peugeot 405");
            View root = replay.getWindow().getDecorView();

            java.time.LocalDate day = java.time.Instant.ofEpochMilli(firstTrip()).atZone(java.time.ZoneId.of("Asia/Tehran")).toLocalDate();
            Flow.click(root, R.id.startDate);
            pick(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            pick(0, 0);
            Flow.click(root, R.id.endDate);
            pick(day.minusDays(1).getYear(), day.minusDays(1).getMonthValue(), day.minusDays(1).getDayOfMonth());
            assertEquals(replay.getString(R.string.end_date_must_after_start_date), ShadowToast.getTextOfLatestToast());
            pick(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            pick(23, 59);
            Flow.click(root, R.id.directionBtn);

            GoogleMap map = LiveMapTest.googleMap(replay);
            Tracker.waitFor(() -> titled(map, replay.getString(R.string.start)) != null);
            assertEquals(TRIP_START, titled(map, replay.getString(R.string.start)).getPosition());
            drag(replay.findViewById(R.id.seekBar), 0.8f);
            Tracker.waitFor(() -> titled(map, replay.getString(R.string.end)) != null);
        } finally {
            // the chosen language is also kept in a static default, which outlives this test
            PreferenceHandler.setDefaultLanguage(login, "fa");
        }
    }

    /** On Neshan: a day with no recorded route is answered 404 and told; the two days of the oldest trips play back. */
    @Test
    public void neshanReplayPlaysBack() {
        MainActivity main = Flow.loginAsDemo();
        LiveMapTest.chooseNeshan(main);
        ReplayNeshanActivity replay = (ReplayNeshanActivity) openReplay(main, "Peugeot 405");
        View root = replay.getWindow().getDecorView();
        android.icu.util.Calendar day = persianDayOfFirstTrip();
        day.add(android.icu.util.Calendar.DAY_OF_MONTH, -5);
        choose(root, R.id.startDate, day, 0, 0);
        choose(root, R.id.endDate, day, 23, 59);
        Flow.click(root, R.id.directionBtn);
        Tracker.waitFor(() -> replay.getString(R.string.there_no_path_replay).equals(ShadowToast.getTextOfLatestToast()));

        day.add(android.icu.util.Calendar.DAY_OF_MONTH, 5);
        choose(root, R.id.startDate, day, 0, 0);
        day.add(android.icu.util.Calendar.DAY_OF_MONTH, 1);
        choose(root, R.id.endDate, day, 23, 59);
        Flow.click(root, R.id.directionBtn);
        MapView map = replay.findViewById(R.id.map);
        Tracker.waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(replay.getString(R.string.start), map.getMarkers().get(0).getTitle());
        assertEquals(new org.neshan.common.model.LatLng(TRIP_START.latitude, TRIP_START.longitude), map.getMarkers().get(0).getLatLng());
        assertEquals(replay.getString(R.string.distanceskm, "70.99"), ascii(((TextView) replay.findViewById(R.id.distance)).getText()));
        drag(replay.findViewById(R.id.seekBar), 0.8f);
        Tracker.waitFor(() -> map.getMarkers().stream().anyMatch(m -> replay.getString(R.string.end).equals(m.getTitle())));
        assertEquals(39, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
    }

    /** Opens the date picker behind this field and picks the day, then the time. */
    private static void choose(View root, int field, android.icu.util.Calendar day, int hour, int minute) {
        Flow.click(root, field);
        pick(day.get(android.icu.util.Calendar.YEAR), day.get(android.icu.util.Calendar.MONTH) + 1, day.get(android.icu.util.Calendar.DAY_OF_MONTH));
        pick(hour, minute);
    }

    /** Where the oldest recorded trip of the Peugeot (seed) begins. */
    static final LatLng TRIP_START = new LatLng(35.699594, 51.337791);

    /** When the Peugeot's oldest trip began: 3360 minutes before the server started (seed). */
    static long firstTrip() {
        return Tracker.SERVER.startedAt().toEpochMilli() - 3360 * 60_000L;
    }

    /** The day, in Iran, the Peugeot's oldest trip began, as a Persian date. */
    static android.icu.util.Calendar persianDayOfFirstTrip() {
        android.icu.util.Calendar c = android.icu.util.Calendar.getInstance(android.icu.util.TimeZone.getTimeZone("Asia/Tehran"),
                new android.icu.util.ULocale("fa_IR@calendar=persian"));
        c.setTimeInMillis(firstTrip());
        return c;
    }

    /** The open picker dialog set to these values (date: year, month 1-12, day; time: hour, minute), then OK. */
    static void pick(int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.DatePickerDialog)
            ((android.app.DatePickerDialog) dialog).updateDate(values[0], values[1] - 1, values[2]);
        else if (dialog instanceof android.app.TimePickerDialog)
            ((android.app.TimePickerDialog) dialog).updateTime(values[0], values[1]);
        else {
            List<NumberPicker> pickers = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), pickers);
            for (int i = 0; i < values.length; i++) {
                pickers.get(i).setMaxValue(Math.max(pickers.get(i).getMaxValue(), values[i]));
                pickers.get(i).setValue(values[i]);
            }
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.settle(500);
    }

    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker)
            pickers.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), pickers);
    }

    /** A user's drag of the bar's thumb from its start to this fraction of its width. */
    static void drag(SeekBar bar, float fraction) {
        float y = bar.getHeight() / 2f, from = bar.getPaddingLeft();
        float to = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
    }

    static Marker titled(GoogleMap map, String title) {
        for (Marker m : map.getMarkers())
            if (title.equals(m.getTitle()))
                return m;
        return null;
    }

    /** The play-back's moving marker (titled with its speed). */
    static Marker tracking(GoogleMap map, Activity replay) {
        String speed = replay.getString(R.string.speed).split("%s")[0];
        for (Marker m : map.getMarkers())
            if (m.getTitle() != null && ascii(m.getTitle()).startsWith(speed))
                return m;
        return null;
    }

    /** Persian digits and decimal separator as ASCII. */
    static String ascii(CharSequence text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toString().toCharArray())
            b.append(c >= '\u06f0' && c <= '\u06f9' ? (char) ('0' + c - '\u06f0') : c == '\u066b' ? '.' : c);
        return b.toString();
    }

    /** The device's row on the main screen's list opened (tapped), then its "Replay" child pressed. */
    static android.app.Activity openReplay(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.pager).findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.l_name);
            if (label != null && name.equals(label.getText().toString())) {
                tap(list, row);
                break;
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView child = list.getChildAt(i).findViewById(R.id.l_childText);
            if (child != null && child.getText().toString().equals(main.getString(R.string.replay))) {
                list.getChildAt(i).findViewById(R.id.l_container).performClick();
                Flow.settle(500);
                return Flow.next(main);
            }
        }
        throw new AssertionError("no replay row for " + name);
    }

    /** A user's tap on the child, as its parent (a list that handles touches itself) receives it. */
    static void tap(ViewGroup parent, View child) {
        float x = child.getLeft() + child.getWidth() / 4f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Flow.settle(1000);
    }
}
