// Stands in for the weather-maps SDK storm-cell forecast point (com.lannebex.aeris.model.CellLocation).
package com.lannebex.aeris.model;

public class CellLocation {

    public double lat;
    public double lon;
    public String dateTimeISO;
}
