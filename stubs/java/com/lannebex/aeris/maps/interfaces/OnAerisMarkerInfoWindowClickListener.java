// Stands in for the weather-maps SDK marker-window listener
// (com.lannebex.aeris.maps.interfaces.OnAerisMarkerInfoWindowClickListener).
package com.lannebex.aeris.maps.interfaces;

import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.response.EarthquakesResponse;
import com.lannebex.aeris.response.FiresResponse;
import com.lannebex.aeris.response.RecordsResponse;
import com.lannebex.aeris.response.StormCellResponse;
import com.lannebex.aeris.response.StormReportsResponse;

public interface OnAerisMarkerInfoWindowClickListener {

    void earthquakeWindowPressed(EarthquakesResponse response, AerisMarker marker);

    void recordsWindowPressed(RecordsResponse response, AerisMarker marker);

    void stormCellsWindowPressed(StormCellResponse response, AerisMarker marker);

    void stormReportsWindowPressed(StormReportsResponse response, AerisMarker marker);

    void wildfireWindowPressed(FiresResponse response, AerisMarker marker);
}
