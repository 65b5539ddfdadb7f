/*
 * Pairs a Carto line style builder with the list of Neshan points the line passes through, so both
 * travel as one object. The constructor keeps the given list itself, and getPoints returns that
 * same list, so changes made through getPoints or setPoints are visible to every holder.
 */
package com.project.xenotictracker;

import com.carto.styles.LineStyleBuilder;

import java.util.ArrayList;

import org.neshan.common.model.LatLng;

public class PolyLineOptionsNeshan {
    private LineStyleBuilder lineStyleBuilder;
    private ArrayList<LatLng> points;

    public PolyLineOptionsNeshan(LineStyleBuilder lineStyleBuilder, ArrayList<LatLng> points) {
        this.lineStyleBuilder = lineStyleBuilder;
        this.points = points;
    }

    public LineStyleBuilder getLineStyleBuilder() {
        return lineStyleBuilder;
    }

    public void setLineStyleBuilder(LineStyleBuilder lineStyleBuilder) {
        this.lineStyleBuilder = lineStyleBuilder;
    }

    public ArrayList<LatLng> getPoints() {
        return points;
    }

    /**
     * Appends each given point to the stored list instead of replacing it. The constructor
     * therefore must have received a non-null list.
     */
    public void setPoints(ArrayList<LatLng> points) {
        for (LatLng latLng : points) {
            this.points.add(latLng);
        }
    }
}
