package com.norbetra.antiradar.util;

import android.content.Context;

import com.norbetra.antiradar.rustore.R;

import java.util.Locale;

/**
 * Metric distances and speeds as shown to the driver: 350 m, 1.2 km, km/h.
 */
public class UnitFormatter {

    /** The number part of a distance: metres below 1 km, else km with one decimal. */
    public static String formatDistance(int meters) {
        if (meters < 1000) {
            return String.valueOf(Math.max(meters, 0));
        }
        return String.format(Locale.US, "%.1f", meters / 1000f);
    }

    /** The unit that goes with formatDistance. */
    public static String formatDistanceUnit(Context context, double meters, boolean shortUnit) {
        return context.getString(meters < 1000 ? R.string.unit_m : R.string.unit_km);
    }

    public static String formatSpeed(int kmh) {
        return String.valueOf(kmh);
    }

    public static String getSpeedUnit(Context context) {
        return context.getString(R.string.unit_kmh);
    }

    // A distance with its unit
    public static String formatDistanceWithUnit(Context context, double meters, boolean shortUnit) {
        return formatDistance((int) meters) + " " + formatDistanceUnit(context, meters, shortUnit);
    }

    // A duration in seconds as h:mm:ss
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
