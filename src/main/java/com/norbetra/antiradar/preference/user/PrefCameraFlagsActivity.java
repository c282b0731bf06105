/*
 * Lets the user toggle a camera's flags as a bit mask, sending the whole updated mask to the
 * engine after every tap.
 */
package com.norbetra.antiradar.preference.user;

import android.content.Intent;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.rustore.R;

/**
 * Picks a camera's flags, several at once: bit i is the i-th of camera_flags.
 */
public class PrefCameraFlagsActivity extends UserPickerActivity {

    private int flags;

    public PrefCameraFlagsActivity() {
        super(true);
    }

    @Override
    protected String[] items() {
        // Read here because onCreate calls items() before isChecked, which needs the mask.
        flags = getIntent().getIntExtra("currentFlags", 0);
        return getResources().getStringArray(R.array.camera_flags);
    }

    @Override
    protected boolean isChecked(int position) {
        return (flags & (1 << position)) != 0;
    }

    @Override
    protected Intent apply(int position) {
        // Toggles only this bit: with flags 5 (101), tapping position 1 gives 7 (111).
        flags ^= 1 << position;
        NavigationEngine.nativeSetMapObjectFlags(objectIndex, folderId, flags);
        return null;
    }
}
