/*
 * Static text helpers: a rounded megabyte or gigabyte size label, a value-and-unit label with two
 * pixel sizes, a TextWatcher base with empty callbacks, and a mailto URI with each part
 * percent-encoded.
 */
package com.norbetra.antiradar.util;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;

import com.norbetra.antiradar.AppDefines;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.rustore.R;

import java.util.Locale;

public abstract class StringHelper {

    public static String formatSize(long size) {
        if (size < 1073741824L) {
            // 1048576 is 2^20 bytes. Adding 0.5 before truncating rounds to the nearest MB, e.g.
            // 5,500,000 bytes gives 5.245 + 0.5 = 5.745, which becomes 5.
            int mb = (int) (size / 1048576F + 0.5F);
            // A small size never shows as 0 MB: 300,000 bytes gives 0.286 + 0.5 = 0.786, which
            // truncates to 0 and is bumped to 1, and size 0 also gives 1 MB.
            if (mb == 0) ++mb;
            return String.format(Locale.US, "%1$d %2$s", mb, NavApplication.get().getString(R.string.MB));
        }
        // From 1073741824 (2^30) bytes up, one decimal is shown, e.g. 1610612736 bytes gives 1.5
        // GB. Locale.US keeps '.' as the decimal separator.
        return String.format(Locale.US, "%1$.1f %2$s", size / 1073741824F, NavApplication.get().getString(R.string.GB));
    }

    /**
     * value gets pixel size valueSize; the joining space and unit get size unitSize. Exclusive
     * spans keep text added at either end from inheriting a size.
     */
    public static SpannableStringBuilder buildSpannable(int valueSize, int unitSize, String value, String unit) {
        // Example: value "60" and unit "km/h" give "60 km/h". The value span covers 0 to 2 and the
        // unit span covers 2 to 7, which includes the space. The false flag means the sizes are
        // pixels, not dip.
        final SpannableStringBuilder text = new SpannableStringBuilder(value).append(" ").append(unit);
        text.setSpan(new AbsoluteSizeSpan(valueSize, false), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(unitSize, false), value.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static SpannableStringBuilder buildSizedSpannable(Context context, int valueSizeRes, int unitSizeRes, String value, String unit) {
        // Both sizes are dimension resources, converted with UIHelper.toPixels to pixel sizes.
        return buildSpannable(UIHelper.toPixels(context, valueSizeRes), UIHelper.toPixels(context, unitSizeRes), value, unit);
    }

    /**
     * Empty callbacks let a subclass override only the ones it needs.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override public void afterTextChanged(Editable s) { }
    }

    public static Uri buildMailtoUri(String email, String subject, String body) {
        // Uri.encode escapes each part, so spaces, & or ? in the address, subject or body cannot
        // break the query that the AppDefines.Url prefixes build.
        return Uri.parse(AppDefines.Url.MAIL_TO + Uri.encode(email) + AppDefines.Url.MAIL_SUBJECT + Uri.encode(subject) + AppDefines.Url.MAIL_BODY + Uri.encode(body));
    }
}
