/*
 * Callback receiving any number of saved string values.
 */
package com.mivavio.fishinmobile.utils;

public interface OnSaveListener {
    void onValueSave(String... params);
}
