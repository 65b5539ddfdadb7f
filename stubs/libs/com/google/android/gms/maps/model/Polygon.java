// Stand-in for Google Maps' com.google.android.gms.maps.model.Polygon (play-services-maps is not in
// the build). The app only names the type (in GoogleMap.OnPolygonClickListener) and never adds one.
package com.google.android.gms.maps.model;

public final class Polygon {
    private Polygon() {
    }
}
