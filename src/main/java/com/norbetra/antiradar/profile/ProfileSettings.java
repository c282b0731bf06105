package com.norbetra.antiradar.profile;

/**
 * The account's profile settings, loaded by AppProfile.
 */
public class ProfileSettings {
    int refreshLiveDataPeriod;

    public int getRefreshLiveDataPeriod() {
        return refreshLiveDataPeriod;
    }

    int reputation;
    int requiredPoints;

    public int getReputation() {
        return reputation;
    }

    /** The reputation that brings premium. */
    public int getRequiredPoints() {
        return requiredPoints;
    }
}
