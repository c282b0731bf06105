/*
 * Lists the five camera types by name and stores the one picked, shifted into the backshot range
 * when the camera is a backshot one.
 */
package com.norbetra.antiradar.preference.user;

import android.content.Intent;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.preference.PrefUserDataFragment;
import com.norbetra.antiradar.util.UIHelper;

/**
 * Picks a camera's type among the head-on types; a backshot camera (extra backshot 1) keeps its side.
 */
public class PrefCameraTypeActivity extends UserPickerActivity {

    static final int TYPE_COUNT = 5;

    public PrefCameraTypeActivity() {
        super(false);
    }

    @Override
    protected String[] items() {
        String[] names = new String[TYPE_COUNT];
        for (int i = 0; i < TYPE_COUNT; i++) {
            names[i] = UIHelper.getStringByName(this, UIHelper.getCameraTypeNameKey(i));
        }
        return names;
    }

    @Override
    protected boolean isChecked(int position) {
        // The position is compared with currentType directly; no offset is removed here.
        return position == getIntent().getIntExtra("currentType", 0);
    }

    @Override
    protected Intent apply(int position) {
        // Only a backshot extra of exactly 1 adds PrefUserDataFragment.backshotTypeOffset; if the
        // extra is missing or has any other value, the position is sent unchanged.
        int offset = getIntent().getIntExtra("backshot", 0) == 1 ? PrefUserDataFragment.backshotTypeOffset : 0;
        NavigationEngine.nativeSetMapObjectExtType(objectIndex, folderId, position + offset);
        return null;
    }
}
