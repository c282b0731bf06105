package com.norbetra.antiradar.util;

public class SystemHelper {

    /**
     * Keeps whether the Russia speed cams product must still be bought.
     */
    public static void setPurchaseRequired(android.app.Activity activity, boolean required) {
        Setting.prefs().edit().putBoolean("purchase_required", required).apply();
    }
}
