// Stands in for the weather-maps SDK observations loader
// (com.lannebex.aeris.communication.loaders.ObservationsTask): GET observations/closest on the
// weather server, results to the callback on the main thread.
package com.lannebex.aeris.communication.loaders;

import android.content.Context;

import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.communication.parameter.Parameter;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.response.ObservationResponse;

import java.util.ArrayList;
import java.util.List;

public class ObservationsTask implements AerisCallback {

    private final ObservationsTaskCallback callback;

    public ObservationsTask(Context context, ObservationsTaskCallback callback) {
        this.callback = callback;
    }

    public void requestClosest(Parameter... params) {
        new AerisCommunicationTask(this, EndpointType.OBSERVATIONS, "closest", Parameter.join(params)).execute();
    }

    @Override
    public void onResult(EndpointType endpointType, AerisResponse response) {
        if (!response.isSuccessfulWithResponses()) {
            AerisError error = response.getError();
            callback.onObservationsFailed(error != null ? error : new AerisError("no_data", "No observations found"));
            return;
        }
        List<ObservationResponse> observations = new ArrayList<ObservationResponse>();
        for (AerisDataJSON json : response.getListOfResponse()) {
            observations.add(new ObservationResponse(json));
        }
        callback.onObservationsLoaded(observations);
    }
}
