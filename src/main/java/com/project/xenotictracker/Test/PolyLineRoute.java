/*
 * Adds a polyline holding only the given location to a Google Map and returns the Polyline the map
 * creates.
 */
package com.project.xenotictracker.Test;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class PolyLineRoute {


    /**
     * @param latLng current location  for add polyline
     */
    public static Polyline createLine(GoogleMap googleMap, LatLng latLng) {

        // Default options are used, so the line takes the map's default color and width.
        PolylineOptions mPolylineOption = new PolylineOptions();


        mPolylineOption.add(latLng);
        return googleMap.addPolyline(mPolylineOption);


    }


}
