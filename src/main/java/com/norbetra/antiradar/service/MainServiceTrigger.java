package com.norbetra.antiradar.service;

import android.location.Location;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.location.LocationObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainService and, while it runs, feeds its overlay: on each fix the hazards the engine
 * reports (hidden ones left out), its average-speed sections and its speed margins.
 */
public class MainServiceTrigger {

    private static final LocationObserver feed = new LocationObserver.Simple() {
        @Override
        public void updateLocation(Location location) {
            List<HazardState> hazards = new ArrayList<>();
            for (HazardState hazard : RadarDetectorEngine.nativeGetHazardsState()) {
                if (!hazard.hidden) {
                    hazards.add(hazard);
                }
            }
            RadarDetectorState state = NavigationEngine.nativeGetRadarDetectorState();
            MainService.onHazardsUpdated(hazards, RadarDetectorEngine.nativeGetSeqSchemes(),
                    state.getLegalExcess(), state.getLegalSafeExcess());
        }
    };

    /**
     * Asks for fixes and starts the service; MainActivity calls it on create and the overlay each
     * time it is built, when both already run and nothing changes.
     */
    public static void initialize() {
        LocationAnalyzer.INSTANCE.initialize();
        MainService.startMainService(false);
    }

    /** A new service starts with the overlay unpaused. */
    static void onServiceCreated() {
        MainService.overlayPaused = false;
    }

    static void startListening() {
        LocationAnalyzer.INSTANCE.addObserver(feed, true);
    }

    static void onServiceStopped() {
        LocationAnalyzer.INSTANCE.removeObserver(feed);
    }

    /** The destroyed service is no longer the running one, so a restart can create another. */
    static void onServiceDestroyed() {
        MainService.instance = null;
    }

    /** The feed goes on while the overlay is away: the next hazards bring it back. */
    static void onOverlayHidden() {
    }
}
