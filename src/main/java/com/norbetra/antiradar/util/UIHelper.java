package com.norbetra.antiradar.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class UIHelper {

    /**
     * The dimension resource dimenRes in whole pixels.
     */
    public static int toPixels(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showViewIf(boolean show, View view) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            hideView(view);
        }
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
