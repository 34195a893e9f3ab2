// Stands in for the weather-maps SDK track line (com.lannebex.aeris.maps.markers.AerisPolyline):
// from a start point through the forecast points.
package com.lannebex.aeris.maps.markers;

import com.google.android.gms.maps.model.LatLng;
import com.lannebex.aeris.model.CellLocation;

import java.util.ArrayList;
import java.util.List;

public class AerisPolyline {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private final int color;

    public AerisPolyline(List<CellLocation> locations, LatLng start, int color) {
        if (start != null) {
            points.add(start);
        }
        for (CellLocation location : locations) {
            points.add(new LatLng(location.lat, location.lon));
        }
        this.color = color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
