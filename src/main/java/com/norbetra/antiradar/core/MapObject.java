/*
 * Plain holder for one map object as exchanged with the engine, with public fields plus getters
 * and a few setters. Strings default to "" and coords to an empty array, so a freshly built object
 * has no null fields.
 */
package com.norbetra.antiradar.core;

/**
 * A user object on the map, kept by the engine in a folder: a track (type 1), a bookmark (2) or a camera (3).
 */
public class MapObject {

    /** A point of the object. */
    public static class Coord {
        /**
         * Longitude comes first in both the fields and the constructor, the reverse of the usual
         * lat/lon order.
         */
        public double lon;
        public double lat;

        public Coord(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public double getLat() {
            return lat;
        }
    }

    public int type;
    public String name = "";
    public String desc = "";
    public boolean visibility = true;
    /** Bookmark type, track colour or camera type. */
    public int recordType;
    /**
     * The empty default lets a loop over coords run zero times instead of failing on null.
     */
    public Coord[] coords = new Coord[0];
    public double dir;
    public int folder;
    public String photo = "";
    public String externalId = "";
    public int color;
    public int limit;
    public int flags;
    public int length;
    public String address = "";
    /** Seconds since the epoch. */
    public double time;

    public int getType() { return type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public boolean isVisibility() { return visibility; }
    public int getRecordType() { return recordType; }
    public void setRecordType(int recordType) { this.recordType = recordType; }
    public Coord[] getCoords() { return coords; }
    public double getDir() { return dir; }
    public int getFolder() { return folder; }
    public void setFolder(int folder) { this.folder = folder; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getExternalId() { return externalId; }
    public int getColor() { return color; }
    public int getLimit() { return limit; }
    public int getFlags() { return flags; }
    public int getLength() { return length; }
    public String getAddress() { return address; }
    public double getTime() { return time; }
}
