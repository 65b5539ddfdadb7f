// Stand-in for the Carto mobile SDK's com.carto.styles.MarkerStyle (not served by any registry):
// the finished, unchangeable style of a marker, made by MarkerStyleBuilder.buildStyle().
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyle {
    private final Bitmap bitmap;
    private final float size;

    MarkerStyle(Bitmap bitmap, float size) {
        this.bitmap = bitmap;
        this.size = size;
    }
}
