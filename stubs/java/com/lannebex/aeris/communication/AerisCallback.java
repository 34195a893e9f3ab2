// Stands in for the weather-maps SDK result callback (com.lannebex.aeris.communication.AerisCallback).
package com.lannebex.aeris.communication;

import com.lannebex.aeris.model.AerisResponse;

public interface AerisCallback {

    void onResult(EndpointType endpointType, AerisResponse response);
}
