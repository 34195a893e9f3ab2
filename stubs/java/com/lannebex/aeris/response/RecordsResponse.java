// Stands in for the weather-maps SDK daily-record wrapper (com.lannebex.aeris.response.RecordsResponse).
package com.lannebex.aeris.response;

import com.google.android.gms.maps.model.LatLng;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.Place;
import com.lannebex.aeris.model.RecordsReport;

public class RecordsResponse {

    private final AerisDataJSON json;

    public RecordsResponse(AerisDataJSON json) {
        this.json = json;
    }

    public RecordsReport getReport() {
        return json.report;
    }

    public LatLng getLocation() {
        return json.loc != null ? json.loc.toLatLng() : null;
    }

    public Place getPlace() {
        return json.place;
    }
}
