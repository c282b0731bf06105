/*
 * Hosts RoadObjectsFragment inside the common toolbar layout, using a colored, non-transparent
 * status bar. Back presses go to the current fragment first, and the activity handles them only
 * when the fragment does not.
 */
package com.norbetra.antiradar;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonToolbarActivity;
import com.norbetra.antiradar.rustore.R;

public class RoadObjectsActivity extends CommonToolbarActivity {

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return RoadObjectsFragment.class;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.act_road_objects;
    }

    @Override
    protected boolean useColorStatusBar() {
        return true;
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The fragment in the content container must implement BackPressHandler, or the cast
        // fails. A true result means the fragment consumed the press.
        BackPressHandler fragment = (BackPressHandler) getSupportFragmentManager().findFragmentById(getFragmentContentResId());
        if (fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void replaceFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle arguments, @Nullable Runnable onCommitted) {
        // After each fragment replacement, getToolbar is called and its return value is discarded.
        super.replaceFragment(fragmentClass, arguments, onCommitted);
        getToolbar();
    }
}
