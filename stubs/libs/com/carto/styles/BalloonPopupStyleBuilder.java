// Stand-in for the Carto mobile SDK's com.carto.styles.BalloonPopupStyleBuilder (not served by
// any registry).
package com.carto.styles;

public class BalloonPopupStyleBuilder {
    private int horizontalOffset;
    private int verticalOffset;

    public BalloonPopupStyleBuilder() {
    }

    public void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public BalloonPopupStyle buildStyle() {
        return new BalloonPopupStyle(horizontalOffset, verticalOffset);
    }
}
