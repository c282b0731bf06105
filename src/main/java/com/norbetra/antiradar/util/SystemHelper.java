package com.norbetra.antiradar.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;

import com.norbetra.antiradar.rustore.R;

public class SystemHelper {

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
}
