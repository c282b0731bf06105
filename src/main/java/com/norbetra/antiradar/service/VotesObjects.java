/*
 * Shows under each of the two hazard slots how many confirmations its hazard has. init finds both
 * texts, scales their size and sets their color for the theme. update shows or hides one slot's
 * text, and release drops the references.
 */
package com.norbetra.antiradar.service;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.UIHelper;

/**
 * How many drivers confirmed each slot's hazard, hidden where none did.
 */
public class VotesObjects {

    private TextView votesOne;
    private TextView votesTwo;

    public void init(View root, float fontScale, boolean nightMode) {
        votesOne = root.findViewById(R.id.notification_votes_one);
        votesTwo = root.findViewById(R.id.notification_votes_two);
        // The color is chosen once here, so the texts follow a theme change only when init runs
        // again.
        int color = root.getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain);
        for (TextView votes : new TextView[]{votesOne, votesTwo}) {
            votes.setTextSize(TypedValue.COMPLEX_UNIT_PX, votes.getTextSize() / fontScale);
            votes.setTextColor(color);
        }
    }

    public void update(int slot, HazardState hazard) {
        TextView votes = (slot == 0) ? votesOne : votesTwo;
        // With 0 confirmations, or any negative count, the text is hidden. It is still set, so it
        // is current whenever it shows.
        UIHelper.showViewIf(hazard.confirmations > 0, votes);
        votes.setText(votes.getContext().getString(R.string.overlay_confirmed, hazard.confirmations));
    }

    public void release() {
        votesOne = null;
        votesTwo = null;
    }
}
