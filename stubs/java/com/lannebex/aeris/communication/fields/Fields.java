// Stands in for the weather-maps SDK common field names (com.lannebex.aeris.communication.fields.Fields).
package com.lannebex.aeris.communication.fields;

public class Fields {

    public static final String RELATIVE_TO = "relativeTo";
    public static final String PLACE = "place";
}
