// Stand-in for the Neshan SDK's org.neshan.mapsdk.model.Polyline (not served by any registry):
// a plain value, the points (copied when made) and the line style. MapView keeps the polylines
// added to it.
package org.neshan.mapsdk.model;

import com.carto.styles.LineStyle;

import org.neshan.common.model.LatLng;

import java.util.ArrayList;

public class Polyline {
    private final ArrayList<LatLng> points;
    private final LineStyle style;

    public Polyline(ArrayList<LatLng> points, LineStyle style) {
        this.points = new ArrayList<>(points);
        this.style = style;
    }

    /** A copy of the points. */
    public ArrayList<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
