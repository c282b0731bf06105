/*
 * Holds the app's fixed values in nested groups: intent action names, data file names and format
 * versions, server bases, contact addresses, the foreground notification id, edition package
 * names, an activity request code, web and in-app links, and video ids. It keeps no state and runs
 * no code, so any part of the app can read these values at any time. Changing a value changes
 * every place that reads it, which can include intents and files that the running app already
 * holds.
 */
package com.norbetra.antiradar;

public class AppDefines {

    /**
     * Fields of an interface are implicitly public static final. A receiver or service matches
     * these strings exactly, so RESTART_ACTION's different middle segment must be kept as written.
     */
    public interface ACTION {
        String MAIN_ACTION = "com.norbetra.antiradar.action.main";
        String INIT_ACTION = "com.norbetra.antiradar.action.init";
        String RESTART_ACTION = "com.norbetra.antiradar.service.restartAction";
        String PREV_ACTION = "com.norbetra.antiradar.action.prev";
        String PLAY_ACTION = "com.norbetra.antiradar.action.play";
        String NEXT_ACTION = "com.norbetra.antiradar.action.next";
        String STARTFOREGROUND_ACTION = "com.norbetra.antiradar.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.norbetra.antiradar.action.stopforeground";
    }

    public static class App {
        /**
         * These are bare file names with no directory. The temporary map name is distinct from the
         * map image name, so both files can exist at once.
         */
        public static final String VESTIGO_PACKAGE_NAME                     = "package.vpk";
        public static final String VESTIGO_MAP_IMAGE_NAME                   = "map.dat";
        public static final String VESTIGO_MAP_IMAGE_TEMP_NAME              = "download.dat";

        public static final String ASSETS_LIST_FILENAME                     = "maplst.txt";
        public static final String ASSETS_LIST_FILENAME_TEMP                = "maplst_temp.txt";
        public static final String ASSETS_LIST_FILENAME_UTRUCK              = "maplst_utruck.txt";

        /**
         * Each format version is split into a major int and a minor int, giving data 5.4, map 5.0
         * and voice 7.0. Code that reads a version needs both fields of its pair.
         */
        public static final int DATA_MAJOR_VERSION                          = 5;
        public static final int DATA_MINOR_VERSION                          = 4;

        public static final int MAP_DATA_FORMAT_MAJOR_VERSION               = 5;
        public static final int MAP_DATA_FORMAT_MINOR_VERSION               = 0;

        public static final int VOICE_DATA_FORMAT_MAJOR_VERSION             = 7;
        public static final int VOICE_DATA_FORMAT_MINOR_VERSION             = 0;

        public static final String HOST_ENV                                 = "prod";

        /**
         * These four are alternative server bases, and none of them ends with a slash. Code that
         * appends a path to any of them must add the separator itself.
         */
        public static final String HOST_ADDRESS_ONE                         = "http://radarapp.example/ftp";
        public static final String HOST_ADDRESS_TWO                         = "http://radarapp-mirror.example";
        public static final String HOST_ADDRESS_THREE                       = "http://devstudio.example";
        public static final String HOST_ADDRESS_FOUR                        = "http://radarapp-web.example";
    }

    public static class Email
    {
        /**
         * All four constants currently hold the same address. Each is a separate field, so
         * changing one leaves the other three as they are.
         */
        public static final String FEEDBACK     = "support@radarapp.example";
        public static final String SUPPORT      = "support@radarapp.example";
        public static final String SUBSCRIBE    = "support@radarapp.example";
        public static final String RATING       = "support@radarapp.example";

        /**
         * The private constructor stops anyone from creating an instance, so the class serves only
         * as a holder for these constants.
         */
        private Email() {}
    }

    public interface NOTIFICATION_ID {
        /**
         * Android's startForeground rejects an id of 0. This id must stay nonzero, and it must
         * stay the same while the service runs so the same notification is updated.
         */
        int FOREGROUND_SERVICE = 101;
    }

    public static class Package {
        /**
         * Editions differ only by package suffix. APP_PRO_PACKAGE equals
         * AppDefines.Url.APP_PRO_VERSION.
         */
        public static final String APP_LITE_PACKAGE                         = "com.norbetra.antiradar";
        public static final String APP_PRO_PACKAGE                          = "com.norbetra.antiradar.pro";
        public static final String APP_SAMSUNG_PACKAGE                      = "com.norbetra.antiradar.samsung";
        /**
         * These two are package names of other apps and not editions of this one.
         */
        public static final String FB_PACKAGE                               = "com.facebook.katana";
        public static final String TWITTER_PACKAGE                          = "com.twitter.android";

        private Package() {}
    }

    public static class Service {
        /**
         * Activity results come back with the request code that was passed in. This value must be
         * non-negative for a result to be delivered, and the result handler must compare against
         * this same constant.
         */
        public static final int PurchasePremiumRequestCode  = 111; //Request code for PurchasePremium
    }

    public static class Url {
        /**
         * The prefix ends with "id=", so a package name is appended to it directly. For example,
         * PLAY_MARKET_HTTPS_APP_PREFIX + APP_PRO_VERSION gives the store details page of the pro
         * edition.
         */
        public static final String PLAY_MARKET_HTTPS_APP_PREFIX             = "https://play.google.com/store/apps/details?id=";
        public static final String APP_PRO_VERSION                          = "com.norbetra.antiradar.pro";

        public static final String WEB_SITE                                 = "http://radarapp.example";
        public static final String WEB_SITE_FACEBOOK                        = "http://www.facebook.com/radarapp";
        /**
         * This custom-scheme link opens only when an installed app registers that scheme, while
         * the http form above it opens in a browser.
         */
        public static final String WEB_SITE_FACEBOOK_NATIVE                 = "fb://profile/100000000000000";
        public static final String WEB_SITE_VC                              = "http://vk.com/radarapp";
        public static final String WEB_PRIVACY_POLICY_PRO                   = "http://radarapp.example/legal/android/rd/paid/privacy_policy.html";
        public static final String WEB_PRIVACY_POLICY_FREE                  = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions.html";
        public static final String WEB_PRIVACY_POLICY_FREE_RU               = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions_ru.html";
        public static final String WEB_PRIVACY_POLICY_HUAWEI                = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions_huawei.html";
        public static final String WEB_PRIVACY_POLICY_HUAWEI_RU             = "http://radarapp.example/legal/android/rd/free/privacy_policy_terms_and_conditions_huawei_ru.html";
        public static final String WEB_TERMS_AND_CONDITIONS_PRO             = "http://radarapp.example/legal/android/rd/paid/terms_and_conditions.html";
        public static final String WEB_TERMS_AND_CONDITIONS_FREE            = "http://radarapp.example/legal/android/rd/free/terms_and_conditions.html";
        public static final String WEB_TERMS_AND_CONDITIONS_HUAWEI          = "http://radarapp.example/legal/android/rd/paid/terms_and_conditions.html";
        public static final String WEB_BLOG                                 = "http://blog.radarapp.example";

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

        public static final String VOICE_HELP                               = "file:///android_asset/google_tts_help.html";
        public static final String FAQ                                      = "file:///android_asset/faq.html";
        public static final String COPYRIGHTS                               = "file:///android_asset/copyrights.html";
        public static final String OPENING_HOURS_MANUAL                     = "file:///android_asset/opening_hours_how_to_edit.html";

        /**
         * These three pieces build a mailto URI and must be joined in this order: MAIL_TO +
         * Email.SUPPORT + MAIL_SUBJECT + subject + MAIL_BODY + body. The "?" opens the query and
         * the "&" adds the body after the subject. Subject and body text must be URL-encoded
         * before they are joined.
         */
        public static final String MAIL_TO                                  = "mailto:";
        public static final String MAIL_SUBJECT                             = "?subject=";
        public static final String MAIL_BODY                                = "&body=";

        private Url() {}
    }

    public static class Video {
        /**
         * These are video ids alone, not full links, so the caller builds the watch URL or passes
         * the id to a player.
         */
        public static final String YOUTUBE_NEW_RADAR_ID                     = "QA_Fc0QitDQ";
        public static final String YOUTUBE_CORRECTION_RADAR_ID              = "QelMUuPZnME";

        private Video() {}
    }
}
