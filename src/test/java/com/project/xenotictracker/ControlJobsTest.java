package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.event.BackPressHardware;
import com.project.xenotictracker.fragment.ControlFragment;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.MessagePopUp;
import com.project.xenotictracker.widget.dialog.RemoteDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device control panel (ControlFragment, the device row's "Control" child) and the X3 remote
 * (RemoteDialog, the row's remote icon), from the login screen, through the server replacement.
 */
@RunWith(AppTestRunner.class)
public class ControlJobsTest {

    private static final int PEUGEOT = 1, SAMAND = 2;

    private MainActivity main;
    private View panel;

    /** The demo user's device list, after logging in through the login screen. */
    private void logIn() {
        main = Flow.loginAsDemo();
    }

    /** The device's row in the "All" tab, scrolled to the top of the list. */
    private View row(String device) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.scrollBy(0, -10_000);
        for (int i = 0; i < 10 && Flow.shown(list, device) == null; i++) {
            list.scrollBy(0, 100);
            Flow.settle(200);
        }
        View row = Flow.shown(list, device);
        while (row.getParent() != list)
            row = (View) row.getParent();
        list.scrollBy(0, row.getTop());
        Flow.settle(500);
        return row;
    }

    /** Taps the device's row and its "Control" child; returns the control panel, or null. */
    private View control(String device) {
        View row = row(device);
        Flow.tap(row.findViewById(R.id.l_name));
        Flow.tap(Flow.shown(main.getWindow().getDecorView(), main.getString(R.string.control)));
        ControlFragment control = Flow.fragment(main, ControlFragment.class);
        return panel = control == null ? null : control.getView();
    }

    private void choose(int spinner, int position) {
        ((Spinner) panel.findViewById(spinner)).setSelection(position);
        Flow.settle(500);
    }

    /** Presses the button (send or a direction); returns the message of the reply shown. */
    private String press(View root, int button) {
        int popups = popups(), toasts = ShadowToast.shownToastCount();
        Flow.click(root, button);
        Tracker.waitFor(() -> popups() > popups || ShadowToast.shownToastCount() > toasts);
        return popup();
    }

    private String send() {
        return press(panel, R.id.send);
    }

    private int popups() {
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MessagePopUp)
                n++;
        return n;
    }

    /** The text of the message popup shown last. */
    private String popup() {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof MessagePopUp)
                return ((TextView) shown.get(i).getView().findViewById(R.id.description)).getText().toString();
        return null;
    }

    /** Holds the button for the given time, then lifts the finger; returns the reply shown, if any. */
    private String hold(View button, int millis) {
        int popups = popups(), toasts = ShadowToast.shownToastCount();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Flow.settle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 1, 1, 0));
        Tracker.waitFor(() -> popups() > popups || ShadowToast.shownToastCount() > toasts);
        return popup();
    }

    /** Presses the button and backs out of the loading popup before the answer comes. */
    private void abandon(View root, int button) {
        root.findViewById(button).performClick();
        DialogHelper.popupMessageDialogFragment.onBackPress(new BackPressHardware(true));
        Flow.settle(1000);
    }

    private static String last(int device) {
        List<String> sent = Tracker.SERVER.commands(device);
        return sent.get(sent.size() - 1);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each alarm section's enable is sent to the tracker, and its check shows what was set. */
    @Test
    public void alarmSectionsSendAndReadBack() {
        logIn();
        control("Peugeot 405");
        choose(R.id.spinnerType, 2);                        // over-speed: time, speed, via SMS
        Flow.type(panel, R.id.edit1, "30");
        Flow.type(panel, R.id.edit2, "120");
        choose(R.id.spinnerType2, 2);
        assertEquals("OK! SPEED,ON,30,120,1#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("SPEED,ON,30,120,1#", send());
        assertEquals("SPEED#", last(PEUGEOT));

        choose(R.id.spinnerType, 3);                        // vibration: via call and SMS
        choose(R.id.spinnerType2, 3);
        assertEquals("OK! SENALM,ON,2#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("SENALM,ON,2#", send());

        choose(R.id.spinnerType, 4);                        // movement: radius, via site
        Flow.type(panel, R.id.edit1, "200");
        choose(R.id.spinnerType2, 1);
        assertEquals("OK! MOVING,ON,200,0#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("MOVING,ON,200,0#", send());

        choose(R.id.spinnerType, 5);                        // power cut: two times, via call
        Flow.type(panel, R.id.edit1, "10");
        Flow.type(panel, R.id.edit2, "100");
        choose(R.id.spinnerType2, 3);
        assertEquals("OK! POWERALM,ON,2,10,100#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("POWERALM,ON,2,10,100#", send());

        choose(R.id.spinnerType, 6);                        // low battery: on, off, check
        choose(R.id.spinnerType2, 2);
        assertEquals("OK! BATALM,ON,1#", send());
        Flow.click(panel, R.id.radioDisable);
        assertEquals("OK! BATALM,OFF#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("BATALM,OFF#", send());

        choose(R.id.spinnerType, 10);                       // ACC alarm (position 10 on a model "1")
        Flow.type(panel, R.id.edit4, "10");
        choose(R.id.spinnerType2, 1);
        assertEquals("OK! ACCALM,ON,0,10#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("ACCALM,ON,0,10#", send());
    }

    /**
     * SOS numbers saved, read, the ticked one deleted (and nothing sent when none is ticked);
     * engine cut with the account password and its state; time zone; a custom command.
     */
    @Test
    public void numbersEngineCutTimeZoneAndCustomCommand() {
        logIn();
        control("Peugeot 405");
        choose(R.id.spinnerType, 1);
        Flow.type(panel, R.id.edit1, "09120000001");
        Flow.type(panel, R.id.edit2, "09120000002");
        Flow.type(panel, R.id.edit3, "09120000003");
        assertEquals("OK! SOS,A,09120000001,09120000002,09120000003#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("SOS1:09120000001 SOS2:09120000002 SOS3:09120000003", send());
        Flow.click(panel, R.id.radioDisable);
        Flow.click(panel, R.id.parentRadio1);
        assertEquals("OK! SOS,D,1#", send());
        int sent = Tracker.SERVER.commands(PEUGEOT).size(), toasts = ShadowToast.shownToastCount();
        Flow.click(panel, R.id.send);                       // nothing ticked now: nothing is sent
        Flow.click(panel, R.id.radioCheck);
        assertEquals("SOS1: SOS2:09120000002 SOS3:09120000003", send());
        assertEquals(sent + 1, Tracker.SERVER.commands(PEUGEOT).size());
        assertEquals(toasts, ShadowToast.shownToastCount());

        choose(R.id.spinnerType, 7);                        // engine cut: disable = cut the power
        Flow.click(panel, R.id.radioDisable);
        Flow.type(panel, R.id.edit1, "demo1234");
        assertEquals("OK! RELAY,1#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("RELAY,1#", send());

        choose(R.id.spinnerType, 8);                        // time zone: second half of the year
        choose(R.id.spinnerType2, 2);
        assertEquals("OK! GMT,E,3,30#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("GMT,E,3,30#", send());

        choose(R.id.spinnerType, 9);
        Flow.type(panel, R.id.edit1, "WHERE#");
        assertTrue(send().startsWith("Lat:"));
        assertEquals("WHERE#", last(PEUGEOT));
    }

    /**
     * On the X3 (model "2"): alarm notifications on/check/off, the panel's directional commands
     * (centre held 3 s), the ACC and door alarms.
     */
    @Test
    public void x3PanelAlarmsAndDirections() {
        logIn();
        control("Samand X3");
        choose(R.id.spinnerType, 10);
        assertEquals(main.getString(R.string.use_feature_purchased_device), popup());
        choose(R.id.spinnerType2, 2);
        assertEquals("OK! CAR,ON,1#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("CAR,ON,1#", send());
        Flow.click(panel, R.id.radioDisable);
        assertEquals("OK! CAR,OFF#", send());

        Flow.click(panel, R.id.radio_x3);
        assertEquals("OK! ARMCAR#", press(panel, R.id.btn_top));
        assertEquals("OK! SILENTCAR#", press(panel, R.id.btn_bottom));
        assertEquals("OK! TRUNKCAR#", hold(panel.findViewById(R.id.btn_center), 3500));

        choose(R.id.spinnerType, 11);                       // ACC alarm (position 11 on the X3)
        Flow.type(panel, R.id.edit4, "20");
        choose(R.id.spinnerType2, 2);
        assertEquals("OK! ACCALM,ON,1,20#", send());

        choose(R.id.spinnerType, 12);                       // door alarm
        choose(R.id.spinnerType2, 3);
        assertEquals("OK! DOORALM,ON,2#", send());
        Flow.click(panel, R.id.radioCheck);
        assertEquals("DOORALM,ON,2#", send());
        assertEquals("DOORALM#", last(SAMAND));
    }

    /** The X3 row's remote icon opens the remote for that device; five commands, centre held. */
    @Test
    public void remoteDialogFromTheDeviceRow() {
        logIn();
        Flow.tap(row("Samand X3").findViewById(R.id.img_remote_xt));
        View remote = Flow.fragment(main, RemoteDialog.class).getView();
        assertEquals("OK! ARMCAR#", press(remote, R.id.btn_top));
        assertEquals("OK! DISARMCAR#", press(remote, R.id.btn_left));
        assertEquals("OK! SEARCHCAR#", press(remote, R.id.btn_right));
        assertEquals("OK! SILENTCAR#", press(remote, R.id.btn_bottom));
        hold(remote.findViewById(R.id.btn_center), 1000);   // too short: a hint, nothing sent
        assertEquals(main.getString(R.string.trunk_long_click), toast());
        assertEquals("SILENTCAR#", last(SAMAND));
        assertEquals("OK! TRUNKCAR#", hold(remote.findViewById(R.id.btn_center), 3500));
        assertEquals("TRUNKCAR#", last(SAMAND));
    }

    /** After a command abandoned with back, the X3 panel's next command is answered. */
    @Test
    public void x3PanelAnswersTheCommandAfterAnAbandonedOne() {
        logIn();
        control("Samand X3");
        choose(R.id.spinnerType, 10);
        Flow.click(panel, R.id.radio_x3);
        abandon(panel, R.id.btn_top);
        assertEquals("OK! SILENTCAR#", press(panel, R.id.btn_bottom));
    }

    /** The remote, turned with the screen, still sends to its device and answers after an abandoned command. */
    @Test
    public void remoteSurvivesATurnAndAnswersTheCommandAfterAnAbandonedOne() {
        logIn();
        Flow.tap(row("Samand X3").findViewById(R.id.img_remote_xt));
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.recreate();
        Flow.settle(1000);
        main = (MainActivity) screen.get();
        View remote = Flow.fragment(main, RemoteDialog.class).getView();
        abandon(remote, R.id.btn_top);
        assertEquals("OK! DISARMCAR#", press(remote, R.id.btn_left));
        assertEquals("DISARMCAR#", last(SAMAND));
    }

    /**
     * An offline device's panel does not open; harmless mistakes are refused before sending; a
     * wrong engine-cut password is refused by the server and its message shown.
     */
    @Test
    public void mistakesAreRefused() {
        logIn();
        assertNull(control("Honda motorcycle"));
        assertEquals(main.getString(R.string.device_offline), toast());

        control("Peugeot 405");
        int sent = Tracker.SERVER.commands(PEUGEOT).size();
        choose(R.id.spinnerType, 2);
        choose(R.id.spinnerType2, 1);
        Flow.type(panel, R.id.edit1, "4");
        Flow.type(panel, R.id.edit2, "100");
        send();
        assertEquals(main.getString(R.string.warning_time_should_between_5_and_600_seconds), toast());
        Flow.type(panel, R.id.edit1, "30");
        Flow.type(panel, R.id.edit2, "300");
        send();
        assertEquals(main.getString(R.string.speed_should_between_1_and_255), toast());

        choose(R.id.spinnerType, 4);
        choose(R.id.spinnerType2, 1);
        Flow.type(panel, R.id.edit1, "50");
        send();
        assertEquals(main.getString(R.string.number_entered_not_between_100_1000), toast());

        choose(R.id.spinnerType, 5);
        choose(R.id.spinnerType2, 1);
        Flow.type(panel, R.id.edit1, "61");
        Flow.type(panel, R.id.edit2, "10");
        send();
        assertEquals(main.getString(R.string.first_time_between_2_and_60_seconds), toast());

        choose(R.id.spinnerType, 1);
        send();
        assertEquals(main.getString(R.string.at_least_one_number_must_be_entered), toast());

        choose(R.id.spinnerType, 9);
        send();
        assertEquals(main.getString(R.string.no_command_entered), toast());

        choose(R.id.spinnerType, 7);
        send();
        assertEquals(main.getString(R.string.enter_your_password), toast());
        Flow.type(panel, R.id.edit1, "not-my-password");
        send();
        assertEquals(main.getString(R.string.password_entered_incorrect), toast());
        assertEquals(sent, Tracker.SERVER.commands(PEUGEOT).size());
    }
}
