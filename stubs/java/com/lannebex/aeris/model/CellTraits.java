// Stands in for the weather-maps SDK storm-cell traits: "traits" of a storm cell.
package com.lannebex.aeris.model;

public class CellTraits {

    public String type;
}
