package com.norbetra.antiradar;

public class AppDefines$Package {
    /**
     * Editions differ only by package suffix. APP_PRO_PACKAGE equals
     * AppDefines$Url.APP_PRO_VERSION.
     */
    public static final String APP_LITE_PACKAGE                         = "com.norbetra.antiradar";
    public static final String APP_PRO_PACKAGE                          = "com.norbetra.antiradar.pro";
    public static final String APP_SAMSUNG_PACKAGE                      = "com.norbetra.antiradar.samsung";
    public static final String FB_PACKAGE                               = "com.facebook.katana";
    public static final String TWITTER_PACKAGE                          = "com.twitter.android";

    private AppDefines$Package() {}
}
