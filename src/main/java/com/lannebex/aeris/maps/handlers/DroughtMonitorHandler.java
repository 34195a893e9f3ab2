/*
 * Turns a response of drought areas into shaded map polygons, styling each by its risk code D0
 * through D4. handleResponse walks every result that has details and a geoPoly, builds one polygon
 * per coordinate list, and gets its style from getFillColor, getStrokeColor and getStrokeWidth.
 * Each of those reads the matching DroughtMonitorInfo from the AerisMapsEngine for the map view's
 * context. No markers are produced: the polygons go straight to the map view, and the held map
 * view reference is cleared at the end of every response.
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

public class DroughtMonitorHandler extends AerisPointHandler{
    /**
     * Stroke width used when the risk code is null or unrecognised, or when the map view is gone.
     */
    private final static int DEFAULT_STROKE_WIDTH = 4;

    public DroughtMonitorHandler(AerisMapView mapView) {
        super(mapView, null);
    }

    /**
     * Maps a risk code to the engine's configured fill or line colour. Any code other than D0 to
     * D4, a null code or a missing map view falls back to translucent red: alpha 70 of 255 for the
     * fill and 90 for the line.
     */
    private int getColor(String type, boolean isFill) {
        if (type!=null && mapView.get()!=null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("D0".equals(type)) {
                AerisMapsEngine.DroughtMonitorInfo d0 = engine.getDroughtMonitorAbnormal();
                return isFill ? d0.fillColor : d0.lineColor;
            } else if ("D1".equals(type)) {
                AerisMapsEngine.DroughtMonitorInfo d1 = engine.getDroughtMonitorModerate();
                return isFill ? d1.fillColor : d1.lineColor;
            } else if ("D2".equals(type)) {
                AerisMapsEngine.DroughtMonitorInfo d2 = engine.getDroughtMonitorSevere();
                return isFill ? d2.fillColor : d2.lineColor;
            } else if ("D3".equals(type)) {
                AerisMapsEngine.DroughtMonitorInfo d3 = engine.getDroughtMonitorExtreme();
                return isFill ? d3.fillColor : d3.lineColor;
            } else if ("D4".equals(type)) {
                AerisMapsEngine.DroughtMonitorInfo d4 = engine.getDroughtMonitorExceptional();
                return isFill ? d4.fillColor : d4.lineColor;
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
     * Uses the same code lookup as getColor but returns the configured strokeWidth. For example
     * "D3" reads getDroughtMonitorExtreme().strokeWidth, while "D5" returns DEFAULT_STROKE_WIDTH
     * of 4.
     */
    private float getStrokeWidth(String type) {
        if (type!=null && mapView.get()!=null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            AerisMapsEngine.DroughtMonitorInfo info;
            if ("D0".equals(type)) {
                info = engine.getDroughtMonitorAbnormal();
            } else if ("D1".equals(type)) {
                info = engine.getDroughtMonitorModerate();
            } else if ("D2".equals(type)) {
                info = engine.getDroughtMonitorSevere();
            } else if ("D3".equals(type)) {
                info = engine.getDroughtMonitorExtreme();
            } else if ("D4".equals(type)) {
                info = engine.getDroughtMonitorExceptional();
            } else {
                return DroughtMonitorHandler.DEFAULT_STROKE_WIDTH;
            }
            return info.strokeWidth;
        } else {
            return DroughtMonitorHandler.DEFAULT_STROKE_WIDTH;
        }
    }

    /**
     * Always null, because drought areas are drawn only as polygons and never as point markers.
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

                for(AerisDataJSON droughtData : response.getListOfResponse()) {
                    // Ensure the details and geopoly index are valid
                    if(droughtData.details!=null&&droughtData.geoPoly!=null) {
                        // Each coordinate list becomes its own polygon sharing the entry's risk
                        // style, so a D2 entry with three lists yields three polygons styled from
                        // getDroughtMonitorSevere.
                        for (ArrayList<ArrayList<Double>> coordinateList : droughtData.geoPoly.coordinates) {
                            String type = droughtData.details.risk.type;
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

            // The list is passed on even when it is empty, which happens for an unsuccessful,
            // errored or empty response.
            mapView.get().displayPolygon(polygons);

            mapView.get().removePolygonLayer();
            mapView.get().displayPolygon(polygons);
        }

        // Runs outside the null check, so the reference is cleared whether or not the view was
        // still present.
        mapView.clear();

    }
}
