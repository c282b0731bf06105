/*
 * Stand-in for the native radar detector of the navigation engine (a C++ library not in this source).
 * It reports the hazards held in its static state, which a run or a test sets.
 */
package com.norbetra.antiradar;

import com.norbetra.antiradar.core.HazardProfile;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.SeqScheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadarDetectorEngine {

    public static HazardState[] hazards = new HazardState[0];

    public static HazardState[] nativeGetHazardsState() {
        return hazards;
    }

    /** The engine's hazard profiles, by number; profile 0 is the one in use. */
    public static HazardProfile[] hazardProfiles = { new HazardProfile(false) };

    public static HazardProfile nativeGetHazardProfile(int profile) {
        return hazardProfiles[profile];
    }

    /** The average-speed sections being measured. */
    public static SeqScheme[] schemes = new SeqScheme[0];

    public static SeqScheme[] nativeGetSeqSchemes() {
        return schemes;
    }

    /**
     * Stops reporting the hazard in an overlay slot: the slot-th reported hazard the overlay
     * shows (not hidden, local, signType not 2).
     */
    public static void nativeBlockHazardAtSlot(int slot) {
        List<HazardState> left = new ArrayList<>(Arrays.asList(hazards));
        int shown = 0;
        for (HazardState h : hazards) {
            if (!h.hidden && h.localNotification && h.signType != 2 && shown++ == slot) {
                left.remove(h);
                break;
            }
        }
        hazards = left.toArray(new HazardState[0]);
    }
}
