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

    public static boolean premium;

    public static void nativeSetPremium(boolean enabled) {
        premium = enabled;
    }
}
