// Stand-in for the Carto mobile SDK's com.carto.styles.BalloonPopupStyle (not served by any
// registry): the finished style of a marker's info window, made by
// BalloonPopupStyleBuilder.buildStyle().
package com.carto.styles;

public class BalloonPopupStyle {
    private final int horizontalOffset;
    private final int verticalOffset;

    BalloonPopupStyle(int horizontalOffset, int verticalOffset) {
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }
}
