/*
 * Keeps three process-wide counters for all, offline and online devices in static fields, with no
 * locking, so every caller reads and writes the same values.
 */
package com.project.xenotictracker.model;

public class AllSelectedDevice {
    /**
     * -1 means the count has not been set yet; all three counters start this way.
     */
    private static int sizeAll = -1;
    private static int sizeOffline = -1;
    private static int sizeOnline = -1;

    public static int getSizeAll() {
        return sizeAll;
    }

    public static void setSizeAll(int sizeAll) {
        AllSelectedDevice.sizeAll = sizeAll;
    }

    public static int getSizeOffline() {
        return sizeOffline;
    }

    public static void setSizeOffline(int sizeOffline) {
        AllSelectedDevice.sizeOffline = sizeOffline;
    }

    public static int getSizeOnline() {
        return sizeOnline;
    }

    public static void setSizeOnline(int sizeOnline) {
        AllSelectedDevice.sizeOnline = sizeOnline;
    }
}
