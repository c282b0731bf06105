/*
 * Holds the last statistics reply from the server as its raw JSON object and answers each getter
 * by looking up one key there. read replaces that object and copies the topChart array into a
 * list. Before any read, every number is 0, every string is empty and premium is false, because
 * the opt lookups fall back to these values for a missing key.
 */
package com.norbetra.antiradar.profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's statistics as the server counts them, loaded by AppProfile.loadProfileStats.
 */
public class ProfileStats {
    private JSONObject stats = new JSONObject();
    private final List<String> topChart = new ArrayList<>();

    /**
     * topChart is required in the reply: getJSONArray throws JSONException when it is absent. The
     * other keys are only looked up later by the getters.
     */
    void read(JSONObject answer) throws JSONException {
        stats = answer;
        JSONArray chart = answer.getJSONArray("topChart");
        for (int i = 0; i < chart.length(); i++) {
            topChart.add(chart.getString(i));
        }
    }

    /** The region's leaders, one line each. */
    public List<String> getTopChart() {
        // Returns the held list itself, not a copy, so callers see any lines added by later reads.
        return topChart;
    }

    public String getRegionName() {
        // optString gives an empty string for a missing key.
        return stats.optString("regionName");
    }

    /** The account's place in its region, from 1. */
    public int getRegionRank() {
        // optInt also converts a numeric string such as "12" to 12. It gives 0 when the key is
        // missing or not a number, so 0 means no rank was sent.
        return stats.optInt("regionRank");
    }

    public int getRegionUserCount() {
        return stats.optInt("regionUserCount");
    }

    /** The account has bought premium. */
    public boolean hasPremium() {
        // optBoolean accepts true or the string "true" in any letter case; anything else is false.
        return stats.optBoolean("premium");
    }

    public int getReputation() {
        return stats.optInt("reputation");
    }

    public int getRequiredPoints() {
        return stats.optInt("requiredPoints");
    }

    public int getCorrectionCount() {
        return stats.optInt("corrections");
    }

    public int getAcceptedCorrectionCount() {
        return stats.optInt("acceptedCorrections");
    }

    public int getCreationCount() {
        return stats.optInt("creations");
    }

    public int getAcceptedCreationCount() {
        return stats.optInt("acceptedCreations");
    }

    public int getLiveConfirmationCount() {
        return stats.optInt("liveConfirmations");
    }

    public int getConfirmedLiveCount() {
        return stats.optInt("confirmedLive");
    }

    public int getCloudCameraCount() {
        return stats.optInt("cloudCameras");
    }

    public int getCloudBookmarkCount() {
        return stats.optInt("cloudBookmarks");
    }

    public int getCloudTrackCount() {
        return stats.optInt("cloudTracks");
    }

    public int getCloudFineCount() {
        return stats.optInt("cloudFines");
    }

    public int getCloudBlockedHazardCount() {
        return stats.optInt("cloudBlockedHazards");
    }

    public String getLevelName() {
        return stats.optString("levelName");
    }

    /** The reputation of the next level. */
    public int getNextLevelPoints() {
        return stats.optInt("nextLevelPoints");
    }

    public String getNextLevelName() {
        return stats.optString("nextLevelName");
    }

    /** The server's message to the account; empty when none. */
    public String getMessage() {
        return stats.optString("message");
    }
}
