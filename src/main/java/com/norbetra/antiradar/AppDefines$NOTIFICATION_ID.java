package com.norbetra.antiradar;

public interface AppDefines$NOTIFICATION_ID {
    /**
     * Id for the foreground service notification. startForeground rejects an id of 0.
     */
    int FOREGROUND_SERVICE = 101;
}
