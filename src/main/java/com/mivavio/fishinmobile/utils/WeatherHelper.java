package com.mivavio.fishinmobile.utils;

import android.content.Context;

import com.mivavio.fishinmobile.R;

/**
 * Weather helper
 * 
 */

public class WeatherHelper {

	/**
	 * Get image drawable depending on the wind direction
	 */
	public static int getWindDirImageId(String windDirection) {
		// Generate resource id
		if (windDirection.equals("East")) {
			// Matching is exact and case sensitive. Cardinal points are spelled out ("East") while
			// others are abbreviated ("ENE"). A null direction throws NullPointerException.
			return R.drawable.wind_e;
		} else if (windDirection.equals("ENE")) {
			return R.drawable.wind_ene;
		} else if (windDirection.equals("ESE")) {
			return R.drawable.wind_ese;
		} else if (windDirection.equals("North")) {
			return R.drawable.wind_n;
		} else if (windDirection.equals("NE")) {
			return R.drawable.wind_ne;
		} else if (windDirection.equals("NNE")) {
			return R.drawable.wind_nne;
		} else if (windDirection.equals("NNW")) {
			return R.drawable.wind_nnw;
		} else if (windDirection.equals("NW")) {
			return R.drawable.wind_nw;
		} else if (windDirection.equals("South")) {
			return R.drawable.wind_s;
		} else if (windDirection.equals("SE")) {
			return R.drawable.wind_se;
		} else if (windDirection.equals("SSE")) {
			return R.drawable.wind_sse;
		} else if (windDirection.equals("SSW")) {
			return R.drawable.wind_ssw;
		} else if (windDirection.equals("SW")) {
			return R.drawable.wind_sw;
		} else if (windDirection.equals("West")) {
			return R.drawable.wind_w;
		} else if (windDirection.equals("WNW")) {
			return R.drawable.wind_wnw;
		} else if (windDirection.equals("WSW")) {
			return R.drawable.wind_wsw;
		}
		// Unknown text shows the east icon, the same as "East".
		return R.drawable.wind_e;
	}

	/**
	 * Build a rounded temperature string from the passed in string, or return
	 * the string unchanged if it is not a number.
	 */
	public static String getTemperatureString(Context myContext,
			String temperature) {
		// Convert the temperature string into int and round it
		try {
			// Math.round rounds halves up, so "21.5" gives 22 and "-21.5" gives -21. Null input
			// throws NullPointerException, which is not caught here.
			int temperatureIntVal = (int) Math.round(Float
					.parseFloat(temperature));
			return temperatureIntVal + "";
		} catch (NumberFormatException nfe) {
			return temperature;
		}

	}
}
