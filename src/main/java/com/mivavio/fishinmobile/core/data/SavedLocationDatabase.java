package com.mivavio.fishinmobile.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather/tide place chosen in the location dialog, kept in "tidal_prefs": is_tidal_key says
 * whether one is chosen, tidal_latitude/tidal_longitude hold the raw bits of the doubles and
 * tidal_location its name.
 */
public class SavedLocationDatabase {

    private SharedPreferences prefs;

    public SavedLocationDatabase(Context context) {
        prefs = context.getSharedPreferences("tidal_prefs", Context.MODE_PRIVATE);
    }

    /** The chosen place, or null when the current location is used. */
    public SavedLocation getSavedLocation() {
        if (prefs == null || !prefs.getBoolean("is_tidal_key", false)) {
            return null;
        }
        return new SavedLocation(prefs.getString("tidal_location", ""),
                Double.longBitsToDouble(prefs.getLong("tidal_latitude", 0)),
                Double.longBitsToDouble(prefs.getLong("tidal_longitude", 0)));
    }

    /** Lets go of the store; later reads give no place. */
    public void close() {
        prefs = null;
    }
}
