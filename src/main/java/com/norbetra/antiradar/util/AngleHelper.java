package com.norbetra.antiradar.util;

public class AngleHelper {

    // The angle in degrees brought into 0..360
    public static double normalize(double angle) {
        return (angle % 360.0 + 360.0) % 360.0;
    }
}
