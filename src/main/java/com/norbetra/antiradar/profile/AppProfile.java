package com.norbetra.antiradar.profile;

import android.content.Context;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile: its settings, and its data kept for the next synchronisation.
 */
public enum AppProfile {
    INSTANCE;

    /** Live-data refresh period, seconds, until the account says otherwise. */
    static final int DEFAULT_REFRESH_LIVE_DATA_PERIOD = 60;

    private Context context;

    /**
     * A change of the user's data kept for the next synchronisation: what was done (e.g. "add_camera"),
     * to what (a MapObject, a MapFolder, an external id) and an optional value (a new name).
     */
    public static class PendingChange {
        public final String action;
        public final Object target;
        public final String value;

        PendingChange(String action, Object target, String value) {
            this.action = action;
            this.target = target;
            this.value = value;
        }
    }

    /** Oldest first; emptied by a successful synchronisation. */
    final List<PendingChange> pendingChanges = new ArrayList<>();

    void keepForSync(String action, Object target, String value) {
        pendingChanges.add(new PendingChange(action, target, value));
    }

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

    /** Keeps an object the user added while driving for the next synchronisation. */
    public void saveObject(Context context, MapObject mo) {
        keepForSync("add_object", mo, null);
    }

    public void saveCamera(MapObject camera) {
        keepForSync("add_camera", camera, null);
    }
}
