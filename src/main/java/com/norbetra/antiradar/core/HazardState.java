package com.norbetra.antiradar.core;

import java.util.List;

/**
 * A hazard the radar detector reports: where it is, how far, its sign and the speed limit it enforces.
 */
public class HazardState {
    public double lon;
    public double lat;
    /** Metres to the hazard; -1 while inside it. */
    public int dist;
    public float limit;
    /** Current speed, km/h. */
    public int speed;
    /** 0 speed camera with a limit. */
    public int signType;
    public boolean hidden;
    public boolean localNotification;
    public List<FeatureState> mFeatures;
    /** How many drivers confirmed the hazard; 0 when none did. */
    public int confirmations;
}
