package com.norbetra.antiradar.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {

    /** The resource a theme attribute points to. */
    public static int getAttrResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /** The colour a theme attribute gives. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
