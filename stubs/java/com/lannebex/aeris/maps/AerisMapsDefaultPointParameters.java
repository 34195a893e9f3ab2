// Stands in for the weather-maps SDK point-layer defaults (com.lannebex.aeris.maps.AerisMapsDefaultPointParameters):
// keeps the lightning request settings the app gives at start.
package com.lannebex.aeris.maps;

import android.content.Context;

public class AerisMapsDefaultPointParameters {

    private String lightningFilter;
    private int lightningLimit;
    private String lightningSort;
    private String lightningQuery;

    public AerisMapsDefaultPointParameters(Context context) {
    }

    public void setLightningParameters(String filter, int limit, String sort, String query) {
        this.lightningFilter = filter;
        this.lightningLimit = limit;
        this.lightningSort = sort;
        this.lightningQuery = query;
    }
}
