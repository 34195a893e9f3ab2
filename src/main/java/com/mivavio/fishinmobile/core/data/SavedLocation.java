package com.mivavio.fishinmobile.core.data;

/**
 * A place the user chose for weather and tides.
 */
public class SavedLocation {

    public final String name;
    public final double latitude;
    public final double longitude;

    public SavedLocation(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
