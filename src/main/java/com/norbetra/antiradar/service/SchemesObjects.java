/*
 * Fills the overlay's average-speed slot from the engine's section list. init finds the slot and
 * its two texts, sets the orientation and scales the text size. update fills or hides the slot,
 * applyTheme sets the day or night background and distance color, and release drops the
 * references. Only the first section in the list is shown. The speed text's color is set in
 * update, not applyTheme, because it depends on the current speed as well as the theme.
 */
package com.norbetra.antiradar.service;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;

import java.util.List;

/**
 * The extra slot for an average-speed section: the first local one's average speed against its
 * limit and the distance left. It shows only when handed the slots view, that is with no hazard.
 */
public class SchemesObjects {

    private LinearLayout slot;
    private TextView speedText;
    private TextView distanceText;

    public void init(View root, float fontScale, boolean vertical) {
        slot = root.findViewById(R.id.slot_scheme);
        // When vertical is true, speed is stacked over distance; otherwise the two sit side by
        // side.
        slot.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        speedText = root.findViewById(R.id.notification_scheme_speed);
        distanceText = root.findViewById(R.id.notification_scheme_distance);
        for (TextView text : new TextView[]{speedText, distanceText}) {
            // The pixel size is divided by the font scale; for example, 24px with fontScale 1.2
            // becomes 20px.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() / fontScale);
        }
    }

    /** An average speed over the limit is red. */
    public void update(List<SeqScheme> schemes, View slotsView, float fontScale, boolean nightMode, boolean vertical) {
        // A null slotsView means the slots are taken by a hazard, so the section is hidden then,
        // just as it is for an empty list.
        if (slotsView == null || schemes.isEmpty()) {
            UIHelper.hideView(slot);
            return;
        }
        SeqScheme scheme = schemes.get(0);
        Context context = slot.getContext();
        speedText.setText(context.getString(R.string.overlay_scheme_speed,
                UnitFormatter.formatSpeed(scheme.getSpeed()), UnitFormatter.formatSpeed(scheme.limit)));
        // Being over the limit overrides the theme. With a limit of 60, an average of 63 is red in
        // both day and night, while exactly 60 is not, since the test is strictly greater.
        int color = scheme.getSpeed() > scheme.limit ? R.color.overlay_over_limit : nightMode ? R.color.textRDMainNight : R.color.textRDMain;
        speedText.setTextColor(context.getResources().getColor(color));
        // Number and unit are formatted separately from the same dist value and joined with a
        // space.
        distanceText.setText(UnitFormatter.formatDistance(scheme.dist) + " "
                + UnitFormatter.formatDistanceUnit(context, scheme.dist, true));
        // The slot is shown only after all its texts are filled.
        UIHelper.showView(slot);
    }

    public void applyTheme(Context context, boolean nightMode) {
        slot.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_night : R.drawable.bg_notification_item_day);
        distanceText.setTextColor(context.getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
    }

    public void release() {
        slot = null;
        speedText = null;
        distanceText = null;
    }
}
