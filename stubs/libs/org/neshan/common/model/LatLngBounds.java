// Stand-in for the Neshan SDK's org.neshan.common.model.LatLngBounds (not served by any
// registry): the box between a south-west (min) and a north-east (max) corner.
package org.neshan.common.model;

public class LatLngBounds {
    private final LatLng min;
    private final LatLng max;

    public LatLngBounds(LatLng min, LatLng max) {
        this.min = min;
        this.max = max;
    }

    public LatLng getMin() {
        return min;
    }

    public LatLng getMax() {
        return max;
    }
}
