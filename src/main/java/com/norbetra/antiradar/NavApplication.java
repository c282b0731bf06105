/*
 * Application object that publishes itself through a static getter, counts started activities and
 * initialises the native engine. get() returns null until onCreate has run. initPlatformAndCore
 * keeps a true result, so nativeInit runs only until it first succeeds and is tried again on every
 * call while it keeps returning false.
 */
package com.norbetra.antiradar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class NavApplication extends Application {

    private static NavApplication instance;
    private static final BackgroundTracker tracker = new BackgroundTracker();

    private boolean coreInitialized;
    private boolean started;

    public static NavApplication get() {
        return instance;
    }

    public static BackgroundTracker backgroundTracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered here so the count covers every activity from the first one started.
        registerActivityLifecycleCallbacks(tracker);
        AppState.INSTANCE.initialize(this);
    }

    public boolean isCoreInitialized() {
        return coreInitialized;
    }

    /**
     * Prepares the navigation engine and marks the core ready; false when the engine cannot start.
     */
    public boolean initPlatformAndCore() {
        if (!coreInitialized) {
            coreInitialized = NavigationEngine.nativeInit(getFilesDir().getAbsolutePath());
        }
        return coreInitialized;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Counts the app's started activities: in the background when none is started.
     */
    public static class BackgroundTracker implements ActivityLifecycleCallbacks {
        /**
         * Example: A starts (1), B starts (2), A stops (1), not in background; B stops (0), in
         * background. A configuration change stops the old instance before starting the new one,
         * so the count can touch 0 in between.
         */
        private int startedActivities;

        public boolean isInBackground() {
            return startedActivities == 0;
        }

        @Override public void onActivityStarted(Activity activity) { startedActivities++; }
        @Override public void onActivityStopped(Activity activity) { startedActivities--; }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
