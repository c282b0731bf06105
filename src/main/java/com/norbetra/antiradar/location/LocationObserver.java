package com.norbetra.antiradar.location;

import android.location.Location;

/**
 * Gets the fixes LocationAnalyzer hands out, on the main thread.
 */
public interface LocationObserver {

    void updateLocation(Location location);

    /** No fix can come: 1 the GPS is off, 2 the location permission is missing. */
    void errorLocation(int error);

    /**
     * Does nothing on either call, so an observer overrides only what it needs.
     */
    abstract class Simple implements LocationObserver {
        @Override
        public void updateLocation(Location location) {
        }

        @Override
        public void errorLocation(int error) {
        }
    }
}
