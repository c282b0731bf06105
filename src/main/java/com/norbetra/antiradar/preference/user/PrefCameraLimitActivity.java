/*
 * Offers a fixed list of speed limits and writes the chosen one straight to the engine for the
 * object.
 */
package com.norbetra.antiradar.preference.user;

import android.content.Intent;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.rustore.R;

/**
 * Picks a camera's speed limit (0: none).
 */
public class PrefCameraLimitActivity extends UserPickerActivity {

    static final int[] LIMITS = {0, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130};

    public PrefCameraLimitActivity() {
        super(false);
    }

    @Override
    protected String[] items() {
        String[] names = new String[LIMITS.length];
        for (int i = 0; i < LIMITS.length; i++) {
            // Position 0 shows the no-limit text; each other row reads, for example, 50 followed
            // by the km/h unit.
            names[i] = LIMITS[i] == 0 ? getString(R.string.camera_no_limit) : LIMITS[i] + " " + getString(R.string.unit_kmh);
        }
        return names;
    }

    @Override
    protected boolean isChecked(int position) {
        // With no currentLimit extra, the default 0 checks the no-limit row; a limit that is not
        // in LIMITS checks no row.
        return LIMITS[position] == getIntent().getIntExtra("currentLimit", 0);
    }

    @Override
    protected Intent apply(int position) {
        NavigationEngine.nativeSetMapObjectLimit(objectIndex, folderId, LIMITS[position]);
        return null;
    }
}
