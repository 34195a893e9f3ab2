// Stands in for the weather-maps SDK place model: reply key "place".
package com.lannebex.aeris.model;

public class Place {

    public String name;
    public String city;
    public String state;
    public String country;
}
