package com.norbetra.antiradar.core;

/**
 * How the engine alerts for one hazard profile: with local notifications (drawn over other apps)
 * or not.
 */
public class HazardProfile {
    private final boolean localNotifications;

    public HazardProfile(boolean localNotifications) {
        this.localNotifications = localNotifications;
    }

    public boolean isLocalNotifications() {
        return localNotifications;
    }
}
