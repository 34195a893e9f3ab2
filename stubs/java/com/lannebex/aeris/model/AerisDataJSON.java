// Stands in for the weather-maps SDK reply entry (com.lannebex.aeris.model.AerisDataJSON): one element
// of "response"; "ob" differs per endpoint, so it stays raw JSON and the response wrappers type it.
package com.lannebex.aeris.model;

import com.google.gson.JsonObject;

public class AerisDataJSON {

    public String id;
    public AerisLocation loc;
    public Place place;
    public JsonObject ob;
    public RelativeTo relativeTo;
    public RecordsReport report;
    public CellTraits traits;
    public CellForecast forecast;
    public Details details;
    public GeoPolygon geoPoly;
    public GeoPolygon errorCone;

    public static class Details {
        public Risk risk;
    }

    public static class Risk {
        public String type;
    }
}
