/*
 * Stand-in for the native radar detector of the navigation engine (a C++ library not in this source).
 * It reports the hazards held in its static state, which a run or a test sets.
 */
package com.norbetra.antiradar;

import com.norbetra.antiradar.core.HazardProfile;
import com.norbetra.antiradar.core.HazardState;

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
}
