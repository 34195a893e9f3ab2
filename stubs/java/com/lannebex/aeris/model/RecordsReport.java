// Stands in for the weather-maps SDK daily-record model (com.lannebex.aeris.model.RecordsReport): reply key "report".
package com.lannebex.aeris.model;

public class RecordsReport {

    public String type;
    public boolean tied;
    public String dateTimeISO;
    public RecordsDetails details;
}
