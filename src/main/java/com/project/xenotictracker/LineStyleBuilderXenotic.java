/*
 * Adds a list of map points to the Carto line style builder. add appends even duplicates, and
 * remove deletes only the first point equal to its argument.
 */
package com.project.xenotictracker;

import com.carto.styles.LineStyleBuilder;

import java.util.ArrayList;

import org.neshan.common.model.LatLng;

public class LineStyleBuilderXenotic extends LineStyleBuilder {
    ArrayList<LatLng> latLngs = new ArrayList<>();

    public void add(LatLng point) {
        latLngs.add(point);
    }

    public void remove(LatLng point) {
        latLngs.remove(point);
    }
}
