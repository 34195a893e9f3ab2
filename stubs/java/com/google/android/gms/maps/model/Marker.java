// Stand-in for Google Maps' marker handle (com.google.android.gms.maps.model.Marker): a marker kept
// by the in-memory GoogleMap stand-in. Equality is identity.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String title;
    private final String snippet;
    private LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.position = options.getPosition() != null ? options.getPosition() : new LatLng(0, 0);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.onMarkerChanged(this);
    }

    /** Takes the marker off its map; later calls, or calls after GoogleMap.clear(), do nothing. */
    public void remove() {
        map.onMarkerRemoved(this);
    }

    public void showInfoWindow() {
        map.onShowInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.onHideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShownFor(this);
    }
}
