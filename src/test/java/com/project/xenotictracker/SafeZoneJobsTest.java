/*
 * Exercises the safe-zone screens against Tracker.SERVER: each test logs in with the demo account,
 * opens a device's safe-zone child in the device list, then toggles, adds or edits zones and
 * compares the server's fence records with what the screens show. openChild scrolls the
 * RecyclerView until the device row appears, expands the row if its children are not yet below it,
 * and clicks the child that reads the safe-zone label. openSafeZones then dismisses guides and
 * requires ListOfSafeZoneFragment to be present. Four tests clear device 2's fences first so they
 * start from an empty list, and the fixed window size keeps the scrolling steps predictable.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.project.xenotictracker.fragment.AllDeviceFragment;
import com.project.xenotictracker.fragment.ListOfSafeZoneFragment;
import com.project.xenotictracker.fragment.SafeZoneFragment;
import com.project.xenotictracker.fragment.SafeZoneFragmentNeshan;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.dialog.DialogMap;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;
import com.project.xenotictracker.widget.dialog.SafeZoneDialog;
import com.rey.material.widget.Switch;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.mapsdk.MapView;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A connected device's safe zones, listed, toggled, added and edited on either map. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SafeZoneJobsTest {

    /** The Peugeot's zone, as the server has it, listed; its switch disables it and enables it again. */
    @Test
    public void listsAZoneAndDisablesAndEnablesIt() {
        MainActivity main = Flow.loginAsDemo();
        // The first fence of device 1, as the server holds it before the test, is the reference
        // for the checks below.
        Map<String, Object> zone = Tracker.SERVER.fences(1).get(0);
        View list = openSafeZones(main, "Peugeot 405");
        assertNotNull(Flow.shown(list, (String) zone.get("fenceName")));
        // Because the device already has a zone, the add button is hidden; the Neshan test shows
        // it visible for a device with none.
        assertEquals(View.GONE, list.findViewById(R.id.add).getVisibility());

        // isActive is 0 or 1, and the loop flips it and then restores it, so before = 1 gives the
        // states 0 and then 1.
        int before = (int) zone.get("isActive");
        assertEquals(before == 1, ((Switch) list.findViewById(R.id.activeSw)).isChecked());
        for (int state : new int[]{1 - before, before}) {
            // The switch is looked up again each round because the list is rebuilt after the
            // server answers, and a different, non-null switch appearing marks that reload.
            View tapped = main.findViewById(R.id.activeSw);
            Flow.tap(tapped);
            Flow.until(() -> main.findViewById(R.id.activeSw) != tapped && main.findViewById(R.id.activeSw) != null);
            assertEquals(state, Tracker.SERVER.fences(1).get(0).get("isActive"));
            // The toast must name the new state: a disabled message for 0 and an activated message
            // for 1.
            assertEquals(main.getString(state == 0 ? R.string.specified_safe_zone_has_been_disabled : R.string.specified_safe_zone_activated),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(state == 1, ((Switch) main.findViewById(R.id.activeSw)).isChecked());
        }
    }

    /** On the Google map: the zone's editor, its dialog filled in, the map dragged, the radius slid to the end. */
    @Test
    public void editsAZoneOnTheGoogleMap() {
        MainActivity main = Flow.loginAsDemo();
        Map<String, Object> zone = Tracker.SERVER.fences(1).get(0);
        // Clicking the zone row opens its editor, and the long settle gives the map fragment and
        // its dialog time to come up.
        openSafeZones(main, "Peugeot 405").findViewById(R.id.parent).performClick();
        Flow.settle(5000);
        assertNotNull(Flow.fragment(main, SafeZoneFragment.class));
        View form = Flow.fragment(main, SafeZoneDialog.class).getView();
        // The dialog opens prefilled with the zone's current name.
        assertEquals(zone.get("fenceName"), ((TextView) form.findViewById(R.id.name)).getText().toString());
        ((Spinner) form.findViewById(R.id.spinnerTypeSafe)).setSelection(2);
        Flow.tap(form.findViewById(R.id.in));
        Flow.type(form, R.id.name, "Office");
        Flow.click(form, R.id.send);

        // A one-slot array lets the async callback hand out the map, and the settle lets that
        // callback run before map[0] is used.
        GoogleMap[] map = new GoogleMap[1];
        Flow.fragment(main, SupportMapFragment.class).getMapAsync(m -> map[0] = m);
        Flow.settle(100);
        // The camera target becomes the zone's centre, as the circle's centre checked below shows.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.75, 51.4), 11));
        Flow.settle(100);
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(101);
        // The edited circle is taken at index 1, so the map holds at least one other circle drawn
        // before it.
        Circle area = map[0].getCircles().get(1);
        assertEquals(new LatLng(35.75, 51.4), area.getCenter());
        assertEquals(100_000, area.getRadius(), 0);
        Flow.click(Flow.fragment(main, SafeZoneFragment.class).getView(), R.id.send);
        // The list showing the new name means the save reached the server and the list was
        // reloaded.
        Flow.until(() -> Flow.shown(main.findViewById(R.id.content_frame), "Office") != null);

        List<Map<String, Object>> zones = Tracker.SERVER.fences(1);
        // There is still one fence with the same id, so the edit updated the zone instead of
        // adding a second one.
        assertEquals(1, zones.size());
        assertEquals(zone.get("id"), zones.get(0).get("id"));
        // Latitude and longitude come back as strings, and the radius as whole metres.
        assertEquals(List.of("35.75", "51.4", 100_000, "IN", 1),
                List.of(zones.get(0).get("latitude"), zones.get(0).get("longitude"), zones.get(0).get("radius"),
                        zones.get(0).get("mode"), zones.get(0).get("alarmType")));
        // The row describes the zone's mode by joining the inside-area label with the
        // information-provided label.
        assertNotNull(Flow.shown(main.findViewById(R.id.content_frame),
                main.getString(R.string.inside_designated_area) + main.getString(R.string.Information_provided_site)));
    }

    /** On the Neshan map (the drawer's map choice): a zone for the Samand, which has none, added and listed. */
    @Test
    public void addsAZoneOnTheNeshanMap() {
        // Device 2 starts with no fences, so the add button shows and the new zone is the only
        // one.
        Tracker.SERVER.deleteFences(2);
        MainActivity main = Flow.loginAsDemo();
        // Switching the drawer's map choice to Neshan makes the add button open
        // SafeZoneFragmentNeshan.
        Flow.drawer(main, main.getString(R.string.maps));
        View choice = Flow.fragment(main, DialogMap.class).getView();
        Flow.tap(choice.findViewById(R.id.neshan));
        Flow.click(choice, R.id.send);
        View list = openSafeZones(main, "Samand X3");
        assertEquals(View.VISIBLE, list.findViewById(R.id.add).getVisibility());
        Flow.click(list, R.id.add);
        assertNotNull(Flow.fragment(main, SafeZoneFragmentNeshan.class));
        View form = Flow.fragment(main, SafeZoneDialog.class).getView();
        ((Spinner) form.findViewById(R.id.spinnerTypeSafe)).setSelection(1);
        Flow.tap(form.findViewById(R.id.out));
        Flow.type(form, R.id.name, "Garage");
        Flow.click(form, R.id.send);

        MapView map = main.findViewById(R.id.map);
        map.moveCamera(new org.neshan.common.model.LatLng(35.75, 51.4), 0);
        Flow.settle(100);
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(7);
        // On the Neshan map the zone's circle is the first one, at index 0.
        org.neshan.mapsdk.model.Circle area = map.getCircles().get(0);
        assertEquals(List.of(35.75, 51.4, 7000.0), List.of(area.getCenter().getLatitude(), area.getCenter().getLongitude(), area.getRadius()));
        Flow.click(Flow.fragment(main, SafeZoneFragmentNeshan.class).getView(), R.id.send);
        Flow.until(() -> Flow.shown(main.findViewById(R.id.content_frame), "Garage") != null);

        List<Map<String, Object>> zones = Tracker.SERVER.fences(2);
        assertEquals(1, zones.size());
        assertEquals(List.of("35.75", "51.4", 7000, "OUT", 0, "Garage"), List.of(zones.get(0).get("latitude"), zones.get(0).get("longitude"),
                zones.get(0).get("radius"), zones.get(0).get("mode"), zones.get(0).get("alarmType"), zones.get(0).get("fenceName")));
        assertNotNull(Flow.shown(main.findViewById(R.id.content_frame),
                main.getString(R.string.outside_designated_area) + main.getString(R.string.informed_site)));
        // Once a zone exists for the device, the add button is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.content_frame).findViewById(R.id.add).getVisibility());
    }

    /**
     * The rules on the way: no safe zones for an offline or an expired device; the dialog wants a
     * "send via" and a name; a zone saved with the dialog closed unfilled is refused by the server.
     */
    @Test
    public void refusesOfflineOrExpiredDevicesAndAnUnfilledZone() {
        // Device 2 is cleared so that its add path is taken and the final check can require an
        // empty list.
        Tracker.SERVER.deleteFences(2);
        MainActivity main = Flow.loginAsDemo();
        // Offline and expired devices are refused with a toast, and no safe-zone list opens for
        // either.
        openChild(main, "Honda motorcycle");
        assertEquals(main.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        openChild(main, "Old truck");
        assertEquals(main.getString(R.string.device_expired), ShadowToast.getTextOfLatestToast());
        assertNull(Flow.fragment(main, ListOfSafeZoneFragment.class));

        // Add opens the Google editor with its dialog, and the settle gives both time to appear.
        Flow.click(openSafeZones(main, "Samand X3"), R.id.add);
        Flow.settle(4000);
        SafeZoneDialog dialog = Flow.fragment(main, SafeZoneDialog.class);
        View form = dialog.getView();
        Flow.type(form, R.id.name, "Garage");
        // A name without a "send via" choice is refused first, then a choice without a name, and
        // the dialog stays open throughout.
        Flow.click(form, R.id.send);
        assertEquals(main.getString(R.string.specify_how_send_via), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinnerTypeSafe)).setSelection(1);
        Flow.type(form, R.id.name, "");
        Flow.click(form, R.id.send);
        assertEquals(main.getString(R.string.specify_itle), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        // Backing out leaves the dialog's fields unset, so sending from the editor makes the
        // server refuse; the editor stays open and no fence is stored.
        dialog.getDialog().onBackPressed();
        Flow.settle(500);
        Flow.click(Flow.fragment(main, SafeZoneFragment.class).getView(), R.id.send);
        Flow.until(() -> main.getString(R.string.system_unable_store_device_information).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(Flow.fragment(main, SafeZoneFragment.class));
        assertTrue(Tracker.SERVER.fences(2).isEmpty());
    }

    /** A 2.5 km zone renamed on the Google map, then on the Neshan map, the slider untouched: it stays 2500 m. */
    @Test
    public void keepsAZonesRadiusOfPartKilometresWhenEditedOnEitherMap() throws IOException {
        Tracker.SERVER.deleteFences(2);
        MainActivity main = Flow.loginAsDemo();
        // The 2500 m zone is created through the web service directly, and its radius, not a whole
        // number of kilometres, is what both edits must keep.
        ServiceHelper.getInstance().deviceAddFence("35.7", "51.4", 2, 0, 2500, "IN", "Shop").execute();
        // The first round edits on the Google map, and the end of each round switches the map
        // choice to Neshan, so the second round edits there.
        for (String name : new String[]{"Shop A", "Shop B"}) {
            openSafeZones(main, "Samand X3").findViewById(R.id.parent).performClick();
            Flow.settle(5000);
            View form = Flow.fragment(main, SafeZoneDialog.class).getView();
            Flow.type(form, R.id.name, name);
            Flow.click(form, R.id.send);
            // The expected editor class follows the map that was chosen at the end of the previous
            // round.
            Class<? extends Fragment> editor = name.equals("Shop A") ? SafeZoneFragment.class : SafeZoneFragmentNeshan.class;
            Flow.click(Flow.fragment(main, editor).getView(), R.id.send);
            Flow.until(() -> Flow.shown(main.findViewById(R.id.content_frame), name) != null);
            // The slider is never moved, yet after each rename the radius must still be 2500.
            assertEquals(List.of(name, 2500), List.of(Tracker.SERVER.fences(2).get(0).get("fenceName"), Tracker.SERVER.fences(2).get(0).get("radius")));
            Flow.drawer(main, main.getString(R.string.maps));
            View choice = Flow.fragment(main, DialogMap.class).getView();
            Flow.tap(choice.findViewById(R.id.neshan));
            Flow.click(choice, R.id.send);
        }
    }

    /** A zone removed meanwhile (say from the web panel): its switch is refused, and the wait dialog closes. */
    @Test
    public void closesTheWaitDialogWhenAZonesSwitchIsRefused() throws IOException {
        Tracker.SERVER.deleteFences(2);
        MainActivity main = Flow.loginAsDemo();
        // The zone is added and listed, then deleted on the server before its switch is tapped, so
        // the toggle targets a fence that no longer exists.
        ServiceHelper.getInstance().deviceAddFence("35.7", "51.4", 2, 0, 2000, "IN", "Shop").execute();
        openSafeZones(main, "Samand X3");
        Tracker.SERVER.deleteFences(2);
        Flow.tap(main.findViewById(R.id.activeSw));
        // Waits for the failure toast, then allows time for the wait dialog to close before
        // checking that none remains.
        Flow.until(() -> main.getString(R.string.failed_operation_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        Flow.settle(500);
        assertNull(Flow.fragment(main, PopupMessageDialogFragment.class));
    }

    /** The device list's "Safe zone" child of this device: the list scrolled to its row, the row tapped open. */
    private static void openChild(MainActivity main, String device) {
        // The search starts from position 0 in AllDeviceFragment's list, so it does not depend on
        // where an earlier call left the scroll.
        RecyclerView rows = Flow.fragment(main, AllDeviceFragment.class).getView().findViewById(R.id.recyclerview);
        rows.scrollToPosition(0);
        Flow.settle(100);
        // Scrolls down by half the list's height per step until a view showing the device name
        // appears.
        while (Flow.shown(rows, device) == null) {
            rows.scrollBy(0, rows.getHeight() / 2);
            Flow.settle(100);
        }
        int position = scrollToTop(rows, device);
        // If the view after the device row is not a child row, the device is collapsed, so it is
        // tapped open and pinned to the top again to lay out its children.
        View next = rows.getLayoutManager().findViewByPosition(position + 1);
        if (next == null || next.findViewById(R.id.l_childText) == null) {
            Flow.tap(Flow.shown(rows, device));
            scrollToTop(rows, device);
        }
        // The device's children are expected within the four positions after its row, and the one
        // showing the safe-zone label is clicked.
        for (int i = position + 1; i <= position + 4; i++) {
            View child = rows.getLayoutManager().findViewByPosition(i);
            if (Flow.shown(child, main.getString(R.string.safe_zone)) != null)
                child.performClick();
        }
        Flow.settle(1000);
    }

    /** Scrolls the device's row to the top of the list; returns its position. */
    private static int scrollToTop(RecyclerView rows, String device) {
        View row = Flow.shown(rows, device);
        // Flow.shown may return a view nested inside the row, so this climbs parents up to the
        // RecyclerView's direct child, whose adapter position is needed.
        while (row.getParent() != rows)
            row = (View) row.getParent();
        int position = rows.getChildAdapterPosition(row);
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        Flow.settle(500);
        return position;
    }

    /** The device's safe-zone list, loaded. */
    private static View openSafeZones(MainActivity main, String device) {
        openChild(main, device);
        Flow.settle(1000);
        // Any guide overlays are dismissed before the list is used.
        Flow.dismissGuides(main);
        assertNotNull(Flow.fragment(main, ListOfSafeZoneFragment.class));
        // Returns the main content frame, which callers search for the list's views.
        return main.findViewById(R.id.content_frame);
    }
}
