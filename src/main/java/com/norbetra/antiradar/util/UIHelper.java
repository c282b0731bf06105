package com.norbetra.antiradar.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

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

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** A time in milliseconds as a short date and time. */
    public static String formatTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
    }

    /** A dialog, not yet shown, with the title, the text and an OK button. */
    public static AlertDialog createTextDialog(Context context, CharSequence text, String title) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).create();
    }

    /** Shows the message under the title; no title when titleRes is 0, no message when null. */
    public static void showMessageDialog(Context context, int titleRes, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }

    public static void showInfoDialog(Context context, String message, String title) {
        createTextDialog(context, message, title).show();
    }
}
