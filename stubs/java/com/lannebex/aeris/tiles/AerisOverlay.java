// Stands in for the weather-maps SDK overlay interface (com.lannebex.aeris.tiles.AerisOverlay).
package com.lannebex.aeris.tiles;

public interface AerisOverlay {

    String getName();
}
