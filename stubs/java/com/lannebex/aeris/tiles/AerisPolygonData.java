// Stands in for the weather-maps SDK polygon layers (com.lannebex.aeris.tiles.AerisPolygonData);
// each layer but NONE is fetched from the weather server when the map shows it.
package com.lannebex.aeris.tiles;

import com.lannebex.aeris.communication.EndpointType;

public enum AerisPolygonData implements AerisOverlay {
    NONE("None", null),
    TROPICAL_CYCLONE_ERROR_CONES("Tropical Cyclone Error Cones", EndpointType.TROPICAL_CYCLONES),
    FIRE_OUTLOOK("Fire Outlook", EndpointType.FIRE_OUTLOOK),
    DROUGHT_MONITOR("Drought Monitor", EndpointType.DROUGHT_MONITOR);

    private final String name;
    private final EndpointType endpoint;

    AerisPolygonData(String name, EndpointType endpoint) {
        this.name = name;
        this.endpoint = endpoint;
    }

    @Override
    public String getName() {
        return name;
    }

    public EndpointType getEndpoint() {
        return endpoint;
    }

    /** The value whose getName() equals name; NONE when none does. */
    public static AerisPolygonData getPolygonDataFromName(String name) {
        return AerisOverlay.fromName(values(), name, NONE);
    }
}
