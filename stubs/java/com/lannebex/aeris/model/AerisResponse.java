// Stands in for the weather-maps SDK reply model (com.lannebex.aeris.model.AerisResponse):
// {"success":..,"error":{..}|null,"response":[..]}.
package com.lannebex.aeris.model;

import java.util.List;

public class AerisResponse {

    public boolean success;
    public AerisError error;
    public List<AerisDataJSON> response;

    public static AerisResponse failure(AerisError error) {
        AerisResponse result = new AerisResponse();
        result.error = error;
        return result;
    }

    public boolean isSuccessful() {
        return success;
    }

    public boolean isSuccessfulWithResponses() {
        return success && response != null && !response.isEmpty();
    }

    public AerisError getError() {
        return error;
    }

    public List<AerisDataJSON> getListOfResponse() {
        return response;
    }

    public AerisDataJSON getFirstResponse() {
        return response != null && !response.isEmpty() ? response.get(0) : null;
    }
}
