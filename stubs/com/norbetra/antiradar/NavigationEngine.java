/*
 * Stand-in for the app's native navigation engine (a C++ library not in this source).
 * It keeps what it is told in static fields and answers from them; a run or a test sets its state.
 */
package com.norbetra.antiradar;

public class NavigationEngine {

    public static boolean initialized;
    public static int refreshLiveDataPeriod;

    public static boolean nativeInit(String dataPath) {
        initialized = true;
        return true;
    }

    public static void nativeSetRefreshLiveDataPeriod(int period) {
        refreshLiveDataPeriod = period;
    }

    public static boolean night;
    public static int speedCamerasCount;
    /** The user's map objects by type (1 track, 2 bookmark, 3 camera, 7 fine, 50 blocked hazard). */
    public static final java.util.Map<Integer, Integer> mapObjectCounts = new java.util.HashMap<>();

    public static boolean nativeIsNight() {
        return night;
    }

    public static int nativeGetSpeedCamerasCount() {
        return speedCamerasCount;
    }

    public static int nativeGetMapObjectCountByType(int type) {
        return mapObjectCounts.getOrDefault(type, 0);
    }
}
