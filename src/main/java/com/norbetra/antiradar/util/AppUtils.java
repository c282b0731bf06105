package com.norbetra.antiradar.util;

/**
 * The user's state kept across restarts: account, premium, declined requests.
 */
public class AppUtils {

    public static boolean isSignedIn() {
        return Setting.prefs().getBoolean("signed_in", false);
    }
}
