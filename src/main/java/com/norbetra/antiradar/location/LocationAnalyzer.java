package com.norbetra.antiradar.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes GPS fixes from Android's LocationManager, hands each to the navigation engine, then to
 * the observers on the main thread.
 */
public enum LocationAnalyzer {
    INSTANCE;

    private final List<LocationObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            NavigationEngine.nativeSetLocation(location.getLongitude(), location.getLatitude(), location.getBearing());
            for (LocationObserver observer : observers) {
                observer.updateLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyError(1);
        }
    };

    /**
     * Asks for GPS fixes once; later calls do nothing. With the GPS off or no permission the
     * observers get errorLocation.
     */
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        LocationManager manager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
            initialized = true;
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                notifyError(1);
            }
        } catch (SecurityException e) {
            notifyError(2);
        }
    }

    /**
     * An observer is added once. With sendLast it gets the last fix at once, if there is one.
     */
    public void addObserver(LocationObserver observer, boolean sendLast) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        final Location last = lastLocation;
        if (sendLast && last != null) {
            mainHandler.post(() -> observer.updateLocation(last));
        }
    }

    public void removeObserver(LocationObserver observer) {
        observers.remove(observer);
    }

    private void notifyError(int error) {
        mainHandler.post(() -> {
            for (LocationObserver observer : observers) {
                observer.errorLocation(error);
            }
        });
    }
}
