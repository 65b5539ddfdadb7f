/*
 * Exercises the Google map screens. The manual-routing fragment places a marker from typed
 * coordinates and drives its map controls. MainTestMapActivity plays a recorded route along a seek
 * bar. The map is taken from its fragment's async callback each time, and playback is awaited with
 * Tracker.waitFor, because progress advances on its own. Route ends are checked through ReplayTest
 * helpers that drag the bar and find the marker titled with the end string.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.project.xenotictracker.Test.MainTestMapActivity;
import com.project.xenotictracker.fragment.FragmentManualRouting;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MapScreensTest {

    /** The drawer's directions entry; typed coordinates put a marker there (both are needed), then the map controls. */
    @Test
    public void manualCoordinatesPlaceAMarker() {
        MainActivity main = Flow.loginAsDemo();
        Flow.drawer(main, main.getString(R.string.direction));
        assertEquals(main.getString(R.string.direction), ((TextView) main.findViewById(R.id.toolbar_main_title)).getText().toString());
        FragmentManualRouting manual = Flow.fragment(main, FragmentManualRouting.class);
        View root = manual.getView();
        // The map comes through a callback, so it is held in a one-element array and read after
        // the settle.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) manual.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Flow.settle(100);

        // With only the latitude filled in, the button adds nothing, so both fields are required.
        Flow.type(root, R.id.lat, "35.7448");
        Flow.click(root, R.id.directionBtn);
        assertTrue(map[0].getMarkers().isEmpty());
        Flow.type(root, R.id.lng, "51.3753");
        Flow.click(root, R.id.directionBtn);
        // A full coordinate pair adds one marker and centres the camera on it at zoom 17.
        assertEquals(new LatLng(35.7448, 51.3753), map[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(35.7448, 51.3753), map[0].getCameraPosition().target);
        assertEquals(17, map[0].getCameraPosition().zoom, 0.01);

        // Zoom out starts from 17, so the expected zoom is 16. The type button leads to the hybrid
        // map.
        Flow.click(root, R.id.btn_changeType);
        Flow.click(root, R.id.btn_traffic);
        Flow.click(root, R.id.btn_zoom_out);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        assertTrue(map[0].isTrafficEnabled());
        assertEquals(16, map[0].getCameraPosition().zoom, 0.01);
    }

    /** A lone decimal point typed as latitude places no marker, and the screen stays. */
    @Test
    public void manualCoordinatesIgnoreANonNumber() {
        MainActivity main = Flow.loginAsDemo();
        Flow.drawer(main, main.getString(R.string.direction));
        FragmentManualRouting manual = Flow.fragment(main, FragmentManualRouting.class);
        View root = manual.getView();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) manual.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Flow.settle(100);

        // A lone "." is not a number, so no marker is placed even with a valid longitude.
        Flow.type(root, R.id.lat, ".");
        Flow.type(root, R.id.lng, "51.3753");
        Flow.click(root, R.id.directionBtn);
        assertTrue(map[0].getMarkers().isEmpty());
    }

    /** The developer's test map, started by its manifest entry, plays its recorded route back; scrubbed near the end, it finishes. */
    @Test
    public void testMapAnimatesItsRoute() {
        MainTestMapActivity screen = (MainTestMapActivity) Flow.open(new Intent(RuntimeEnvironment.getApplication(), MainTestMapActivity.class));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapTest)).getMapAsync(m -> map[0] = m);
        SeekBar progress = screen.findViewById(R.id.seekBar_move);
        // Once progress reaches 3, the newest polyline must hold at least 3 points, so drawing
        // keeps up with playback.
        Tracker.waitFor(() -> progress.getProgress() >= 3);
        assertTrue(map[0].getPolylines().get(map[0].getPolylines().size() - 1).getPoints().size() >= 3);
        // The bar is dragged to 31/34 of its length; playback from there must reach the end
        // marker.
        ReplayTest.drag(progress, 31 / 34f);
        Tracker.waitFor(() -> ReplayTest.titled(map[0], screen.getString(R.string.end)) != null);
        // The end marker sits at the route's final coordinate.
        assertEquals(new LatLng(35.687191, 51.428084), ReplayTest.titled(map[0], screen.getString(R.string.end)).getPosition());
    }

    /** The test map's bar dragged to its very end finishes the route, drawn up to its last point. */
    @Test
    public void testMapScrubbedToItsEndDrawsTheLastPoint() {
        MainTestMapActivity screen = (MainTestMapActivity) Flow.open(new Intent(RuntimeEnvironment.getApplication(), MainTestMapActivity.class));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapTest)).getMapAsync(m -> map[0] = m);
        SeekBar progress = screen.findViewById(R.id.seekBar_move);
        // It waits for playback to start before the drag, so the drag isn't overridden by the
        // first tick.
        Tracker.waitFor(() -> progress.getProgress() >= 1);
        ReplayTest.drag(progress, 1f);
        Tracker.waitFor(() -> ReplayTest.titled(map[0], screen.getString(R.string.end)) != null);
        // The newest polyline has to end at the same final coordinate as the end marker.
        List<LatLng> line = map[0].getPolylines().get(map[0].getPolylines().size() - 1).getPoints();
        assertEquals(new LatLng(35.687191, 51.428084), line.get(line.size() - 1));
    }
}
