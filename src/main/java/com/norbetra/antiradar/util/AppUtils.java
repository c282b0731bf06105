package com.norbetra.antiradar.util;

/**
 * The user's state kept across restarts: account, premium, declined requests.
 */
public class AppUtils {

    public static boolean isSignedIn() {
        return Setting.prefs().getBoolean("signed_in", false);
    }

    public static void declineLocationService() {
        Setting.prefs().edit().putBoolean("declined_location_service", true).apply();
    }

    public static boolean isLocationServiceDeclined() {
        return Setting.prefs().getBoolean("declined_location_service", false);
    }

    public static void declineBackgroundLocation() {
        Setting.prefs().edit().putBoolean("declined_background_location", true).apply();
    }

    public static boolean isBackgroundLocationDeclined() {
        return Setting.prefs().getBoolean("declined_background_location", false);
    }

    public static void declinePostNotifications() {
        Setting.prefs().edit().putBoolean("declined_post_notifications", true).apply();
    }

    public static boolean isPostNotificationsDeclined() {
        return Setting.prefs().getBoolean("declined_post_notifications", false);
    }

    public static void declineOverlay() {
        Setting.prefs().edit().putBoolean("declined_overlay", true).apply();
    }

    public static boolean isOverlayDeclined() {
        return Setting.prefs().getBoolean("declined_overlay", false);
    }

    public static void declineBluetooth() {
        Setting.prefs().edit().putBoolean("declined_bluetooth", true).apply();
    }

    public static boolean isBluetoothDeclined() {
        return Setting.prefs().getBoolean("declined_bluetooth", false);
    }

    /** Runtime permissions exist from Android 6 (M); below it there is nothing to ask. */
    public static boolean canAskPermissions() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /** True when alerts go to a Bluetooth device the user chose. */
    public static boolean usesBluetoothDevice() {
        return Setting.prefs().getBoolean("bluetooth_device", false);
    }

    /** True when the app starts on connecting to the car's Bluetooth. */
    public static boolean usesBluetoothConnection() {
        return Setting.prefs().getBoolean("bluetooth_connection", false);
    }

    public static void grantPremium() {
        Setting.prefs().edit().putBoolean("premium", true).apply();
    }

    public static boolean isPremium() {
        return Setting.prefs().getBoolean("premium", false);
    }
}
