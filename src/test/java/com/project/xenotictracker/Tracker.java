package com.project.xenotictracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.TrackerServer;

/**
 * The tracker server replacement, started once for all tests, with the app pointed at it through
 * the same settings the start command uses; and a wait that lets replies reach the main thread.
 */
final class Tracker {

    static final TrackerServer SERVER = TrackerServer.start(0);

    static {
        System.setProperty("tracker.base_url", SERVER.baseUrl());
        System.setProperty("geolocation.base_url", SERVER.baseUrl());
    }

    private Tracker() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
