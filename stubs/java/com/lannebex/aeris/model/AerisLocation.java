// Stands in for the weather-maps SDK position model: reply key "loc" ({"lat":..,"lon":..}).
package com.lannebex.aeris.model;

import com.google.android.gms.maps.model.LatLng;

public class AerisLocation {

    public double lat;
    public double lon;

    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }
}
