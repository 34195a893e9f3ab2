/*
 * Draws the forecast error cones of tropical cyclones as translucent white polygons.
 * handleResponse reads each result's errorCone, turns every coordinate list into a polygon with a
 * fixed colour and width, and passes the list to the map view. onResult routes straight into
 * handleResponse regardless of endpoint.
 */
package com.lannebex.aeris.maps.handlers;

import android.graphics.Color;

import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.model.GeoPolygon;

import java.util.ArrayList;
import java.util.List;

public class TropicalCycloneErrorConeHandler extends  AerisPointHandler {
    private final static int DEFAULT_STROKE_WIDTH = 4;

    public TropicalCycloneErrorConeHandler(AerisMapView mapView) {
        super(mapView, null);
    }

    /**
     * The type is ignored: fill and stroke both come out white at alpha 80 of 255.
     */
    public int getColor(String type, boolean isFill) {
        return Color.argb(80, 255, 255, 255);
    }

    public int getFillColor(String type) {
        return getColor(type, true);
    }

    public int getStrokeColor(String type) {
        return getColor(type, false);
    }

    /**
     * Always the default width of 4, whatever the type.
     */
    public float getStrokeWidth(String type) {
        return DEFAULT_STROKE_WIDTH;
    }

    /**
     * Returns null because cones are drawn only as polygons.
     */
    @Override
    public AerisMarker getMarkerFromData(AerisDataJSON responseJSON) {
        return null;
    }

    @Override
    public void handleResponse(AerisResponse response) {

        if(mapView.get() != null) {
            List<AerisPolygon> polygons = new ArrayList<AerisPolygon>();

            if(response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {

                for(AerisDataJSON cycloneData : response.getListOfResponse()) {

                    // Skip entries without an error cone
                    GeoPolygon geoPolygon = cycloneData.errorCone;

                    if(geoPolygon != null) {
                        // Makes one polygon per coordinate list of the cone; the "general" type
                        // passed below does not change the style.
                        for (ArrayList<ArrayList<Double>> coordinateList : geoPolygon.coordinates) {
                            String type = "general";
                            int fillColor = getFillColor(type);
                            int strokeColor = getStrokeColor(type);
                            AerisPolygon polygon = new AerisPolygon(coordinateList, fillColor, strokeColor);
                            float strokeWidth = getStrokeWidth(type);
                            polygon.setStrokeWidth(strokeWidth);

                            polygons.add(polygon);
                        }
                    }
                }

            }

            // Called with an empty list when the response failed or no entry had a cone.
            mapView.get().displayPolygon(polygons);
        }

        // Release the map view reference
        mapView.clear();

    }

    /**
     * Sends every result, from any endpoint type, directly to handleResponse.
     */
    @Override
    public void onResult(EndpointType endpointType, AerisResponse response) {
        handleResponse(response);
    }
}
