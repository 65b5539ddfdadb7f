// Stand-in for the Carto mobile SDK's com.carto.styles.MarkerStyleBuilder (not served by any
// registry).
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyleBuilder {
    private Bitmap bitmap;
    private float size = 20;

    public MarkerStyleBuilder() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(bitmap, size);
    }
}
