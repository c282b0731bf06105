/*
 * Keeps the user's state in the shared preferences returned by Setting.prefs(), each flag or value
 * under its own key. A value never written reads as false, 0 or an empty string. The decline
 * methods only ever set their flags to true; nothing in this class clears them. Writes use apply,
 * so later reads see them at once while saving to disk happens in the background. The signed-in
 * flag and the token are set by separate methods but removed together by endSession. onSignedIn
 * then loads the profile from the server.
 */
package com.norbetra.antiradar.util;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AuthService;

/**
 * The user's state kept across restarts: account, premium, declined requests.
 */
public class AppUtils {

    public static boolean isSignedIn() {
        // Only the flag is read; whether a token is stored is not checked.
        return Setting.prefs().getBoolean("signed_in", false);
    }

    public static void declineLocationService() {
        // apply updates the in-memory value at once, so a read right after this already sees true.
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
        // The check is API level 23 or higher; on lower levels there are no runtime permission
        // requests.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /** True when alerts go to a Bluetooth device the user chose. */
    public static boolean usesBluetoothDevice() {
        return Setting.prefs().getBoolean("bluetooth_device", false);
    }

    public static void setUsesBluetoothDevice(boolean uses) {
        Setting.prefs().edit().putBoolean("bluetooth_device", uses).apply();
    }

    /** True when the app starts on connecting to the car's Bluetooth. */
    public static boolean usesBluetoothConnection() {
        return Setting.prefs().getBoolean("bluetooth_connection", false);
    }

    public static void setUsesBluetoothConnection(boolean uses) {
        Setting.prefs().edit().putBoolean("bluetooth_connection", uses).apply();
    }

    public static boolean isPremium() {
        return Setting.prefs().getBoolean("premium", false);
    }

    /**
     * Premium is only ever switched on; no method in this class turns it off.
     */
    public static void activatePremium() {
        Setting.prefs().edit().putBoolean("premium", true).apply();
    }

    public static void saveCredentials(String email, String password) {
        // Email and password are written in one edit, so they are saved together.
        Setting.prefs().edit().putString("email", email).putString("password", password).apply();
    }

    public static String getEmail() {
        return Setting.prefs().getString("email", "");
    }

    public static String getPassword() {
        return Setting.prefs().getString("password", "");
    }

    public static String getUserName() {
        return Setting.prefs().getString("user_name", "");
    }

    public static void setUserName(String name) {
        Setting.prefs().edit().putString("user_name", name).apply();
    }

    public static String getToken() {
        // AuthService.call sends whatever this returns as the request token, including the default
        // when nothing was saved.
        return Setting.prefs().getString("token", "");
    }

    public static void setToken(String token) {
        Setting.prefs().edit().putString("token", token).apply();
    }

    public static void setSignedIn() {
        Setting.prefs().edit().putBoolean("signed_in", true).apply();
    }

    /** Ends the session: the signed-in flag and the token are cleared. */
    public static void endSession() {
        // Both keys are removed in one edit, so afterwards isSignedIn reads false and getToken
        // returns its default. Credentials, user names, premium and sync time are left as they
        // are.
        Setting.prefs().edit().remove("signed_in").remove("token").apply();
    }

    /** A new session: the account's profile settings are loaded and handed to the engine. */
    public static void onSignedIn() {
        // The shared profile object from AppState is handed to loadUserProfile. The engine is
        // updated only on success, and a failure is ignored because onInvokeFail is not
        // overridden.
        AppProfile.INSTANCE.loadUserProfile(AppState.INSTANCE.getProfile(), new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                AppProfile.INSTANCE.applyProfileToEngine();
            }
        });
    }

    public static long getLastSyncTime() {
        // 0 means no sync time has been saved.
        return Setting.prefs().getLong("last_sync_time", 0);
    }

    public static void setLastSyncTime(long time) {
        Setting.prefs().edit().putLong("last_sync_time", time).apply();
    }

    public static String getOsmUser() {
        return Setting.prefs().getString("osm_user", "");
    }

    public static void setOsmUser(String user) {
        // Called by the OSM login's answer reader, so it runs on the main thread once the server
        // has accepted the name.
        Setting.prefs().edit().putString("osm_user", user).apply();
    }
}
