// Stand-in for the Carto mobile SDK's com.carto.styles.LineStyleBuilder (not served by any
// registry). Not final, with a public no-arg constructor: the app subclasses it
// (LineStyleBuilderXenotic).
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyleBuilder {
    private Color color = new Color(0xFF000000);
    private float width = 1;
    private float stretchFactor = 1;

    public LineStyleBuilder() {
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setStretchFactor(float stretchFactor) {
        this.stretchFactor = stretchFactor;
    }

    public LineStyle buildStyle() {
        return new LineStyle(color, width, stretchFactor);
    }
}
