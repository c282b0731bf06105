/*
 * Activity shell that sets a toolbar layout, colours the status bar, titles the toolbar and loads
 * the subclass's fragment into the content frame with the launching intent's extras as its
 * arguments.
 */
package com.norbetra.antiradar.common;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.rustore.R;

/**
 * Hosts the fragment of getFragmentClass() under a toolbar.
 */
public abstract class CommonToolbarActivity extends BaseActivity {

    protected abstract Class<? extends Fragment> getFragmentClass();

    protected int getContentLayoutResId() {
        return R.layout.act_toolbar;
    }

    protected boolean useColorStatusBar() {
        return false;
    }

    protected boolean useTransparentStatusBar() {
        return false;
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutResId());
        // A transparent bar wins when both hooks return true; with neither, the theme's colour
        // stays.
        if (useTransparentStatusBar()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (useColorStatusBar()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(getTitle());
        toolbar.setNavigationOnClickListener(v -> finish());
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and replacing it would lose its state.
        if (savedInstanceState == null) {
            replaceFragment(getFragmentClass(), getIntent().getExtras(), null);
        }
    }
}
