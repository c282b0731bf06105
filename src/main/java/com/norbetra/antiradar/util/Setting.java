package com.norbetra.antiradar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetra.antiradar.NavApplication;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Setting {

    static SharedPreferences prefs() {
        return NavApplication.get().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Overlay size: 0 medium, 1 large, 2 small. */
    public static int getNotificationSize() {
        return prefs().getInt("notification_size", 0);
    }

    /** Overlay theme: 2 night, 3 follows the engine's day and night, anything else day. */
    public static int getNightMode() {
        return prefs().getInt("night_mode", 0);
    }

    /** Overlay position on the screen, 0 (top left) to 11. */
    public static int getNotificationPosition() {
        return prefs().getInt("notification_position", 0);
    }

    /** The extra slot for average-speed sections. */
    public static boolean isSchemesEnabled() {
        return prefs().getBoolean("schemes_enabled", false);
    }

    public static boolean isShowOnLockScreen() {
        return prefs().getBoolean("show_on_lock_screen", false);
    }

    public static boolean isTransparentBackground() {
        return prefs().getBoolean("transparent_background", false);
    }

    /** The hazard overlay itself. */
    public static boolean isNotificationsEnabled() {
        return prefs().getBoolean("notifications_enabled", true);
    }
}
