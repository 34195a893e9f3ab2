// Stands in for the weather-maps SDK storm-cell wrapper (com.lannebex.aeris.response.StormCellResponse).
package com.lannebex.aeris.response;

import com.google.android.gms.maps.model.LatLng;
import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.CellForecast;
import com.lannebex.aeris.model.CellObservation;
import com.lannebex.aeris.model.CellTraits;

public class StormCellResponse {

    private final AerisDataJSON json;
    private final CellObservation observation;

    public StormCellResponse(AerisDataJSON json) {
        this.json = json;
        this.observation = json.ob != null ? AerisCommunicationTask.GSON.fromJson(json.ob, CellObservation.class) : null;
    }

    public CellObservation getObservation() {
        return observation;
    }

    public LatLng getLocation() {
        return json.loc != null ? json.loc.toLatLng() : null;
    }

    public CellTraits getCellTraits() {
        return json.traits;
    }

    public CellForecast getCellForecast() {
        return json.forecast;
    }
}
