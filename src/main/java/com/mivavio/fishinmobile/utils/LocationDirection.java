/*
 * Maps a compass bearing in degrees to one of 16 point names, each sector 22.5 degrees wide and
 * centred on its point, so 100 gives "E" and 350 gives "N".
 */
package com.mivavio.fishinmobile.utils;

import android.util.Log;

public class LocationDirection {
	
	public static String getDirectionByDegree(float degree){
		String direction_ = "/";
		
		// The first test covers everything at or above 348.75 and everything below 11.25,
		// including negative and over-360 values, and the remaining ranges are contiguous, so only
		// NaN reaches the final branch, which logs and returns "/".
		if(degree >= 348.75 || degree < 11.25) direction_ = "N";
		else if (degree >= 11.25 && degree < 33.75) direction_ = "NNE";
		else if (degree >= 33.75 && degree < 56.25) direction_ = "NE";
		else if (degree >= 56.25 && degree < 78.75) direction_ = "ENE";
		else if (degree >= 78.75 && degree < 101.25) direction_ = "E";
		else if (degree >= 101.25 && degree < 123.75) direction_ = "ESE";
		else if (degree >= 123.75 && degree < 146.25) direction_ = "SE";
		else if (degree >= 146.25 && degree < 168.75) direction_ = "SSE";
		else if (degree >= 168.75 && degree < 191.25) direction_ = "S";
		else if (degree >= 191.25 && degree < 213.75) direction_ = "SSW";
		else if (degree >= 213.75 && degree < 236.25) direction_ = "SW";
		else if (degree >= 236.25 && degree < 258.75) direction_ = "WSW";
		else if (degree >= 258.75 && degree < 281.25) direction_ = "W";
		else if (degree >= 281.25	 && degree < 303.75) direction_ = "WNW";
		else if (degree >= 303.75 && degree < 326.25) direction_ = "NW";
		else if (degree >= 326.25 && degree < 348.75) direction_ = "NNW";
		else Log.d("FishingMobile","No Direction found for " + degree + "°");
		
		return direction_;
	}

}
