// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps
// is not in the build): an icon, either a drawable resource id or a bitmap
// (see BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
