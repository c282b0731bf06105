package com.norbetra.antiradar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetra.antiradar.AppDefines;
import com.norbetra.antiradar.NavApplication;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Setting {

    static SharedPreferences prefs() {
        return NavApplication.get().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** True while the overlay settings screen was asked for and its answer is not yet checked. */
    public static boolean isOverlayRequestPending() {
        return prefs().getBoolean("overlay_request_pending", false);
    }

    public static void setOverlayRequestPending(boolean pending) {
        prefs().edit().putBoolean("overlay_request_pending", pending).apply();
    }

    public static void setOverlayPermissionGranted(boolean granted) {
        prefs().edit().putBoolean("overlay_permission_granted", granted).apply();
    }

    public static boolean isBluetoothEnabled() {
        return prefs().getBoolean("bluetooth_enabled", false);
    }

    public static void setBluetoothEnabled(boolean enabled) {
        prefs().edit().putBoolean("bluetooth_enabled", enabled).apply();
    }

    /** 0: alerts inside the app only; any other mode also alerts over other apps. */
    public static int getAlertMode() {
        return prefs().getInt("alert_mode", 0);
    }

    public static void setAlertMode(int mode) {
        prefs().edit().putInt("alert_mode", mode).apply();
    }

    /** The account server's address: the app's own host unless a run or a test points it elsewhere. */
    public static String getServerAddress() {
        return prefs().getString("server_address", AppDefines.App.HOST_ADDRESS_FOUR);
    }

    public static void setServerAddress(String address) {
        prefs().edit().putString("server_address", address).apply();
    }

    /** Overlay size: 0 medium, 1 large, 2 small. */
    public static int getNotificationSize() {
        return prefs().getInt("notification_size", 0);
    }

    public static void setNotificationSize(int size) {
        prefs().edit().putInt("notification_size", size).apply();
    }

    /** Overlay theme: 2 night, 3 follows the engine's day and night, anything else day. */
    public static int getNightMode() {
        return prefs().getInt("night_mode", 0);
    }

    public static void setNightMode(int mode) {
        prefs().edit().putInt("night_mode", mode).apply();
    }

    /** Overlay position on the screen, 0 (top left) to 11. */
    public static int getNotificationPosition() {
        return prefs().getInt("notification_position", 0);
    }

    public static void setNotificationPosition(int position) {
        prefs().edit().putInt("notification_position", position).apply();
    }

    /** The extra slot for average-speed sections. */
    public static boolean isSchemesEnabled() {
        return prefs().getBoolean("schemes_enabled", false);
    }

    public static void setSchemesEnabled(boolean enabled) {
        prefs().edit().putBoolean("schemes_enabled", enabled).apply();
    }

    public static boolean isShowOnLockScreen() {
        return prefs().getBoolean("show_on_lock_screen", false);
    }

    public static void setShowOnLockScreen(boolean show) {
        prefs().edit().putBoolean("show_on_lock_screen", show).apply();
    }

    public static boolean isTransparentBackground() {
        return prefs().getBoolean("transparent_background", false);
    }

    public static void setTransparentBackground(boolean transparent) {
        prefs().edit().putBoolean("transparent_background", transparent).apply();
    }

    /** The hazard overlay itself. */
    public static boolean isNotificationsEnabled() {
        return prefs().getBoolean("notifications_enabled", true);
    }

    public static void setNotificationsEnabled(boolean enabled) {
        prefs().edit().putBoolean("notifications_enabled", enabled).apply();
    }
}
