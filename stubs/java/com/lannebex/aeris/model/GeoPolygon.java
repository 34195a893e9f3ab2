// Stands in for the weather-maps SDK polygon model (com.lannebex.aeris.model.GeoPolygon):
// "coordinates" is a list of rings, each a list of [lon, lat] points.
package com.lannebex.aeris.model;

import java.util.ArrayList;

public class GeoPolygon {

    public ArrayList<ArrayList<ArrayList<Double>>> coordinates = new ArrayList<ArrayList<ArrayList<Double>>>();
}
