// Stand-in for the Carto mobile SDK's com.carto.core.ScreenBounds (not served by any registry):
// a rectangle on the screen between two corners, in pixels.
package com.carto.core;

public class ScreenBounds {
    private final ScreenPos min;
    private final ScreenPos max;

    public ScreenBounds(ScreenPos min, ScreenPos max) {
        this.min = min;
        this.max = max;
    }

    public float getWidth() {
        return Math.abs(max.getX() - min.getX());
    }

    public float getHeight() {
        return Math.abs(max.getY() - min.getY());
    }
}
