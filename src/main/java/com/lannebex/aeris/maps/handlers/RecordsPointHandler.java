/*
 * Converts climate record results into map markers with a readable title and a date-and-place
 * snippet. getMarkerFromData wraps each JSON item in a RecordsResponse, picks the marker type from
 * the report's type string, and builds the title through getTitleFromMarkerType. Entries it cannot
 * classify are returned as null. Response handling and snippet formatting are inherited from the
 * superclass.
 */
package com.lannebex.aeris.maps.handlers;

import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisMarkerType;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.RecordsDetails;
import com.lannebex.aeris.model.RecordsReport;
import com.lannebex.aeris.response.RecordsResponse;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.util.WeatherUtil;

public class RecordsPointHandler extends AerisPointHandler {

    public RecordsPointHandler(AerisMapView mapView) {
        // Registers the handler for the RECORDS point data type.
        super(mapView, AerisPointData.RECORDS);
    }

    @Override
    AerisMarker getMarkerFromData(AerisDataJSON responseJSON) {
        RecordsResponse response = new RecordsResponse(responseJSON);

        RecordsReport report = response.getReport();
        // A report with no type cannot be classified, so no marker is made.
        if (report == null || report.type == null)
            return null;
        AerisMarker marker = new AerisMarker(response.getLocation(), AerisMarkerType.recordFromType(report.type), responseJSON);
        // Records whose type recordFromType leaves unmapped come back with a null marker type and
        // are dropped here.
        if (marker.getMarkerType() == null)
            return null;

        // City falls back to the place name when no city is set. City and province both become
        // empty strings when there is no place.
        String city = (response.getPlace() != null ? response.getPlace().city != null ? response.getPlace().city : response.getPlace().name : "");
        String province = (response.getPlace() != null && response.getPlace().state != null ? response.getPlace().state : "");
        marker.setTitleAndSnippet(getTitleFromMarkerType(marker.getMarkerType(), report), getSnippet(report.dateTimeISO, city, province));
        marker.setPointDataType(AerisPointData.RECORDS);
        return marker;
    }

    /**
     * Builds a label of the form name, then an optional "(tied)" with no space, then " - " and the
     * value when one is present. For example a tied RECORDS_RAIN with rainIN 1.25 gives
     * "Rainfall(tied) - 1.25 in", and an untied one with no rainIN gives just "Rainfall".
     */
    private String getTitleFromMarkerType(AerisMarkerType markerType, RecordsReport report) {
        RecordsDetails details = report.details;
        String ret;
        switch (markerType) {
            case RECORDS_HIGHMIN:
                ret = "Min High Temp";
                if (report.tied)
                    ret += "(tied)";
                if (details.tempF != null)
                    ret += (" - " + WeatherUtil.appendDegree(details.tempF));
                break;
            case RECORDS_HIGHTEMP:
                ret = "High Temp";
                if (report.tied)
                    ret += "(tied)";
                if (details.tempF != null)
                    ret += (" - " + WeatherUtil.appendDegree(details.tempF));
                break;
            case RECORDS_LOWMAX:
                ret = "Max Low Temp";
                if (report.tied)
                    ret += "(tied)";
                if (details.tempF != null)
                    ret += (" - " + WeatherUtil.appendDegree(details.tempF));
                break;
            case RECORDS_LOWTEMP:
                ret = "Low Temp";
                if (report.tied)
                    ret += "(tied)";
                if (details.tempF != null)
                    ret += (" - " + WeatherUtil.appendDegree(details.tempF));
                break;
            case RECORDS_RAIN:
                ret = "Rainfall";
                if (report.tied)
                    ret += "(tied)";
                if (details.rainIN != null)
                    ret += (" - " + details.rainIN + " in");
                break;
            case RECORDS_SNOW:
                ret = "Snowfall";
                if (report.tied)
                    ret += "(tied)";
                if (details.snowIN != null)
                    ret += (" - " + details.snowIN + " in");
                break;
            // Any other marker type shows the raw report type upper-cased, with no value appended.
            default:
                ret = report.type.toUpperCase();
                if (report.tied)
                    ret += "(tied)";
                break;
        }
        return ret;
    }
}
