package com.norbetra.antiradar.preference;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonToolbarActivity;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.rustore.R;

/**
 * The settings screens: hosts the fragment it is asked to show under a toolbar title.
 */
public class PrefActivity extends CommonToolbarActivity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_TITLE = "title";

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        try {
            return (Class<? extends Fragment>) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void showFragment(Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        getToolbar().setTitle(title);
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContentResId(), fragmentClass, args)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContentResId());
        if (fragment instanceof BackPressHandler && ((BackPressHandler) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private MapObject pickObject;
    private int pickObjectIndex;

    // Remembers the object (and its index) a gallery pick is for
    public void setPhotoObject(MapObject object, int objectIndex) {
        pickObject = object;
        pickObjectIndex = objectIndex;
    }

    // The toolbar shows the object's name on an object's page, else the screen's title
    public void updateTitle(boolean objectMode, MapObject object, int objectIndex) {
        getToolbar().setTitle(objectMode ? object.getName() : getString(R.string.my_data));
    }

    /** The toolbar shows the title the intent gives. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getToolbar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
