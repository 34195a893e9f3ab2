// Stands in for the weather-maps SDK endpoint list (com.lannebex.aeris.communication.EndpointType):
// each value carries its path on the weather server.
package com.lannebex.aeris.communication;

public enum EndpointType {
    OBSERVATIONS("observations"),
    STORMCELLS("stormcells"),
    RECORDS("records"),
    FIRE_OUTLOOK("fires/outlook"),
    DROUGHT_MONITOR("droughts/monitor"),
    TROPICAL_CYCLONES("tropicalcyclones");

    private final String path;

    EndpointType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
