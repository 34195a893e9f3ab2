/*
 * Turns storm cell observations into map markers, each optionally paired with a forecast cone
 * polygon and a forecast track polyline. handleResponse calls getMarkerFromData for each result;
 * that method classifies the cell into a marker type from its tvs, mda and hail probability and
 * writes its title and snippet. The same JSON is then parsed again to read the forecast. The wide
 * cone is coloured by getColor's thresholds and the track by the category line colour, and both
 * are gated by the engine's global forecast switches and the per-category CellInfo flags. All
 * markers and cone polygons reach the map view in one displayMarkers call.
 */
package com.lannebex.aeris.maps.handlers;

import android.graphics.Color;

import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisMarkerType;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.maps.markers.AerisPolyline;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.model.CellLocation;
import com.lannebex.aeris.model.CellObservation;
import com.lannebex.aeris.response.StormCellResponse;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.util.WeatherUtil;

import java.util.ArrayList;
import java.util.List;

public class StormCellPointHandler extends AerisPointHandler {

    public StormCellPointHandler(AerisMapView mapView) {
        super(mapView, AerisPointData.STORM_CELLS);
    }

    /**
     * Picks cone colours by thresholds checked in this order: tornadic when tvs is 1 or mda is at
     * least 10, rotating when mda is above 2, hail when hail probability is at least 70, otherwise
     * general. For example mda 12 with hail 90 is tornadic, mda 5 is rotating, and mda 1 with hail
     * 80 is hail. Without a map view it returns translucent red.
     */
    private int getColor(CellObservation obs, boolean isFill) {

        if (mapView.get()==null) {
            return isFill ? Color.argb(70, 255, 0, 0) : Color.argb(90, 255, 0, 0);
        }

        AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
        if ((obs.tvs != null && obs.tvs.intValue() == 1) || (obs.mda != null && obs.mda.intValue() >= 10)) {
            AerisMapsEngine.CellInfo tornadicInfo = engine.getTornadicInfo();
            return isFill ? tornadicInfo.coneFillColor : tornadicInfo.coneLineColor;
        } else if (obs.mda != null && obs.mda.intValue() > 2) {
            AerisMapsEngine.CellInfo rotatingInfo = engine.getRotatingInfo();
            return isFill ? rotatingInfo.coneFillColor : rotatingInfo.coneLineColor;
        } else if (obs.hail != null && obs.hail.prob != null && obs.hail.prob.intValue() >= 70) {
            AerisMapsEngine.CellInfo hailInfo = engine.getHailInfo();
            return isFill ? hailInfo.coneFillColor : hailInfo.coneLineColor;
        } else {
            AerisMapsEngine.CellInfo generalInfo = engine.getGeneralInfo();
            return isFill ? generalInfo.coneFillColor : generalInfo.coneLineColor;
        }
    }

    private int getFillColor(CellObservation obs) {
        return getColor(obs, true);
    }

    /**
     * Unlike getColor, this keys off the marker type set by cellFromValues and returns the
     * category's lineColor. It returns 0, a fully transparent ARGB value, when the view is gone or
     * the type is not a storm cell category.
     */
    private int getLineColor(AerisMarker marker) {
        if (mapView.get()==null)
            return 0;
        AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
        AerisMapsEngine.CellInfo info;
        switch (marker.getMarkerType()) {
            case STORMCELL_GENERAL:
                info = engine.getGeneralInfo();
                break;
            case STORMCELL_HAIL:
                info = engine.getHailInfo();
                break;
            case STORMCELL_ROTATING:
                info = engine.getRotatingInfo();
                break;
            case STORMCELL_TORNADO:
                info = engine.getTornadicInfo();
                break;
            default:
                return 0;
        }
        return info.lineColor;
    }

    private int getStrokeColor(CellObservation obs) {
        return getColor(obs, false);
    }

    /**
     * A track is shown only if the engine's global forecast line switch is on and the cell's
     * category has showLine set. Non-cell marker types and a missing view give false.
     */
    private boolean isLineTypeEnabled(AerisMarker marker) {
        if (mapView.get()==null) return false;

        AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
        if (!engine.isForecastLineShown()) return false;
        AerisMapsEngine.CellInfo info;
        switch (marker.getMarkerType()) {
            case STORMCELL_GENERAL:
                info = engine.getGeneralInfo();
                break;
            case STORMCELL_HAIL:
                info = engine.getHailInfo();
                break;
            case STORMCELL_ROTATING:
                info = engine.getRotatingInfo();
                break;
            case STORMCELL_TORNADO:
                info = engine.getTornadicInfo();
                break;
            default:
                return false;
        }
        return info.showLine;
    }

    /**
     * Same two-level gate as isLineTypeEnabled, using isForecastConeShown and the category's
     * showCone.
     */
    private boolean isMarkerTypeConeEnabled(AerisMarker marker) {
        if (mapView.get()==null) return false;

        AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
        if (!engine.isForecastConeShown()) return false;

        AerisMapsEngine.CellInfo info;
        switch (marker.getMarkerType()) {
            case STORMCELL_GENERAL:
                info = engine.getGeneralInfo();
                break;
            case STORMCELL_HAIL:
                info = engine.getHailInfo();
                break;
            case STORMCELL_ROTATING:
                info = engine.getRotatingInfo();
                break;
            case STORMCELL_TORNADO:
                info = engine.getTornadicInfo();
                break;
            default:
                return false;
        }
        return info.showCone;
    }

    @Override
    AerisMarker getMarkerFromData(AerisDataJSON responseJSON) {
        // Cells lacking an observation, mda or tvs are skipped, since cellFromValues needs both as
        // ints.
        StormCellResponse cellResponse = new StormCellResponse(responseJSON);
        if (cellResponse.getObservation() == null || cellResponse.getObservation().mda == null || cellResponse.getObservation().tvs == null)
            return null;
        CellObservation observation = cellResponse.getObservation();
        // Cells without hail data count as zero hail probability
        int hailProb = observation.hail != null && observation.hail.prob != null ? observation.hail.prob.intValue() : 0;
        // The marker's category comes from cellFromValues, while cone colours are picked
        // separately by getColor from the raw observation, so changing one classification does not
        // change the other.
        AerisMarker marker = new AerisMarker(cellResponse.getLocation(), AerisMarkerType.cellFromValues(observation.tvs.intValue(), observation.mda.intValue(), hailProb),
                responseJSON);

        // Movement reads as "<dirTo> at <speedMPH>mph". With no movement data it stays empty, and
        // the snippet then ends with ", ".
        String movement = "";
        if (observation.movement != null)
            movement = observation.movement.dirTo +
                    " at " + observation.movement.speedMPH + "mph";
        String title = "";
        // The title stays empty when the cell has no traits.
        if (cellResponse.getCellTraits() != null)
            title = "Type: " + WeatherUtil.capitalize(cellResponse.getCellTraits().type);
        marker.setTitleAndSnippet(title, WeatherUtil.getFormatFromISO(cellResponse.getObservation().dateTimeISO, "M/d/yyyy h:mm a") +
                ", " + movement);
        marker.setPointDataType(AerisPointData.STORM_CELLS);
        return marker;
    }

    @Override
    public void handleResponse(AerisResponse response) {
        if (mapView.get()!=null) {
            ArrayList<AerisMarker> mapMarkers = new ArrayList<AerisMarker>();
            List<AerisPolygon> polygons = new ArrayList<AerisPolygon>();

            if (response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {

                for (AerisDataJSON cellJSON : response.getListOfResponse()) {
                    // Ensure the result actually exists.
                    AerisMarker marker = getMarkerFromData(cellJSON);
                    if(marker != null) {
                        marker.addMarkerToList(mapMarkers);

                        // The JSON is wrapped a second time because getMarkerFromData keeps its
                        // StormCellResponse local; the forecast is read from this copy.
                        StormCellResponse stormCellResponse = new StormCellResponse(cellJSON);
                        CellObservation observation = stormCellResponse.getObservation();

                        if (isMarkerTypeConeEnabled(marker) && stormCellResponse.getCellForecast() != null && stormCellResponse.getCellForecast().cone != null) {
                            // The cone uses the forecast's wide outline. The polygon goes both
                            // into the shared list for drawing and onto the marker.
                            AerisPolygon polygon = new AerisPolygon(stormCellResponse.getCellForecast().cone.wide, getFillColor(observation), getStrokeColor(observation));

                            polygons.add(polygon);
                            marker.setPointsPolygon(polygon);
                        }

                        if (isLineTypeEnabled(marker) && stormCellResponse.getCellForecast() != null) {
                            // The polyline starts at the marker's location and runs through the
                            // forecast locations. It is attached only to the marker, not to the
                            // polygon list, and is skipped when there are no locations.
                            List<CellLocation> locations = stormCellResponse.getCellForecast().locs;
                            if (locations != null && locations.size() > 0) {
                                AerisPolyline polyline = new AerisPolyline(locations, marker.getLocation(), getLineColor(marker));
                                marker.setPointsPolyline(polyline);
                            }
                        }
                    }
                }
            }

            // Reached with empty lists when the response failed or no cell qualified.
            mapView.get().displayMarkers(mapMarkers, polygons);
        }

        // Cleared even when the view was already gone.
        mapView.clear();
    }

}
