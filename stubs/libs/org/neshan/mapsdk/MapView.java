// Stand-in for the Neshan map SDK's org.neshan.mapsdk.MapView (not served by any registry).
// A plain view (a flat background, no tiles) that keeps what a map holds: the camera (target,
// zoom), the style, the traffic and my-location flags, the markers, polylines and circles added
// and not removed, and the listeners set on it. Every camera change calls the camera-move and
// then the camera-idle listener, posted to the main looper as the real map reports from its own
// thread. The map has no ready callback: the screens use it as soon as findViewById returns it.
package org.neshan.mapsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.carto.core.ScreenBounds;

import org.neshan.common.model.LatLng;
import org.neshan.common.model.LatLngBounds;
import org.neshan.mapsdk.model.Circle;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends RelativeLayout {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        void OnMarkerClicked(Marker marker);
    }

    /** The map's UI settings; plain flags. */
    public static class Settings {
        private boolean myLocationButtonEnabled;
        private boolean mapRotationEnabled = true;
        private boolean zoomControlsEnabled;
        private boolean markerClusteringEnabled;

        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }

        public void setMapRotationEnabled(boolean enabled) {
            mapRotationEnabled = enabled;
        }

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControlsEnabled = enabled;
        }

        public void setMarkerClusteringEnabled(boolean enabled) {
            markerClusteringEnabled = enabled;
        }
    }

    private static final float MAX_ZOOM = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Settings settings = new Settings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2;
    private int mapStyle = 1;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE5E3DF);
        // A hidden placeholder with id 1, where the screens look for the zoom controls
        // (findViewById(1)) to hide and move them.
        View zoomControls = new View(context);
        zoomControls.setId(1);
        zoomControls.setVisibility(GONE);
        addView(zoomControls, new RelativeLayout.LayoutParams(0, 0));
    }

    public Settings getSettings() {
        return settings;
    }

    public void setMapStyle(int style) {
        mapStyle = style;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // ---- camera (the duration is ignored: every move is immediate) ----

    public void moveCamera(LatLng target, float duration) {
        cameraTarget = target;
        cameraChanged();
    }

    public void setZoom(float zoom, float duration) {
        this.zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
        cameraChanged();
    }

    public float getZoom() {
        return zoom;
    }

    public LatLng getCameraTargetPosition() {
        return cameraTarget;
    }

    /** Centres the camera on the bounds, at the largest zoom that shows them inside screenBounds. */
    public void moveToCameraBounds(LatLngBounds bounds, ScreenBounds screenBounds, boolean integerZoom, float duration) {
        LatLng min = bounds.getMin();
        LatLng max = bounds.getMax();
        cameraTarget = new LatLng((min.getLatitude() + max.getLatitude()) / 2, (min.getLongitude() + max.getLongitude()) / 2);
        double width = screenBounds.getWidth() > 0 ? screenBounds.getWidth() : 512;
        double height = screenBounds.getHeight() > 0 ? screenBounds.getHeight() : 512;
        double lngSpan = Math.abs(max.getLongitude() - min.getLongitude());
        double latSpan = Math.abs(max.getLatitude() - min.getLatitude());
        // Web-mercator scale: 256 px show 360 degrees of longitude at zoom 0 (latitude taken as linear).
        double z = MAX_ZOOM;
        if (lngSpan > 0) z = Math.min(z, log2(width * 360 / (256 * lngSpan)));
        if (latSpan > 0) z = Math.min(z, log2(height * 180 / (256 * latSpan)));
        z = Math.max(0, z);
        zoom = (float) (integerZoom ? Math.floor(z) : z);
        cameraChanged();
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private void cameraChanged() {
        mainHandler.post(() -> {
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    // ---- content ----

    public void addMarker(Marker marker) {
        if (marker != null && !markers.contains(marker)) markers.add(marker);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void addPolyline(Polyline polyline) {
        if (polyline != null && !polylines.contains(polyline)) polylines.add(polyline);
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public void addCircle(Circle circle) {
        if (circle != null && !circles.contains(circle)) circles.add(circle);
    }

    public void removeCircle(Circle circle) {
        circles.remove(circle);
    }

    // ---- listeners ----

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // ---- read-back for tests ----

    // Read-back for tests: the markers now on the map, in the order added.
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    // Read-back for tests: the polylines now on the map, in the order added.
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // Read-back for tests: the circles now on the map, in the order added.
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    // Read-back for tests: the last style set (1 day, 2 night, 4 satellite in this app).
    public int getMapStyle() {
        return mapStyle;
    }

    // Read-back for tests.
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- for tests: simulate the user ----

    // For tests: a user's tap on this marker, reported to the marker-click listener.
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null) onMarkerClickListener.OnMarkerClicked(marker);
    }

    // For tests: a user's tap on the map at this position, reported to the map-click listener.
    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(latLng);
    }
}
