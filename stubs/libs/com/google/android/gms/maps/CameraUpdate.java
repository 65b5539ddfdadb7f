// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps is not in
// the build): a camera change, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private final LatLng target;      // null: keep the target
    private final float zoom;         // NaN: keep the zoom
    private final float zoomBy;
    private final LatLngBounds bounds; // non-null: fit these bounds
    private final int width;          // 0: the map's own size
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update, from the current one and the map view's size in pixels. */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (bounds != null) {
            int w = width > 0 ? width : (mapWidth > 0 ? mapWidth : 512);
            int h = height > 0 ? height : (mapHeight > 0 ? mapHeight : 512);
            double pxW = Math.max(1, w - 2 * padding);
            double pxH = Math.max(1, h - 2 * padding);
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            // Web-mercator scale: 256 px show 360 degrees of longitude at zoom 0 (latitude taken as linear).
            double z = MAX_ZOOM;
            if (lngSpan > 0) z = Math.min(z, Math.log(pxW * 360 / (256 * lngSpan)) / Math.log(2));
            if (latSpan > 0) z = Math.min(z, Math.log(pxH * 180 / (256 * latSpan)) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), clamp((float) z));
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
        return new CameraPosition(newTarget, clamp(newZoom));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
