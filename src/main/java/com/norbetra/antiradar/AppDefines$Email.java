package com.norbetra.antiradar;

public class AppDefines$Email
{
    /**
     * All four purposes use one address but are separate constants, so one can change alone.
     */
    public static final String FEEDBACK     = "support@radarapp.example";
    public static final String SUPPORT      = "support@radarapp.example";
    public static final String SUBSCRIBE    = "support@radarapp.example";
    public static final String RATING       = "support@radarapp.example";

    private AppDefines$Email() {}
}
