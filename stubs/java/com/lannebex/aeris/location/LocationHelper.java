// Stands in for the weather-maps SDK location helper (com.lannebex.aeris.location.LocationHelper):
// the newest last-known fix from Android's LocationManager, or null.
package com.lannebex.aeris.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public Location getCurrentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
        return best;
    }
}
