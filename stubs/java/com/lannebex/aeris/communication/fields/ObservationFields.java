// Stands in for the weather-maps SDK observation field names
// (com.lannebex.aeris.communication.fields.ObservationFields).
package com.lannebex.aeris.communication.fields;

public class ObservationFields {

    public static final String ICON = "ob.icon";
    public static final String TEMP_C = "ob.tempC";
    public static final String TEMP_F = "ob.tempF";
    public static final String WEATHER = "ob.weather";
}
