package com.norbetra.antiradar.util;

public class SystemHelper {

    /**
     * Keeps whether the Russia speed cams product must still be bought.
     */
    public static void setPurchaseRequired(android.app.Activity activity, boolean required) {
        Setting.prefs().edit().putBoolean("purchase_required", required).apply();
    }

    /** Hands the premium status to the engine, which unlocks its premium features. */
    public static void updatePremiumStatus() {
        com.norbetra.antiradar.NavigationEngine.nativeSetPremium(AppUtils.isPremium());
    }

    /** Opens a share chooser with the text textRes, followed by the app's web site when withLink. */
    public static void shareText(android.app.Activity activity, int textRes, boolean withLink) {
        String text = activity.getString(textRes);
        if (withLink) text += "\n" + com.norbetra.antiradar.AppDefines$Url.WEB_SITE;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivity(android.content.Intent.createChooser(intent, null));
    }
}
