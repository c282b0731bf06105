package com.norbetra.antiradar.util;

import android.view.View;
import android.view.Window;

public class SystemHelper {

    /** Hides the status and navigation bars (they come back for a moment on a swipe), or shows them. */
    public static void setImmersiveMode(boolean enabled, Window window) {
        window.getDecorView().setSystemUiVisibility(enabled ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
    }
}
