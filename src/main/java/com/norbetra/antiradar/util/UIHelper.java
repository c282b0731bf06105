package com.norbetra.antiradar.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.preference.PrefUserDataFragment;
import com.norbetra.antiradar.rustore.R;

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

    // The dimension resource dimenRes in whole pixels of the app's resources
    public static int getDimensionPixelSize(int dimenRes) {
        return NavApplication.get().getResources().getDimensionPixelSize(dimenRes);
    }

    // True for a backshot camera type: a head-on type plus the backshot offset
    public static boolean isBackshotCamera(int recordType) {
        return recordType >= PrefUserDataFragment.backshotTypeOffset;
    }

    // The drawable named so, 0 when there is none
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    // A camera type's icon name (head-on and backshot share it)
    public static String getCameraTypeIconName(int recordType) {
        return "camera_type_" + (isBackshotCamera(recordType) ? recordType - PrefUserDataFragment.backshotTypeOffset : recordType);
    }

    // A camera type's name key (a string resource name)
    public static String getCameraTypeNameKey(int recordType) {
        return "camera_type_name_" + (isBackshotCamera(recordType) ? recordType - PrefUserDataFragment.backshotTypeOffset : recordType);
    }

    // The text of the string resource named key
    public static String getStringByName(Context context, String key) {
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    // The shown names of a camera's flags (bit i is the i-th name of camera_flags)
    public static String getCameraFlagsText(Context context, int flags) {
        String[] names = context.getResources().getStringArray(R.array.camera_flags);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if ((flags & (1 << i)) != 0) {
                text.append(text.length() > 0 ? ", " : "").append(names[i]);
            }
        }
        return text.length() > 0 ? text.toString() : context.getString(R.string.camera_no_flags);
    }

    // Shows the message messageRes followed by extra
    public static void showMessage(Activity activity, int messageRes, String extra) {
        Toast.makeText(activity, activity.getString(messageRes) + extra, Toast.LENGTH_LONG).show();
    }

    // Asks to confirm the deletion of a photo; onYes runs on yes
    public static void confirmPhotoDeletion(Activity activity, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(activity).setMessage(R.string.delete_photo_question)
                .setPositiveButton(R.string.yes, onYes).setNegativeButton(R.string.no, null).show();
    }

    // Asks to confirm the deletion of an object; onYes runs on yes
    public static void confirmObjectDeletion(Activity activity, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(activity).setMessage(R.string.delete_object_question)
                .setPositiveButton(R.string.yes, onYes).setNegativeButton(R.string.no, null).show();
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

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

}
