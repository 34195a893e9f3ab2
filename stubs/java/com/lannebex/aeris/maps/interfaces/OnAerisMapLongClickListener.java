// Stands in for the weather-maps SDK long-press listener (com.lannebex.aeris.maps.interfaces.OnAerisMapLongClickListener).
package com.lannebex.aeris.maps.interfaces;

public interface OnAerisMapLongClickListener {

    void onMapLongClick(double latitude, double longitude);
}
