package com.norbetra.antiradar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.norbetra.antiradar.AppDefines;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.rustore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SystemHelper {

    /**
     * Keeps whether the Russia speed cams product must still be bought.
     */
    public static void setPurchaseRequired(Activity activity, boolean required) {
        Setting.prefs().edit().putBoolean("purchase_required", required).apply();
    }

    /** Hands the premium status to the engine, which unlocks its premium features. */
    public static void updatePremiumStatus() {
        NavigationEngine.nativeSetPremium(AppUtils.isPremium());
    }

    /** Opens a share chooser with the text textRes, followed by the app's web site when withLink. */
    public static void shareText(Activity activity, int textRes, boolean withLink) {
        String text = activity.getString(textRes);
        if (withLink) text += "\n" + AppDefines.Url.WEB_SITE;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // The folder of the objects' photos, ending with a slash
    public static String getPhotoDir() {
        File dir = new File(NavApplication.get().getFilesDir(), "photos");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    // The file path of a picked image's uri
    public static String getImagePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        cursor.close();
        return path;
    }

    // The file name of a path
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // A new photo name, unique among the photos, ending as name does
    public static String newPhotoName(String name) {
        return UUID.randomUUID() + "_" + name;
    }

    // Copies the stream into the file at path
    public static void copyToFile(InputStream in, String path) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    // Scales the image file in place so its longer side is at most size pixels (PNG when name
    // ends in .png, else JPEG); null when the file is no image
    public static File scaleImage(File file, String name, int size) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Passwords have at least 6 characters. */
    public static boolean isPasswordTooShort(String password) {
        return password.length() < 6;
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static float dpToPx(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    /** A paid product of the account: premium is activated, with a message when notify is set. */
    public static void applyPurchasedProduct(Activity activity, boolean notify) {
        AppUtils.activatePremium();
        if (notify) {
            UIHelper.showToast(activity, activity.getString(R.string.op_premium_activated));
        }
    }

    /** Hides the status and navigation bars (they come back for a moment on a swipe), or shows them. */
    public static void setImmersiveMode(boolean enabled, Window window) {
        window.getDecorView().setSystemUiVisibility(enabled ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
    }
}
