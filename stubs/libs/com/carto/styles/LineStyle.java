// Stand-in for the Carto mobile SDK's com.carto.styles.LineStyle (not served by any registry):
// the finished, unchangeable style of a line, made by LineStyleBuilder.buildStyle().
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyle {
    private final Color color;
    private final float width;
    private final float stretchFactor;

    LineStyle(Color color, float width, float stretchFactor) {
        this.color = color;
        this.width = width;
        this.stretchFactor = stretchFactor;
    }
}
