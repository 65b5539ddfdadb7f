/*
 * Keeps the application context in a lazily created single instance. On each getLocation call it
 * reads the cached last fix of every enabled provider and returns the one with the latest
 * timestamp, without requesting a new fix.
 */
package com.project.xenotictracker.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known position, from whichever location provider knows the newest one.
 */
public class LocationProvider {

    private static LocationProvider instance;
    private final Context context;

    private LocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null)
            instance = new LocationProvider(context);
        return instance;
    }

    /**
     * Null when no provider knows a position or location access is not granted.
     */
    public Location getLocation() {
        // Either fine or coarse permission is enough; null comes back here only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The strict greater-than keeps the earlier provider when times are equal; for
            // example, fixes at times 1000 and 2000 yield the one at 2000.
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
