// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (play-services-maps is not in
// the build): a plain value made by GoogleMap.addCircle; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;

    /** Made by GoogleMap.addCircle; map is the map's circle list, which remove() leaves. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.remove(this);
    }
}
