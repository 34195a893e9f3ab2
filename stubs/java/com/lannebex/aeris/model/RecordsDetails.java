// Stands in for the weather-maps SDK daily-record values (com.lannebex.aeris.model.RecordsDetails): "report.details".
package com.lannebex.aeris.model;

public class RecordsDetails {

    public Number tempF;
    public Number rainIN;
    public Number snowIN;
}
