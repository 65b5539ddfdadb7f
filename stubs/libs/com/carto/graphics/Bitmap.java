// Stand-in for the Carto mobile SDK's com.carto.graphics.Bitmap (not served by any registry):
// holds the Android bitmap it was made from (see com.carto.utils.BitmapUtils).
package com.carto.graphics;

public class Bitmap {
    private final android.graphics.Bitmap androidBitmap;

    public Bitmap(android.graphics.Bitmap androidBitmap) {
        this.androidBitmap = androidBitmap;
    }
}
