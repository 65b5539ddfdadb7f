// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (play-services-maps is not
// in the build): a plain value made by GoogleMap.addPolyline; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline; map is the map's polyline list, which remove() leaves. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = options.getPoints();
        color = options.getColor();
        width = options.getWidth();
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }
}
