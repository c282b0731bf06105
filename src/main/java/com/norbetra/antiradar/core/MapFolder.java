package com.norbetra.antiradar.core;

/**
 * A folder of the user's map objects, kept by the engine under its primary key.
 */
public class MapFolder {

    public int primaryKey;
    public String name = "";
    public boolean visibility = true;

    public int getPrimaryKey() { return primaryKey; }
    public String getName() { return name; }
    public boolean isVisibility() { return visibility; }
}
