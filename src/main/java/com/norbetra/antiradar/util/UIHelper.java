package com.norbetra.antiradar.util;

import android.content.Context;

public class UIHelper {

    /**
     * The dimension resource dimenRes in whole pixels.
     */
    public static int toPixels(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
