// Stands in for the weather-maps SDK observation wrapper (com.lannebex.aeris.response.ObservationResponse).
package com.lannebex.aeris.response;

import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.Observation;
import com.lannebex.aeris.model.Place;
import com.lannebex.aeris.model.RelativeTo;

public class ObservationResponse {

    private final AerisDataJSON json;
    private final Observation observation;

    public ObservationResponse(AerisDataJSON json) {
        this.json = json;
        this.observation = json.ob != null ? AerisCommunicationTask.GSON.fromJson(json.ob, Observation.class) : new Observation();
    }

    public String getId() {
        return json.id;
    }

    public Observation getObservation() {
        return observation;
    }

    public RelativeTo getRelativeTo() {
        return json.relativeTo;
    }

    public Place getPlace() {
        return json.place;
    }
}
