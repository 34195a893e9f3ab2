// Stands in for the weather-maps SDK map polygon (com.lannebex.aeris.maps.markers.AerisPolygon):
// points with fill, stroke colour and stroke width, drawn by AerisMapView.
package com.lannebex.aeris.maps.markers;

import com.google.android.gms.maps.model.LatLng;
import com.lannebex.aeris.model.CellLocation;

import java.util.ArrayList;
import java.util.List;

public class AerisPolygon {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private final int fillColor;
    private final int strokeColor;
    private float strokeWidth = 4;

    /** A ring of [lon, lat] points. */
    public AerisPolygon(ArrayList<ArrayList<Double>> ring, int fillColor, int strokeColor) {
        for (ArrayList<Double> point : ring) {
            points.add(new LatLng(point.get(1), point.get(0)));
        }
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public AerisPolygon(List<CellLocation> outline, int fillColor, int strokeColor) {
        for (CellLocation point : outline) {
            points.add(new LatLng(point.lat, point.lon));
        }
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
