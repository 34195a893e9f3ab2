// Stands in for the weather-maps SDK overlay interface (com.lannebex.aeris.tiles.AerisOverlay).
package com.lannebex.aeris.tiles;

public interface AerisOverlay {

    String getName();

    /** The one of values whose getName() equals name; none when none does. */
    static <T extends AerisOverlay> T fromName(T[] values, String name, T none) {
        for (T value : values) {
            if (value.getName().equals(name)) {
                return value;
            }
        }
        return none;
    }
}
