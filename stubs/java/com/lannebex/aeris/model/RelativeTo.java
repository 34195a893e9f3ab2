// Stands in for the weather-maps SDK model of the station relative to the asked point (com.lannebex.aeris.model.RelativeTo).
package com.lannebex.aeris.model;

public class RelativeTo {

    public double lat;
    public double lon;
    public Number distanceKM;
    public Number distanceMI;
}
