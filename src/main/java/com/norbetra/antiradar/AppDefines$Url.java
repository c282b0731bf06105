package com.norbetra.antiradar;

public class AppDefines$Url {
    /**
     * The prefix ends in "id=", so appending a package name such as APP_PRO_VERSION gives that
     * app's store page.
     */
    public static final String PLAY_MARKET_HTTPS_APP_PREFIX             = "https://play.google.com/store/apps/details?id=";
    public static final String APP_PRO_VERSION                          = "com.norbetra.antiradar.pro";

    public static final String WEB_SITE                                 = "http://radarapp.example";
    public static final String WEB_SITE_FACEBOOK                        = "http://www.facebook.com/radarapp";
    /**
     * This app-scheme form opens only when the handling app is installed, so the web form above
     * serves as the other choice.
     */
    public static final String WEB_SITE_FACEBOOK_NATIVE                 = "fb://profile/100000000000000";
    public static final String WEB_SITE_VC                              = "http://vk.com/radarapp";
    /**
     * Policy and terms pages vary by edition and language, so the caller picks the constant
     * matching the running build and locale.
     */
    public static final String WEB_PRIVACY_POLICY_PRO                   = "http://radarapp.example/legal/android/rd/paid/privacy_policy.html";
    public static final String WEB_PRIVACY_POLICY_FREE                  = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions.html";
    public static final String WEB_PRIVACY_POLICY_FREE_RU               = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions_ru.html";
    public static final String WEB_PRIVACY_POLICY_HUAWEI                = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions_huawei.html";
    public static final String WEB_PRIVACY_POLICY_HUAWEI_RU             = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions_huawei_ru.html";
    public static final String WEB_TERMS_AND_CONDITIONS_PRO             = "http://radarapp.example/legal/android/rd/paid/terms_and_conditions.html";
    public static final String WEB_TERMS_AND_CONDITIONS_FREE            = "http://radarapp.example/legal/android/rd/free/terms_and_conditions.html";
    public static final String WEB_TERMS_AND_CONDITIONS_HUAWEI          = "http://radarapp.example/legal/android/rd/paid/terms_and_conditions.html";
    public static final String WEB_BLOG                                 = "http://blog.radarapp.example";

    /**
     * Two prefixes for one link kind: the custom scheme and its http host form. Strip or match
     * either before reading the rest.
     */
    public static final String GE0_PREFIX                               = "ge0://";
    public static final String HTTP_GE0_PREFIX                          = "http://ge0.me/";

    public static final String TWITTER_URL_HTTP                         = "https://twitter.com/radarapp";
    public static final String WHATSAPP_URL_HTTP                        = "https://chat.whatsapp.com/INVITE_CODE";

    public static final String TELEGRAM_URL_URL                         = "https://t.me/radarapp";
    public static final String TELEGRAM_URL_APP                         = "tg://resolve?domain=radarapp";
    public static final String TELEGRAM_URL_NEWS                        = "https://t.me/radarapp_news";
    public static final String TELEGRAM_URL_NEWS_APP                    = "tg://resolve?domain=radarapp_news";
    public static final String TELEGRAM_URL_UZ_APP                      = "tg://resolve?domain=radarapp_uz";
    public static final String TELEGRAM_URL_KZ_APP                      = "tg://resolve?domain=radarapp_kz";
    public static final String TELEGRAM_URL_UA_APP                      = "tg://resolve?domain=radarapp_ua";

    public static final String OSM_REGISTER                             = "https://www.openstreetmap.org/user/new";
    public static final String OSM_RECOVER_PASSWORD                     = "https://www.openstreetmap.org/user/forgot-password";
    public static final String OSM_ABOUT                                = "https://wiki.openstreetmap.org/wiki/About_OpenStreetMap";

    /**
     * These pages are bundled in the app's assets and load through the android_asset path without
     * network access.
     */
    public static final String VOICE_HELP                               = "file:///android_asset/google_tts_help.html";
    public static final String FAQ                                      = "file:///android_asset/faq.html";
    public static final String COPYRIGHTS                               = "file:///android_asset/copyrights.html";
    public static final String OPENING_HOURS_MANUAL                     = "file:///android_asset/opening_hours_how_to_edit.html";

    /**
     * Joined in this order: MAIL_TO + address + MAIL_SUBJECT + subject + MAIL_BODY + body. Subject
     * and body text must be percent-encoded.
     */
    public static final String MAIL_TO                                  = "mailto:";
    public static final String MAIL_SUBJECT                             = "?subject=";
    public static final String MAIL_BODY                                = "&body=";

    private AppDefines$Url() {}
}
