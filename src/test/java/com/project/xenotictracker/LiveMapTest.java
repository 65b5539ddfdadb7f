/*
 * Drives the live map from the demo login and checks that it tracks the devices chosen for it.
 * Devices are ticked on the main list, and the direction button opens RoutingActivity, or
 * RoutingNeshanActivity once Neshan has been chosen in the drawer. Positions and connection states
 * are pushed through Tracker.SERVER, and the test polls until markers, the polyline or icons
 * follow. Each test logs in afresh, and chooseNeshan must run before the direction button, because
 * the screen class is fixed when it is started. The icon helpers read marker internals by
 * reflection to learn which drawable a marker shows.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.dialog.DialogMap;
import com.project.xenotictracker.widget.dialog.RemoteDialog;

import java.util.List;

import org.neshan.mapsdk.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LiveMapTest {

    /** On Google: the selected car is placed, follows new fixes with a growing line; drawer, controls, marker tap. */
    @Test
    public void googleMapFollowsSelectedDevices() {
        MainActivity main = Flow.loginAsDemo();
        tick(main, "Peugeot 405");
        // Flow.next returns the activity started from main. The cast relies on login having left
        // Google as the chosen map.
        Flow.click(main.getWindow().getDecorView(), R.id.directionBtn);
        RoutingActivity routing = (RoutingActivity) Flow.next(main);
        // The map arrives through a callback, so the helper settles briefly before returning it.
        GoogleMap map = googleMap(routing);
        assertEquals("Peugeot 405", map.getMarkers().get(0).getTitle());

        // Each fix is awaited with waitFor instead of asserted at once, because the app picks
        // positions up asynchronously.
        Tracker.SERVER.addPosition(1, 35.7101, 51.4201, 40);
        Tracker.waitFor(() -> map.getMarkers().get(0).getPosition().equals(new LatLng(35.7101, 51.4201)));
        Tracker.SERVER.addPosition(1, 35.7102, 51.4202, 41);
        // No polyline exists until a second fix arrives, so the isEmpty guard keeps get(0) and
        // last() from throwing while the test waits.
        Tracker.waitFor(() -> !map.getPolylines().isEmpty() && last(map.getPolylines().get(0).getPoints()).equals(new LatLng(35.7102, 51.4202)));
        // The point count is captured so the third fix can be shown to extend the same line by one
        // point. For example, 2 points become 3, and there is still one polyline.
        int points = map.getPolylines().get(0).getPoints().size();
        Tracker.SERVER.addPosition(1, 35.7103, 51.4203, 42);
        Tracker.waitFor(() -> last(map.getPolylines().get(0).getPoints()).equals(new LatLng(35.7103, 51.4203)));
        assertEquals(1, map.getPolylines().size());
        assertEquals(points + 1, map.getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(35.7103, 51.4203), map.getMarkers().get(0).getPosition());

        View root = routing.getWindow().getDecorView();
        // The night flag and style JSON are read before the clicks, because the style button
        // inverts the flag and must swap the style.
        boolean night = PreferenceHandler.getIsNight(routing);
        String style = map.getMapStyle().getJson();
        Flow.click(root, R.id.btn_changeType);
        Flow.click(root, R.id.btn_traffic);
        Flow.click(root, R.id.btn_swStyle);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertEquals(!night, PreferenceHandler.getIsNight(routing));
        assertNotEquals(style, map.getMapStyle().getJson());
        // Zooming in adds exactly one level; the 0.01 tolerance covers float rounding.
        float zoom = map.getCameraPosition().zoom;
        Flow.click(root, R.id.btn_zoom_in);
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);

        // The search leaves one row, so child 0 is Samand's switch.
        Flow.type(root, R.id.search, "Samand");
        RecyclerView drawer = routing.findViewById(R.id.list);
        Flow.settle(500);
        assertEquals(1, drawer.getChildCount());
        ((Checkable) drawer.getChildAt(0).findViewById(R.id.swDevice)).toggle();
        // Peugeot's marker stays at index 0, so the newly added Samand marker is at index 1.
        Flow.settle(1000);
        Marker samand = map.getMarkers().get(1);
        assertEquals("Samand X3", samand.getTitle());
        // Tapping a device marker opens the remote dialog.
        map.performMarkerClick(samand);
        Flow.settle(500);
        assertNotNull(Flow.fragment(routing, RemoteDialog.class));

        // Switching on the expired truck is refused. The switch stays off, the expiry toast shows,
        // and the marker count stays at 2.
        Flow.type(root, R.id.search, "truck");
        Flow.settle(500);
        Checkable truck = drawer.getChildAt(0).findViewById(R.id.swDevice);
        truck.toggle();
        Flow.settle(500);
        assertFalse(truck.isChecked());
        assertEquals(routing.getString(R.string.device_is_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(2, map.getMarkers().size());

        // With Peugeot removed, Samand's marker moves to index 0 and still follows device 2's
        // fixes.
        switchOff(routing, "Peugeot");
        assertEquals(1, map.getMarkers().size());
        Tracker.SERVER.addPosition(2, 35.7301, 51.4401, 30);
        Tracker.waitFor(() -> map.getMarkers().get(0).getPosition().equals(new LatLng(35.7301, 51.4401)));
    }

    /** On Neshan (chosen in the drawer's "Maps"): two devices, a growing line, next device, info sheet, styles, drawer removal. */
    @Test
    public void neshanMapFollowsSelectedDevices() {
        MainActivity main = Flow.loginAsDemo();
        // The map is chosen before any device is ticked or the routing screen opens, so the Neshan
        // screen is the one started.
        chooseNeshan(main);
        tick(main, "Peugeot 405");
        tick(main, "Samand X3");
        Flow.click(main.getWindow().getDecorView(), R.id.directionBtn);
        RoutingNeshanActivity routing = (RoutingNeshanActivity) Flow.next(main);
        MapView map = routing.findViewById(R.id.map);
        assertEquals(2, map.getMarkers().size());

        Tracker.SERVER.addPosition(1, 35.7201, 51.4301, 40);
        // The marker order isn't asserted here, so any marker may match. Neshan uses its own
        // LatLng class, which is why the fully qualified name appears.
        Tracker.waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getLatLng().equals(new org.neshan.common.model.LatLng(35.7201, 51.4301))));
        Tracker.SERVER.addPosition(1, 35.7202, 51.4302, 41);
        Tracker.waitFor(() -> !map.getPolylines().isEmpty() && last(map.getPolylines().get(0).getPoints()).equals(new org.neshan.common.model.LatLng(35.7202, 51.4302)));
        int points = map.getPolylines().get(0).getPoints().size();
        Tracker.SERVER.addPosition(1, 35.7203, 51.4303, 42);
        Tracker.waitFor(() -> last(map.getPolylines().get(0).getPoints()).equals(new org.neshan.common.model.LatLng(35.7203, 51.4303)));
        assertEquals(1, map.getPolylines().size());
        assertEquals(points + 1, map.getPolylines().get(0).getPoints().size());

        View root = routing.getWindow().getDecorView();
        // Clicking the second row of the info sheet brings that device to the top. Its name is
        // taken before the click and compared with row 0 after it.
        RecyclerView sheet = routing.findViewById(R.id.recycler_deviceinfo);
        TextView second = sheet.getChildAt(1).findViewById(R.id.tv_nameDevice);
        String name = second.getText().toString();
        ((View) second.getParent()).performClick();
        Flow.settle(500);
        assertEquals(name, ((TextView) sheet.getChildAt(0).findViewById(R.id.tv_nameDevice)).getText().toString());
        // The camera target is recorded after the pick, so the all-devices button has to move it
        // elsewhere.
        org.neshan.common.model.LatLng picked = map.getCameraTargetPosition();
        Flow.click(root, R.id.btn_location_devices);
        assertNotEquals(picked, map.getCameraTargetPosition());

        boolean night = PreferenceHandler.getIsNight(routing);
        Flow.click(root, R.id.btn_swStyle);
        assertEquals(!night, PreferenceHandler.getIsNight(routing));
        // The expected style number depends on the flag read before the toggle: 1 if it was night,
        // 2 otherwise. The type button then sets 4.
        assertEquals(night ? 1 : 2, map.getMapStyle());
        Flow.click(root, R.id.btn_changeType);
        assertEquals(4, map.getMapStyle());
        Flow.click(root, R.id.btn_traffic);
        assertTrue(map.isTrafficEnabled());
        // Zooming out lowers the zoom by exactly one level.
        float zoom = map.getZoom();
        Flow.click(root, R.id.btn_zoom_out);
        assertEquals(zoom - 1, map.getZoom(), 0.01);

        // The lowercase search must still reach Samand X3's row, or switchOff would find no child.
        // Removal drops both the marker and the info-sheet entry.
        switchOff(routing, "samand");
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, sheet.getAdapter().getItemCount());
    }

    /** Back while the live map's device drawer is open closes the drawer, not the map. */
    @Test
    public void backClosesTheOpenDrawer() {
        MainActivity main = Flow.loginAsDemo();
        tick(main, "Peugeot 405");
        Flow.click(main.getWindow().getDecorView(), R.id.directionBtn);
        RoutingActivity routing = (RoutingActivity) Flow.next(main);
        DrawerLayout drawer = routing.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open when back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        routing.onBackPressed();
        Flow.settle(1000);
        assertFalse(routing.isFinishing());
        // The routing screen is not finishing and is still what Flow.next returns, so back only
        // closed the drawer.
        assertSame(routing, Flow.next(routing));
    }

    /** After another device is switched off in the drawer, DeviceSync still turns a tracker gone offline to its offline icon. */
    @Test
    public void deviceSyncShowsATrackerGoneOfflineOnGoogle() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        Activity routing = openWithOneSwitchedOff(main);
        List<Marker> markers = googleMap((FragmentActivity) routing).getMarkers();
        // The icon is read through a callable on each poll. The last marker in the list is the
        // device left switched on.
        awaitIcon(R.mipmap.car, () -> icon(markers.get(markers.size() - 1)));
    }

    /**
     * This is the same check as the Google test. Neshan is chosen first, and the markers come from
     * the MapView.
     */
    @Test
    public void deviceSyncShowsATrackerGoneOfflineOnNeshan() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        chooseNeshan(main);
        Activity routing = openWithOneSwitchedOff(main);
        List<org.neshan.mapsdk.model.Marker> markers = ((MapView) routing.findViewById(R.id.map)).getMarkers();
        awaitIcon(R.mipmap.car, () -> icon(markers.get(markers.size() - 1)));
    }

    /** Peugeot and Samand on the live map, the device sync started, then Peugeot switched off in the drawer. */
    private static Activity openWithOneSwitchedOff(MainActivity main) {
        tick(main, "Peugeot 405");
        tick(main, "Samand X3");
        Flow.click(main.getWindow().getDecorView(), R.id.directionBtn);
        Activity routing = Flow.next(main);
        // The long settle lets the routing screen start its periodic work before the switch-off.
        Flow.settle(5000);
        switchOff(routing, "Peugeot");
        return routing;
    }

    /** Samand's icon is the online one, then the offline one once the server reports it disconnected. */
    private static void awaitIcon(int online, java.util.concurrent.Callable<Integer> icon) throws Exception {
        // The online icon is asserted first, so a later offline icon is a change and not the
        // starting state.
        assertEquals(online, (int) icon.call());
        Tracker.SERVER.setConnected(2, false);
        try {
            // The loop polls for up to 30 seconds of wall time, settling the app and sleeping
            // briefly each round. The assert after it reports a timeout.
            long end = System.currentTimeMillis() + 30_000;
            while (icon.call() != R.mipmap.car_offline && System.currentTimeMillis() < end) {
                Flow.settle(100);
                Thread.sleep(50);
            }
            assertEquals(R.mipmap.car_offline, (int) icon.call());
        } finally {
            // Device 2 is reconnected in finally, so a failed assert still leaves the server as it
            // was.
            Tracker.SERVER.setConnected(2, true);
        }
    }

    /** Switches the device found by this search off in the live map's drawer. */
    private static void switchOff(Activity routing, String search) {
        Flow.type(routing.getWindow().getDecorView(), R.id.search, search);
        Flow.settle(500);
        Checkable row = ((RecyclerView) routing.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.swDevice);
        // The row must be on beforehand, because toggle flips the state. On an already-off row it
        // would switch the device on.
        assertTrue(row.isChecked());
        row.toggle();
        Flow.settle(1000);
    }

    /** The icon's drawable resource (the Google map stand-in keeps it in a private field). */
    private static int icon(Marker marker) throws Exception {
        // The private icon field holds a descriptor whose resourceId field is read. A renamed
        // field makes getDeclaredField throw and fail the test.
        java.lang.reflect.Field icon = Marker.class.getDeclaredField("icon");
        icon.setAccessible(true);
        Object descriptor = icon.get(marker);
        java.lang.reflect.Field id = descriptor.getClass().getDeclaredField("resourceId");
        id.setAccessible(true);
        return id.getInt(descriptor);
    }

    /** The resource a Neshan marker's bitmap was decoded from (the Carto stand-ins keep it in private fields). */
    private static int icon(org.neshan.mapsdk.model.Marker marker) {
        // The marker's private style, then its bitmap, then the wrapped Android bitmap are read.
        // Robolectric's bitmap shadow then reports the resource it was decoded from.
        Object style = org.robolectric.util.ReflectionHelpers.getField(marker, "style");
        Object bitmap = org.robolectric.util.ReflectionHelpers.getField(style, "bitmap");
        android.graphics.Bitmap android = org.robolectric.util.ReflectionHelpers.getField(bitmap, "androidBitmap");
        return org.robolectric.Shadows.shadowOf(android).getCreatedFromResId();
    }

    /**
     * Throws on an empty list, which is why callers wait for a polyline to exist first.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The drawer's "Maps" (Persian menus): Neshan chosen and sent. */
    static void chooseNeshan(MainActivity main) {
        Flow.drawer(main, main.getString(R.string.maps));
        View dialog = Flow.fragment(main, DialogMap.class).getView();
        ((Checkable) dialog.findViewById(R.id.neshan)).setChecked(true);
        Flow.click(dialog, R.id.send);
        // getDefaultMap is false once Neshan is saved; login sets it true for Google.
        assertFalse(PreferenceHandler.getDefaultMap(main));
    }

    /** Ticks the device's row on the main screen's list. */
    static void tick(MainActivity main, String name) {
        // Only rows currently laid out are searched, so a device scrolled out of view ends in the
        // AssertionError.
        ViewGroup list = main.findViewById(R.id.pager).findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.l_name)).getText().toString())) {
                row.findViewById(R.id.l_parentCheck).performClick();
                // The settle lets the selection take effect before the caller clicks the direction
                // button.
                Flow.settle(500);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static GoogleMap googleMap(FragmentActivity activity) {
        // The one-element array lets the callback lambda store the map. It stays null if the
        // callback hasn't run within the settle.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Flow.settle(100);
        return map[0];
    }
}
