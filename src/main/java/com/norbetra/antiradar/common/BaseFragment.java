package com.norbetra.antiradar.common;

import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.preference.PrefActivity;

/**
 * A screen shown in the settings activity.
 */
public class BaseFragment extends Fragment {

    public PrefActivity getSettingsActivity() {
        return (PrefActivity) getActivity();
    }
}
