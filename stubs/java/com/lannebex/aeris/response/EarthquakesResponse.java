// Stands in for the weather-maps SDK Earthquakes wrapper (com.lannebex.aeris.response.EarthquakesResponse);
// the app only names it in listener signatures and no layer here produces it.
package com.lannebex.aeris.response;

public class EarthquakesResponse {
}
