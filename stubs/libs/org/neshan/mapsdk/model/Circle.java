// Stand-in for the Neshan SDK's org.neshan.mapsdk.model.Circle (not served by any registry):
// a plain value, centre, radius in metres, fill colour and border style. MapView keeps the
// circles added to it.
package org.neshan.mapsdk.model;

import com.carto.graphics.Color;
import com.carto.styles.LineStyle;

import org.neshan.common.model.LatLng;

public class Circle {
    private final LatLng center;
    private final double radius;
    private final Color fillColor;
    private final LineStyle borderStyle;

    public Circle(LatLng center, double radius, Color fillColor, LineStyle borderStyle) {
        this.center = center;
        this.radius = radius;
        this.fillColor = fillColor;
        this.borderStyle = borderStyle;
    }

    // Read-back for tests.
    public LatLng getCenter() {
        return center;
    }

    // Read-back for tests.
    public double getRadius() {
        return radius;
    }
}
