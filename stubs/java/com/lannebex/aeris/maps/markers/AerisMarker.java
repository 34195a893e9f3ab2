// Stands in for the weather-maps SDK data marker (com.lannebex.aeris.maps.markers.AerisMarker): a
// point-layer entry with its kind, texts and optional cone and track, shown by AerisMapView.
package com.lannebex.aeris.maps.markers;

import com.google.android.gms.maps.model.LatLng;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.tiles.AerisPointData;

import java.util.ArrayList;

public class AerisMarker {

    private final LatLng location;
    private final AerisMarkerType markerType;
    private final AerisDataJSON json;
    private String title;
    private String snippet;
    private AerisPointData pointDataType;
    private AerisPolygon polygon;
    private AerisPolyline polyline;

    public AerisMarker(LatLng location, AerisMarkerType markerType, AerisDataJSON json) {
        this.location = location;
        this.markerType = markerType;
        this.json = json;
    }

    public AerisMarkerType getMarkerType() {
        return markerType;
    }

    public LatLng getLocation() {
        return location;
    }

    public AerisDataJSON getJson() {
        return json;
    }

    public void setTitleAndSnippet(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setPointDataType(AerisPointData pointDataType) {
        this.pointDataType = pointDataType;
    }

    public AerisPointData getPointDataType() {
        return pointDataType;
    }

    /** Adds this marker to the list when it has a position. */
    public void addMarkerToList(ArrayList<AerisMarker> markers) {
        if (location != null) {
            markers.add(this);
        }
    }

    public void setPointsPolygon(AerisPolygon polygon) {
        this.polygon = polygon;
    }

    public void setPointsPolyline(AerisPolyline polyline) {
        this.polyline = polyline;
    }

    public AerisPolyline getPointsPolyline() {
        return polyline;
    }
}
