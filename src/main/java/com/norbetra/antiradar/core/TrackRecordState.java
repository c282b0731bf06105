package com.norbetra.antiradar.core;

/**
 * Statistics of a recorded track: distance in metres, time in seconds, speeds in km/h.
 */
public class TrackRecordState {

    public double distance;
    public int time;
    public int averageSpeed;
    public int maxSpeed;

    public double getDistance() { return distance; }
    public int getTime() { return time; }
    public int getAverageSpeed() { return averageSpeed; }
    public int getMaxSpeed() { return maxSpeed; }
}
