package com.norbetra.antiradar.profile;

import android.content.Context;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.NavigationEngine;

/**
 * The user's profile: its settings, and its data kept for the next synchronisation.
 */
public enum AppProfile {
    INSTANCE;

    /** Live-data refresh period, seconds, until the account says otherwise. */
    static final int DEFAULT_REFRESH_LIVE_DATA_PERIOD = 60;

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadDefaultProfile(ProfileSettings profile, AuthService.OnInvokeObserver observer) {
        profile.refreshLiveDataPeriod = DEFAULT_REFRESH_LIVE_DATA_PERIOD;
        observer.onInvokeSuccess();
    }

    public void loadUserProfile(ProfileSettings profile, AuthService.OnInvokeObserver observer) {
        loadDefaultProfile(profile, observer);
    }

    /**
     * Hands the loaded profile to the navigation engine.
     */
    public void applyProfileToEngine() {
        NavigationEngine.nativeSetRefreshLiveDataPeriod(AppState.INSTANCE.getProfile().getRefreshLiveDataPeriod());
    }
}
