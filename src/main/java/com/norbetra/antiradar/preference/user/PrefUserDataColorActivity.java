/*
 * One list serves two pickers: the objectType extra decides whether the rows are track colours,
 * stored as the colour, or bookmark types, stored as the object's extended type.
 */
package com.norbetra.antiradar.preference.user;

import android.content.Intent;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.rustore.R;

/**
 * Picks a track's colour (objectType 1) or a bookmark's type (other objects).
 */
public class PrefUserDataColorActivity extends UserPickerActivity {

    public PrefUserDataColorActivity() {
        super(false);
    }

    private boolean isTrack() {
        return getIntent().getIntExtra("objectType", 0) == 1;
    }

    @Override
    protected String[] items() {
        return getResources().getStringArray(isTrack() ? R.array.track_colors : R.array.bookmark_types);
    }

    @Override
    protected boolean isChecked(int position) {
        // The checked row comes from colorId for a track and from recordType otherwise; if either
        // is missing, position 0 is checked.
        return position == getIntent().getIntExtra(isTrack() ? "colorId" : "recordType", 0);
    }

    @Override
    protected Intent apply(int position) {
        if (isTrack()) {
            NavigationEngine.nativeSetMapObjectColor(objectIndex, folderId, position);
        } else {
            // A bookmark's type index goes to the extended-type setter.
            NavigationEngine.nativeSetMapObjectExtType(objectIndex, folderId, position);
        }
        return null;
    }
}
