package com.norbetra.antiradar.core;

/**
 * An average-speed section the radar detector is measuring: the driver's average speed over it
 * against its limit, and the distance left to its end.
 */
public class SeqScheme {
    /** Average speed so far, km/h. */
    public int speed;
    public int limit;
    /** Metres left to the end of the section. */
    public int dist;
    public boolean localNotifications;

    public boolean isLocalNotifications() {
        return localNotifications;
    }

    public int getSpeed() {
        return speed;
    }
}
