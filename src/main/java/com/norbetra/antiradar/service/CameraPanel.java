/*
 * Drives the overlay's two sign views, one for hazard slot 0 and one for slot 1. init looks them
 * up in the overlay root and scales their text by the font scale. update restyles one slot for a
 * hazard, and release drops the view references. The other methods rely on init having run and
 * release not yet, since they use the views directly.
 */
package com.norbetra.antiradar.service;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.rustore.R;

/**
 * The hazard sign of each overlay slot: a limit sign with its limit for signType 0, a hazard sign
 * otherwise. A tap on a slot opens the app.
 */
public class CameraPanel {

    private View root;
    private TextView signOne;
    private TextView signTwo;

    public void init(View root, float fontScale, boolean nightMode) {
        this.root = root;
        signOne = root.findViewById(R.id.notification_sign_one);
        signTwo = root.findViewById(R.id.notification_sign_two);
        for (TextView sign : new TextView[]{signOne, signTwo}) {
            // The pixel size is divided by fontScale; for example, 30px with fontScale 1.5 becomes
            // 20px.
            sign.setTextSize(TypedValue.COMPLEX_UNIT_PX, sign.getTextSize() / fontScale);
        }
    }

    public void update(int slot, HazardState hazard) {
        // Any slot other than 0 uses the second sign.
        TextView sign = (slot == 0) ? signOne : signTwo;
        sign.setBackgroundResource(hazard.signType == 0 ? R.drawable.sign_limit : R.drawable.sign_hazard);
        // The limit is cast to int, which truncates it, so 59.9 shows as 59. Hazard signs carry no
        // text.
        sign.setText(hazard.signType == 0 ? String.valueOf((int) hazard.limit) : "");
    }

    public void onSlotClick(int slot) {
        Context context = root.getContext();
        // The view's context need not be an activity, and starting an activity from outside one
        // requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void release() {
        root = null;
        signOne = null;
        signTwo = null;
    }
}
