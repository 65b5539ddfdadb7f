// Stand-in for the Carto mobile SDK's com.carto.utils.BitmapUtils (not served by any registry).
package com.carto.utils;

import com.carto.graphics.Bitmap;

public class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return new Bitmap(bitmap);
    }
}
