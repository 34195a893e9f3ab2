// Stands in for the weather-maps SDK observation model (com.lannebex.aeris.model.Observation): reply key "ob".
package com.lannebex.aeris.model;

public class Observation {

    public String dateTimeISO;
    public String icon;
    public Number tempC;
    public Number tempF;
    public String weather;
}
