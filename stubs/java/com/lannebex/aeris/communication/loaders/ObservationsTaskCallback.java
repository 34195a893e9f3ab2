// Stands in for the weather-maps SDK observations callback
// (com.lannebex.aeris.communication.loaders.ObservationsTaskCallback).
package com.lannebex.aeris.communication.loaders;

import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.response.ObservationResponse;

import java.util.List;

public interface ObservationsTaskCallback {

    void onObservationsLoaded(List<ObservationResponse> observations);

    void onObservationsFailed(AerisError error);
}
