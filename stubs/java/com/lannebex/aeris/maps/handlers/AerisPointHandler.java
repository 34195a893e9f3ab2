// Stands in for the weather-maps SDK point-layer handler base (com.lannebex.aeris.maps.handlers.AerisPointHandler):
// turns a layer reply into markers on the map view it was made for, once.
package com.lannebex.aeris.maps.handlers;

import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.util.WeatherUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AerisPointHandler implements AerisCallback {

    protected WeakReference<AerisMapView> mapView;
    protected final AerisPointData pointData;

    public AerisPointHandler(AerisMapView mapView, AerisPointData pointData) {
        this.mapView = new WeakReference<AerisMapView>(mapView);
        this.pointData = pointData;
    }

    abstract AerisMarker getMarkerFromData(AerisDataJSON responseJSON);

    public void handleResponse(AerisResponse response) {
        if (mapView.get() != null) {
            ArrayList<AerisMarker> markers = new ArrayList<AerisMarker>();
            if (response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {
                for (AerisDataJSON json : response.getListOfResponse()) {
                    AerisMarker marker = getMarkerFromData(json);
                    if (marker != null) {
                        marker.addMarkerToList(markers);
                    }
                }
            }
            mapView.get().displayMarkers(markers, new ArrayList<AerisPolygon>());
        }
        mapView.clear();
    }

    @Override
    public void onResult(EndpointType endpointType, AerisResponse response) {
        handleResponse(response);
    }

    /** "3/5/2024 - Boston, MA": the day of the report and its place. */
    String getSnippet(String dateTimeISO, String city, String province) {
        String place = city + (province.length() > 0 ? ", " + province.toUpperCase() : "");
        return WeatherUtil.getFormatFromISO(dateTimeISO, "M/d/yyyy") + " - " + place;
    }
}
