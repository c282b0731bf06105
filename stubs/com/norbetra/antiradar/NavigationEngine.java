/*
 * Stand-in for the app's native navigation engine (a C++ library not in this source).
 * It keeps what it is told in static fields and answers from them; a run or a test sets its state.
 */
package com.norbetra.antiradar;

import android.location.Location;

import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.TrackRecordState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    public static boolean premium;

    public static void nativeSetPremium(boolean enabled) {
        premium = enabled;
    }

    // The user's folders and objects (My data): each object belongs to the folder whose key is in its
    // folder field; an object's index is its position among its folder's objects.
    public static List<MapFolder> folders = new ArrayList<>();
    public static List<MapObject> objects = new ArrayList<>();
    /** The folder last loaded: the one nativeToggleMapObjectVisibility works in. */
    public static int loadedFolder = -1;
    /** Seconds between two recorded points of a track. */
    public static int trackPointSeconds = 10;
    /** The map: its centre, and the object selected for editing with its direction. */
    public static double mapLon, mapLat;
    public static int editFolderKey = -1, editObjectIndex = -1;
    public static double editDir;

    private static MapFolder folder(int key) {
        for (MapFolder folder : folders) {
            if (folder.primaryKey == key) {
                return folder;
            }
        }
        return null;
    }

    private static List<MapObject> folderObjects(int key) {
        List<MapObject> list = new ArrayList<>();
        for (MapObject object : objects) {
            if (object.folder == key) {
                list.add(object);
            }
        }
        return list;
    }

    private static MapObject object(int index, int folderKey) {
        return folderObjects(folderKey).get(index);
    }

    public static MapFolder[] nativeGetFolders() {
        return folders.toArray(new MapFolder[0]);
    }

    public static MapObject[] nativeLoadFolderObjects(int folderKey) {
        loadedFolder = folderKey;
        return folderObjects(folderKey).toArray(new MapObject[0]);
    }

    public static void nativeSetFolderName(String name, int folderKey) {
        folder(folderKey).name = name;
    }

    public static MapFolder nativeToggleFolderVisibility(int folderKey) {
        MapFolder folder = folder(folderKey);
        folder.visibility = !folder.visibility;
        return folder;
    }

    public static MapObject nativeToggleMapObjectVisibility(int index) {
        MapObject object = object(index, loadedFolder);
        object.visibility = !object.visibility;
        return object;
    }

    public static void nativeSetMapObjectName(int index, int folderKey, String name) {
        object(index, folderKey).name = name;
    }

    public static void nativeSetMapObjectDescription(int index, int folderKey, String desc) {
        object(index, folderKey).desc = desc;
    }

    public static void nativeSetMapObjectPhoto(int index, int folderKey, String photo) {
        object(index, folderKey).photo = photo;
    }

    /** The record type: a track's display type, a bookmark's type or a camera's type. */
    public static void nativeSetMapObjectExtType(int index, int folderKey, int type) {
        object(index, folderKey).recordType = type;
    }

    public static void nativeSetMapObjectLimit(int index, int folderKey, int limit) {
        object(index, folderKey).limit = limit;
    }

    public static void nativeSetMapObjectFlags(int index, int folderKey, int flags) {
        object(index, folderKey).flags = flags;
    }

    public static void nativeSetMapObjectColor(int index, int folderKey, int color) {
        object(index, folderKey).color = color;
    }

    public static void nativeMoveMapObject(int index, int folderKey, int toFolderKey) {
        object(index, folderKey).folder = toFolderKey;
    }

    public static void nativeRemoveMapObject(int index, int folderKey) {
        objects.remove(object(index, folderKey));
    }

    /** A track's length over its points, its time at trackPointSeconds a point, and its speeds. */
    public static TrackRecordState nativeGetTrackRecordStat(int index, int folderKey) {
        MapObject.Coord[] coords = object(index, folderKey).coords;
        TrackRecordState state = new TrackRecordState();
        float[] meters = new float[1];
        for (int i = 1; i < coords.length; i++) {
            Location.distanceBetween(coords[i - 1].lat, coords[i - 1].lon, coords[i].lat, coords[i].lon, meters);
            state.distance += meters[0];
            state.maxSpeed = Math.max(state.maxSpeed, Math.round(meters[0] * 3.6f / trackPointSeconds));
        }
        state.time = Math.max(0, coords.length - 1) * trackPointSeconds;
        state.averageSpeed = state.time > 0 ? (int) Math.round(state.distance * 3.6 / state.time) : 0;
        return state;
    }

    /** Format 0: decimal degrees; 1: degrees, minutes and seconds. */
    public static String nativeFormatCoordinates(double lon, double lat, int format) {
        if (format == 0) {
            return String.format(Locale.US, "%.5f, %.5f", lat, lon);
        }
        return dms(lat, lat < 0 ? 'S' : 'N') + " " + dms(lon, lon < 0 ? 'W' : 'E');
    }

    private static String dms(double degrees, char hemisphere) {
        double seconds = Math.abs(degrees) * 3600;
        return String.format(Locale.US, "%d\u00B0%02d'%04.1f\"%c", (int) (seconds / 3600), (int) (seconds / 60 % 60), seconds % 60, hemisphere);
    }

    public static void nativeCenterMap(double lon, double lat) {
        mapLon = lon;
        mapLat = lat;
    }

    public static void nativeSelectMapObject(int folderKey, int index, double dir) {
        editFolderKey = folderKey;
        editObjectIndex = index;
        editDir = dir;
    }

    public static boolean night;

    public static boolean nativeIsNight() {
        return night;
    }

    public static int nativeGetSpeedCamerasCount() {
        return nativeGetMapObjectCountByType(3);
    }

    /** The user's objects of a type (1 track, 2 bookmark, 3 camera, 7 fine, 50 blocked hazard). */
    public static int nativeGetMapObjectCountByType(int type) {
        int count = 0;
        for (MapObject object : objects) {
            if (object.type == type) {
                count++;
            }
        }
        return count;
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
     * A camera object at the last fix, facing the way the driver goes, kept with the user's objects. With no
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
        objects.add(mo);
        return mo;
    }
}
