/*
 * Callback run after a tide station save, given the isNextStation flag.
 */
package com.mivavio.fishinmobile.utils;

public interface OnTideStationSaveListener {
    void onTideStationSave(int isNextStation);
}
