package com.mivavio.fishinmobile.core.fragments;

/**
 * A screen that can move its view to the user's place.
 */
public interface CurrentLocationListener {

    void moveToCurrentLocation();
}
