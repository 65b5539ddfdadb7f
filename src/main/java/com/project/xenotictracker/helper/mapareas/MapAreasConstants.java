/*
 * Holds the Earth radius in meters that the map-area conversions use.
 */
package com.project.xenotictracker.helper.mapareas;

public class MapAreasConstants {

    public static final double RADIUS_OF_EARTH_METERS = 6371009;
}
