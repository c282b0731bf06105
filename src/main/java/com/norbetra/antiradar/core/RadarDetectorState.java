package com.norbetra.antiradar.core;

/**
 * The radar detector's margins over a speed limit, km/h: past the legal excess the overlay turns
 * red, past the legal safe excess yellow.
 */
public class RadarDetectorState {
    public int legalExcess;
    public int legalSafeExcess;

    public RadarDetectorState(int legalExcess, int legalSafeExcess) {
        this.legalExcess = legalExcess;
        this.legalSafeExcess = legalSafeExcess;
    }

    public int getLegalExcess() {
        return legalExcess;
    }

    public int getLegalSafeExcess() {
        return legalSafeExcess;
    }
}
