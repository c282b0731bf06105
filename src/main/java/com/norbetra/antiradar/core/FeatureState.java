package com.norbetra.antiradar.core;

/**
 * An extra feature of a hazard (a sign shown beside it).
 */
public class FeatureState {
    public int type;
    public boolean localNotification;
}
