// Stands in for the weather-maps SDK storm-cell forecast: "forecast" of a storm cell (cone and track points).
package com.lannebex.aeris.model;

import java.util.List;

public class CellForecast {

    public Cone cone;
    public List<CellLocation> locs;

    public static class Cone {
        public List<CellLocation> wide;
    }
}
