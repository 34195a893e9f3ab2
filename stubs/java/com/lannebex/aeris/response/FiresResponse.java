// Stands in for the weather-maps SDK Fires wrapper (com.lannebex.aeris.response.FiresResponse);
// the app only names it in listener signatures and no layer here produces it.
package com.lannebex.aeris.response;

public class FiresResponse {
}
