// Stand-in for the Carto mobile SDK's com.carto.graphics.Color (not served by any registry):
// a plain ARGB colour value.
package com.carto.graphics;

public class Color {
    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }
}
