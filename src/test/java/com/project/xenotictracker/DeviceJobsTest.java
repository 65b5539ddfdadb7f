/*
 * Drives the app as a user does, through Flow, with each test starting from Flow.loginAsDemo. Each
 * test then finds fragments, list rows and switches by their ids and visible texts. It asserts on
 * three things: the stored DeviceInformation records, the latest toast, and the server's state
 * through Tracker.SERVER. The helpers read only the rows the RecyclerViews have laid out, so a row
 * must be on screen to be found. Every click, tap or tab change is followed by Flow.settle, so
 * posted work and server replies land before the next step reads the screen.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.project.xenotictracker.fragment.AddDeviceFragment;
import com.project.xenotictracker.fragment.AllDeviceFragment;
import com.project.xenotictracker.fragment.DeviceListFragment;
import com.project.xenotictracker.fragment.OfflineFragment;
import com.project.xenotictracker.fragment.OnlineDeviceFragment;
import com.project.xenotictracker.fragment.SettingFragment;
import com.project.xenotictracker.fragment.SettingFragmentNotification;
import com.project.xenotictracker.model.DeviceInformation;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device list on the main screen, adding and editing a device, and a
 * device's alarm-notification settings, from the login screen on. A tall screen shows every
 * row of the list. Devices of the demo user: 1 Peugeot 405 and 2 Samand X3 online, 3 Honda
 * motorcycle offline, 4 Old truck expired.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DeviceJobsTest {

    /** The tabs split the server's devices by status, and a ticked row stores that device. */
    @Test
    public void deviceListShowsTheTabsAndStoresTheTickedDevice() {
        MainActivity main = Flow.loginAsDemo();
        AllDeviceFragment all = Flow.fragment(main, AllDeviceFragment.class);
        assertTrue(names(all).containsAll(List.of("Peugeot 405", "Samand X3", "Honda motorcycle", "Old truck")));

        // Ticking goes through the row's l_parentCheck view, not the row itself, which opens the
        // device's menu instead.
        Flow.click(row(all, "Peugeot 405"), R.id.l_parentCheck);
        assertTrue(DeviceInformation.getDeviceWithId(main, 1).getSelected());
        // Ticking one device leaves the others unticked, so the stored selection is per device.
        assertFalse(DeviceInformation.getDeviceWithId(main, 2).getSelected());

        tab(main, R.string.online);
        List<String> online = names(Flow.fragment(main, OnlineDeviceFragment.class));
        assertTrue(online.containsAll(List.of("Peugeot 405", "Samand X3")));
        // An online device must not show on the Online tab only by chance, so the offline
        // motorcycle's absence is checked too.
        assertFalse(online.contains("Honda motorcycle"));
        tab(main, R.string.offline);
        List<String> offline = names(Flow.fragment(main, OfflineFragment.class));
        assertTrue(offline.containsAll(List.of("Honda motorcycle", "Old truck")));
        assertFalse(offline.contains("Peugeot 405"));
    }

    /** Checks: an expired device can't be ticked nor opened; an offline one has no control. */
    @Test
    public void deviceMenuRefusesExpiredAndOfflineDevices() {
        MainActivity main = Flow.loginAsDemo();
        AllDeviceFragment all = Flow.fragment(main, AllDeviceFragment.class);
        // The expired truck is tapped like the Peugeot above, but its stored record must stay
        // unticked.
        Flow.click(row(all, "Old truck"), R.id.l_parentCheck);
        assertFalse(DeviceInformation.getDeviceWithId(main, 4).getSelected());

        openChild(main, "Old truck", R.string.setting);
        assertEquals(main.getString(R.string.device_expired), ShadowToast.getTextOfLatestToast());
        // The refusal keeps the user on the list: no SettingFragment is added after the toast.
        assertNull(Flow.fragment(main, SettingFragment.class));

        openChild(main, "Honda motorcycle", R.string.control);
        assertEquals(main.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        // Being offline blocks Control only; the same device's Setting still opens.
        openChild(main, "Honda motorcycle", R.string.setting);
        assertNotNull(Flow.fragment(main, SettingFragment.class));
    }

    /** The FAB's form, with a type and a colour from the picker, registers the device. */
    @Test
    public void addDeviceRegistersItOnTheServer() {
        MainActivity main = Flow.loginAsDemo();
        View form = addForm(main, "Van", "09120000000", "358899059990037");
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(2);
        // Gives the spinner's selection time to reach the form before the colour is picked.
        Flow.settle(500);
        pickColour(form, "#ff4caf50");
        Flow.click(form, R.id.submit);

        assertEquals(main.getString(R.string.device_successfully_registered), ShadowToast.getTextOfLatestToast());
        // A successful registration starts a new main screen, and Flow.next returns it settled.
        MainActivity restarted = (MainActivity) Flow.next(main);
        DeviceInformation added = null;
        // Finds the new device by IMEI; if none matches, added stays null and the next assertion
        // fails with a NullPointerException.
        for (DeviceInformation d : DeviceInformation.getAll(restarted))
            if ("358899059990037".equals(d.getDeviceImei()))
                added = d;
        assertEquals("Van", added.getDeviceName());
        // Spinner position 2 is stored as the type "bus".
        assertEquals("bus", added.getDeviceType());
        // The colour is stored without the leading '#' that the picker's swatch carries.
        assertEquals("ff4caf50", added.getColor());
        // The server has given the new device an expiry date under its pkId.
        assertNotNull(Tracker.SERVER.expireDate(added.getPkId()));
        assertTrue(names(Flow.fragment(restarted, AllDeviceFragment.class)).contains("Van"));
    }

    /** Checks, in the form's order, then the server's refusal of a registered IMEI. */
    @Test
    public void addDeviceFormChecksEachFieldAndTheServerRefusesAKnownImei() {
        MainActivity main = Flow.loginAsDemo();
        // Starts with every field empty, so each submit below is refused by the first field still
        // missing.
        View form = addForm(main, "", "", "");
        // The checks run in the form's order: name, SIM number, IMEI, type, then colour; filling
        // one field moves the refusal to the next.
        submitShows(form, R.string.enter_device_name);
        Flow.type(form, R.id.nameDevice, "Van");
        submitShows(form, R.string.enter_sim_card_number_inside_device);
        Flow.type(form, R.id.simCart, "09120000000");
        submitShows(form, R.string.enter_imei_number_inside_device);
        Flow.type(form, R.id.imei, "358899051234561");
        submitShows(form, R.string.specify_device_type);
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        Flow.settle(500);
        submitShows(form, R.string.specify_color);

        pickColour(form, "#ff4caf50");
        // With every field valid, only the server is left to refuse, because this IMEI is already
        // registered.
        submitShows(form, R.string.device_already_registered);
        // After the refusal the form stays open, so the user can correct the entry.
        assertNotNull(Flow.fragment(main, AddDeviceFragment.class));
    }

    /** The Setting child's first tab saves the edited device on the server. */
    @Test
    public void editDeviceSavesTheFormOnTheServer() {
        MainActivity main = Flow.loginAsDemo();
        openChild(main, "Honda motorcycle", R.string.setting);
        // Setting opens the same AddDeviceFragment form as adding, already filled with the
        // device's stored values.
        View form = Flow.fragment(main, AddDeviceFragment.class).getView();
        assertEquals("Honda motorcycle", ((TextView) form.findViewById(R.id.nameDevice)).getText().toString());
        // A plate from P0 to P99999 that differs from run to run, so the assertion cannot pass on
        // a value saved by an earlier run.
        String plate = "P" + System.nanoTime() % 100000;
        Flow.type(form, R.id.pelak, plate);
        Flow.click(form, R.id.submit);

        MainActivity restarted = (MainActivity) Flow.next(main);
        // The restarted main screen has rewritten its devices from the server's reply.
        assertEquals(plate, DeviceInformation.getDeviceWithId(restarted, 3).getCarPelak());
        // Fields left alone keep their values: the motorcycle's type stays "motor" after the save.
        assertEquals("motor", DeviceInformation.getDeviceWithId(restarted, 3).getDeviceType());
    }

    /** A toggled alarm type is saved on the server and read back when the screen reopens. */
    @Test
    public void alarmNotificationToggleIsSavedOnTheServer() {
        MainActivity main = Flow.loginAsDemo();
        Switch toggle = (Switch) alarmSwitch(main, "Over speed alarm");
        // The server keeps the state between runs, so the test checks that the value flips, not
        // that it reaches a fixed value.
        boolean before = toggle.isChecked();
        Flow.tap(toggle);

        // Leaving the settings and opening them again through alarmSwitch makes the screen read
        // the value back from the server.
        main.onBackPressed();
        Flow.settle(1000);
        assertEquals(!before, ((Switch) alarmSwitch(main, "Over speed alarm")).isChecked());
    }

    /** Offline: the toggle is not sent, the row keeps its type and gets its state back. */
    @Test
    public void alarmNotificationToggleOfflineIsUndone() {
        MainActivity main = Flow.loginAsDemo();
        Switch toggle = (Switch) alarmSwitch(main, "Vibration alarm");
        RecyclerView list = Flow.fragment(main, SettingFragmentNotification.class).getView()
                .findViewById(R.id.recyclerview_notification_list_device);
        // Remembers the order of alarm types, to check that the undone toggle does not reorder or
        // rename rows.
        List<String> types = texts(list, R.id.txtName);
        boolean before = toggle.isChecked();
        // Marks every network the ConnectivityManager reports as disconnected, so the app's online
        // check fails before anything is sent.
        for (NetworkInfo network : ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Flow.tap(toggle);

        assertEquals(main.getString(R.string.check_your_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(types, texts(list, R.id.txtName));
        // Reads the same list again without reopening the screen: the switch itself has been put
        // back.
        assertEquals(before, ((Switch) alarmSwitch(list, "Vibration alarm")).isChecked());
    }

    /** With a dropped connection: a toggle the server never got is undone, and the user is told. */
    @Test
    public void alarmNotificationToggleLostToTheNetworkIsUndone() {
        MainActivity main = Flow.loginAsDemo();
        Switch toggle = (Switch) alarmSwitch(main, "Low battery alarm");
        RecyclerView list = Flow.fragment(main, SettingFragmentNotification.class).getView()
                .findViewById(R.id.recyclerview_notification_list_device);
        boolean before = toggle.isChecked();
        // Sends the app's next server calls to an unreachable local port while the device still
        // looks online, so the request is sent and fails.
        Flow.serverReachable(false);
        try {
            Flow.tap(toggle);
            // The failure arrives asynchronously, so the test waits for the toast; Flow.until
            // fails after ten seconds if none comes.
            Flow.until(() -> main.getString(R.string.check_your_internet).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so later tests reach the server even when the wait above fails.
            Flow.serverReachable(true);
        }
        assertEquals(before, ((Switch) alarmSwitch(list, "Low battery alarm")).isChecked());
    }

    // ---- the screens' parts -----------------------------------------------------------------

    private static RecyclerView list(DeviceListFragment tab) {
        return tab.getView().findViewById(R.id.recyclerview);
    }

    private static List<String> names(DeviceListFragment tab) {
        return texts(list(tab), R.id.l_name);
    }

    /**
     * Collects, in screen order, the text under the given id from each laid-out child; children
     * without that view, such as a device's action rows, are skipped.
     */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null)
                out.add(t.getText().toString());
        }
        return out;
    }

    /** The row of the named device in the tab's list. */
    static View row(DeviceListFragment tab, String name) {
        // Returns the first laid-out row whose l_name matches exactly; throws AssertionError when
        // no such row is on screen.
        RecyclerView list = list(tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.l_name);
            if (t != null && t.getText().toString().equals(name))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the device's row on the All tab to open its menu, unless open, then the action. */
    static void openChild(MainActivity main, String device, int action) {
        RecyclerView list = list(Flow.fragment(main, AllDeviceFragment.class));
        // The adapter position of the device's row, used to reach the action rows placed right
        // after it.
        int at = list.getChildAdapterPosition(row(Flow.fragment(main, AllDeviceFragment.class), device));
        View below = list.getLayoutManager().findViewByPosition(at + 1);
        // An action row right below, one holding l_childText, means the menu is already open; only
        // a closed menu is tapped open, since a second tap could close it again.
        if (below == null || below.findViewById(R.id.l_childText) == null)
            Flow.tap(list.getLayoutManager().findViewByPosition(at));
        // Walks the device's action rows in order and stops at the first row that is not an
        // action, so only this device's actions are searched; a missing action throws
        // AssertionError.
        for (int p = at + 1; ; p++) {
            View child = list.getLayoutManager().findViewByPosition(p);
            if (child == null || child.findViewById(R.id.l_childText) == null)
                throw new AssertionError("no action " + main.getString(action) + " under " + device);
            if (((TextView) child.findViewById(R.id.l_childText)).getText().toString().equals(main.getString(action))) {
                // The click goes to the action row's l_container; the longer settle lets the
                // opened screen load.
                child.findViewById(R.id.l_container).performClick();
                Flow.settle(2000);
                return;
            }
        }
    }

    private static void tab(MainActivity main, int title) {
        // The first child of tabIndicator is the strip holding one text view per tab; a tab is
        // matched by its title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabIndicator)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++)
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(main.getString(title)))
                strip.getChildAt(i).performClick();
        Flow.settle(1000);
    }

    private static View addForm(MainActivity main, String name, String sim, String imei) {
        // R.id.add opens an empty AddDeviceFragment; empty strings leave fields blank for the
        // validation test.
        main.findViewById(R.id.add).performClick();
        Flow.settle(1000);
        View form = Flow.fragment(main, AddDeviceFragment.class).getView();
        Flow.type(form, R.id.nameDevice, name);
        Flow.type(form, R.id.simCart, sim);
        Flow.type(form, R.id.imei, imei);
        return form;
    }

    /** Opens the colour picker, taps the swatch and presses its select button. */
    private static void pickColour(View form, String swatch) {
        Flow.click(form, R.id.spinnerColor);
        // The colour spinner opens an AlertDialog rather than a drop-down, so the latest shown
        // dialog is the picker.
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> found = new ArrayList<>();
        // Swatches are found by content description; if none matches, get(0) throws and the test
        // fails.
        picker.getWindow().getDecorView().findViewsWithText(found, swatch, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // A tapped swatch is only chosen once the dialog's positive button is pressed.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.settle(500);
    }

    private static void submitShows(View form, int message) {
        // Clears earlier toasts so a message left from a previous step cannot satisfy the
        // assertion; if submit shows no toast, the latest text is null and the assertion fails.
        ShadowToast.reset();
        Flow.click(form, R.id.submit);
        Flow.settle(1000);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the offline motorcycle's settings, second tab, and returns the named type's switch. */
    private static View alarmSwitch(MainActivity main, String type) {
        // Always opens the offline motorcycle's settings, which the earlier tests show stay
        // reachable.
        openChild(main, "Honda motorcycle", R.string.setting);
        ViewPager tabs = Flow.fragment(main, SettingFragment.class).getView().findViewById(R.id.viewPager);
        // The second page, the alarm types, is shown without animation.
        tabs.setCurrentItem(1, false);
        Flow.settle(1000);
        // The page may add guided-tour overlays on the window; Flow.tap dispatches through the
        // root view, so an overlay left on top would get the touch.
        Flow.dismissGuides(main);
        RecyclerView list = Flow.fragment(main, SettingFragmentNotification.class).getView()
                .findViewById(R.id.recyclerview_notification_list_device);
        return alarmSwitch(list, type);
    }

    /**
     * Searches only the laid-out rows of an already open list, so a caller holding the list can
     * read a switch again without reopening the screen; throws AssertionError when the type is
     * absent.
     */
    private static View alarmSwitch(RecyclerView list, String type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txtName);
            if (t.getText().toString().equals(type))
                return list.getChildAt(i).findViewById(R.id.swDevice);
        }
        throw new AssertionError("no alarm type " + type);
    }
}
