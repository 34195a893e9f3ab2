// Stand-in for Google Maps' line handle (com.google.android.gms.maps.model.Polyline): a line kept by
// the in-memory GoogleMap stand-in. Equality is identity.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Takes the line off its map; later calls do nothing. */
    public void remove() {
        map.onPolylineRemoved(this);
    }
}
