/*
 * Callback receiving any number of saved weather location records.
 */
package com.mivavio.fishinmobile.utils;

public interface OnWeatherSaveLocationListener {
    void onWeatherLocationSave(WeatherLocationData... params);
}
