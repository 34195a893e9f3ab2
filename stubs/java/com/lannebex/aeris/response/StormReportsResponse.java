// Stands in for the weather-maps SDK StormReports wrapper (com.lannebex.aeris.response.StormReportsResponse);
// the app only names it in listener signatures and no layer here produces it.
package com.lannebex.aeris.response;

public class StormReportsResponse {
}
