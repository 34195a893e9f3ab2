/*
 * Draws fire weather outlook areas as map polygons coloured by their risk category: elevated,
 * critical or extreme. For each result with details and a geoPoly, handleResponse makes one
 * polygon per coordinate list. It styles that polygon through getFillColor, getStrokeColor and
 * getStrokeWidth, which read the matching FireOutlookInfo from the AerisMapsEngine for the map
 * view's context. Nothing is drawn as a marker, and the map view reference is cleared once the
 * response has been handled.
 */
package com.lannebex.aeris.maps.handlers;

import android.graphics.Color;

import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;

import java.util.ArrayList;
import java.util.List;

public class FireOutlookHandler  extends AerisPointHandler {
    private final static int DEFAULT_STROKE_WIDTH = 4;

    public FireOutlookHandler(AerisMapView mapView) {
        super(mapView,null);
    }

    /**
     * Category strings are matched case-sensitively, so "Critical" is not recognised. Unknown or
     * null categories and a missing view all give translucent red, with fill alpha 70 and line
     * alpha 90.
     */
    private int getColor(String type, boolean isFill) {
        if (type!=null&&mapView.get()!=null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("elevated".equals(type)) {
                AerisMapsEngine.FireOutlookInfo info = engine.getFireOutlookElevated();
                return isFill ? info.fillColor : info.lineColor;
            } else if ("critical".equals(type)) {
                AerisMapsEngine.FireOutlookInfo info = engine.getFireOutlookCritical();
                return isFill ? info.fillColor : info.lineColor;
            } else if ("extreme".equals(type)) {
                AerisMapsEngine.FireOutlookInfo info = engine.getFireOutlookExtreme();
                return isFill ? info.fillColor : info.lineColor;
            } else {
                return isFill ? Color.argb(70, 255, 0, 0) : Color.argb(90, 255, 0, 0);
            }
        } else {
            return isFill ? Color.argb(70, 255, 0, 0) : Color.argb(90, 255, 0, 0);
        }
    }

    private int getFillColor(String type) {
        return getColor(type, true);
    }

    private int getStrokeColor(String type) {
        return getColor(type, false);
    }

    /**
     * Returns the category's configured strokeWidth, or DEFAULT_STROKE_WIDTH of 4 for anything
     * else. For example type "extreme" reads getFireOutlookExtreme().strokeWidth.
     */
    private float getStrokeWidth(String type) {
        if (type!=null&&mapView.get()!=null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            AerisMapsEngine.FireOutlookInfo info;
            if ("elevated".equals(type)) {
                info = engine.getFireOutlookElevated();
            } else if ("critical".equals(type)) {
                info = engine.getFireOutlookCritical();
            } else if ("extreme".equals(type)) {
                info = engine.getFireOutlookExtreme();
            } else {
                return DEFAULT_STROKE_WIDTH;
            }
            return info.strokeWidth;
        } else {
            return DEFAULT_STROKE_WIDTH;
        }
    }

    /**
     * Returns null because this handler only produces polygons.
     */
    @Override
    AerisMarker getMarkerFromData(AerisDataJSON responseJSON) {
        return null;
    }

    @Override
    public void handleResponse(AerisResponse response) {

        if(mapView.get() != null) {

            List<AerisPolygon> polygons = new ArrayList<AerisPolygon>();

            if(response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {

                for(AerisDataJSON outlookData : response.getListOfResponse()) {
                    // Ensure the details and geopoly index are valid
                    if(outlookData.details!=null&&outlookData.geoPoly!=null) {
                        // Style is recomputed for each coordinate list, but all lists of one
                        // outlook entry share the same risk type and so get the same colours and
                        // width.
                        for (ArrayList<ArrayList<Double>> coordinateList : outlookData.geoPoly.coordinates) {
                            String type = outlookData.details.risk.type;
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

            // Polygons are handed over even when the list is empty, as after a failed response.
            mapView.get().displayPolygon(polygons);

            mapView.get().removePolygonLayer();
            mapView.get().displayPolygon(polygons);
        }

        // Cleared unconditionally, including when the view was already gone.
        mapView.clear();

    }

}
