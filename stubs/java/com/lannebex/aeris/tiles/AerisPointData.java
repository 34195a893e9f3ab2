// Stands in for the weather-maps SDK point-data layers (com.lannebex.aeris.tiles.AerisPointData);
// a layer with an endpoint is fetched from the weather server when the map shows it.
package com.lannebex.aeris.tiles;

import com.lannebex.aeris.communication.EndpointType;

public enum AerisPointData implements AerisOverlay {
    LIGHTNING_STRIKES("Lightning Strikes", null),
    EARTHQUAKES("Earthquakes", null),
    FIRE("Fires", null),
    STORM_CELLS("Storm Cells", EndpointType.STORMCELLS),
    STORM_REPORTS("Storm Reports", null),
    RIVERS("Rivers", null),
    TROPICAL_CYCLONES("Tropical Cyclones", null),
    TROPICAL_CYCLONES_ARCHIVE("Tropical Cyclones Archive", null),
    AIR_QUALITY("Air Quality", null),
    RECORDS("Daily Records", EndpointType.RECORDS),
    NONE("None", null);

    private final String name;
    private final EndpointType endpoint;

    AerisPointData(String name, EndpointType endpoint) {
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
    public static AerisPointData getPointDataFromName(String name) {
        return AerisOverlay.fromName(values(), name, NONE);
    }
}
