package com.norbetra.antiradar.profile;

/**
 * The account's profile settings, loaded by AppProfile.
 */
public class ProfileSettings {
    int refreshLiveDataPeriod;

    public int getRefreshLiveDataPeriod() {
        return refreshLiveDataPeriod;
    }
}
