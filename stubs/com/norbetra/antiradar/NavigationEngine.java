/*
 * Stand-in for the app's native navigation engine (a C++ library not in this source).
 * It keeps what it is told in static fields and answers from them; a run or a test sets its state.
 */
package com.norbetra.antiradar;

import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.RadarDetectorState;

import java.util.ArrayList;
import java.util.List;

public class NavigationEngine {

    public static boolean initialized;
    public static int refreshLiveDataPeriod;

    public static boolean nativeInit(String dataPath) {
        initialized = true;
        return true;
    }

    public static void nativeSetRefreshLiveDataPeriod(int period) {
        refreshLiveDataPeriod = period;
    }

    /** The radar detector's margins over a limit, km/h: red past the first, yellow past the second. */
    public static RadarDetectorState radarDetectorState = new RadarDetectorState(20, 10);
    public static boolean actuallyNight;
    /** The app shows in picture-in-picture. */
    public static boolean pip;
    /** The last fix, given by nativeSetLocation; none until hasFix. */
    public static boolean hasFix;
    public static double fixLon;
    public static double fixLat;
    public static float fixBearing;
    /** The objects the driver added on the road, in the order added. */
    public static final List<MapObject> mapObjects = new ArrayList<>();

    public static RadarDetectorState nativeGetRadarDetectorState() {
        return radarDetectorState;
    }

    public static boolean nativeIsActuallyNight() {
        return actuallyNight;
    }

    public static boolean nativeIsPip() {
        return pip;
    }

    public static void nativeSetLocation(double lon, double lat, float bearing) {
        hasFix = true;
        fixLon = lon;
        fixLat = lat;
        fixBearing = bearing;
    }

    /** A stationary camera at the last fix. */
    public static MapObject nativeAddCameraInMotion() {
        return addInMotion(0);
    }

    /** A live object (232 mobile camera, 233 mobile post) at the last fix. */
    public static MapObject nativeAddLiveObjectInMotion(int type) {
        return addInMotion(type);
    }

    /**
     * A camera object at the last fix, facing the way the driver goes, kept in mapObjects. With no
     * fix it is not kept and has no coordinates and a direction of -1.
     */
    private static MapObject addInMotion(int recordType) {
        MapObject mo = new MapObject();
        mo.type = 3;
        mo.recordType = recordType;
        if (!hasFix) {
            mo.dir = -1;
            return mo;
        }
        mo.coords = new MapObject.Coord[]{new MapObject.Coord(fixLon, fixLat)};
        mo.dir = fixBearing;
        mo.time = System.currentTimeMillis() / 1000.0;
        mapObjects.add(mo);
        return mo;
    }
}
