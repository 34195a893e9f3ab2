// Stands in for the weather-maps SDK storm-cell observation (com.lannebex.aeris.model.CellObservation): "ob" of a storm cell.
package com.lannebex.aeris.model;

public class CellObservation {

    public String dateTimeISO;
    public Number tvs;
    public Number mda;
    public Hail hail;
    public Movement movement;

    public static class Hail {
        public Number prob;
    }

    public static class Movement {
        public String dirTo;
        public Number speedMPH;
    }
}
