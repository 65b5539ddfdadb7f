/*
 * Converts between a circle radius in meters and a point on that circle's edge, given the circle's
 * center as a LatLng.
 */
package com.project.xenotictracker.helper.mapareas;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class MapAreasUtils {

    /**
     * Puts the edge point due east of the center: meters divided by Earth radius is an angle in
     * radians, which becomes degrees and is divided by cos(latitude) because longitude degrees
     * shrink away from the equator; at the equator, 1000 m gives about 0.00899 degrees.
     */
    public static LatLng toRadiusLatLng(LatLng center, double radius) {
        double radiusAngle = Math.toDegrees(radius / MapAreasConstants.RADIUS_OF_EARTH_METERS) /
                Math.cos(Math.toRadians(center.latitude));
        return new LatLng(center.latitude, center.longitude + radiusAngle);

    }

    /**
     * Returns the distance in meters from Location.distanceBetween, which writes it into result[0]
     * as a float.
     */
    public static double toRadiusMeters(LatLng center, LatLng radius) {
        float[] result = new float[1];
        Location.distanceBetween(center.latitude, center.longitude,
                radius.latitude, radius.longitude, result);
        return result[0];
    }
}
