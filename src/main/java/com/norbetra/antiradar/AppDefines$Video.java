package com.norbetra.antiradar;

public class AppDefines$Video {
    /**
     * Bare video ids, not URLs, so a watch or player address must be built around them.
     */
    public static final String YOUTUBE_NEW_RADAR_ID                     = "QA_Fc0QitDQ";
    public static final String YOUTUBE_CORRECTION_RADAR_ID              = "QelMUuPZnME";

    private AppDefines$Video() {}
}
