// Stands in for the weather-maps SDK place parameter (com.lannebex.aeris.communication.parameter.PlaceParameter).
package com.lannebex.aeris.communication.parameter;

public class PlaceParameter extends Parameter {

    public PlaceParameter(double latitude, double longitude) {
        super("p=" + latitude + "," + longitude);
    }
}
