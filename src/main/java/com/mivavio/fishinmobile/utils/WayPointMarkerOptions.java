/*
 * Builds Google Maps marker options for a waypoint and keeps a static marker-to-waypoint table, so
 * a marker can be traced back to its data. setUpOptions only returns options; the caller must add
 * the marker and then call setAssociatedPoint before getAssociatedPoint can find it.
 */
package com.mivavio.fishinmobile.utils;

import com.mivavio.fishinmobile.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class WayPointMarkerOptions {
	
	private static HashMap<Marker,WayPointsData> mMarkerToWaypointMap = new HashMap<Marker,WayPointsData>();
	
	public static WayPointsData getAssociatedPoint(Marker m){
		return mMarkerToWaypointMap.get(m);
	}
	public static void setAssociatedPoint(Marker m,WayPointsData point){
		mMarkerToWaypointMap.put(m,point);
	}
	public static MarkerOptions setUpOptions(WayPointsData wayPoint)
	{
		// Coordinate text that does not parse falls back to 0.0, placing the pin at latitude 0,
		// longitude 0.
		double dLatitude = 0.0, dLongitude = 0.0;
		String strLatitude = wayPoint.getLatitude();
		String strLongitude = wayPoint.getLongitude();
		try
		{
			dLatitude = Double.parseDouble(strLatitude);
		} catch(NumberFormatException nfe) {}
		try
		{
			dLongitude = Double.parseDouble(strLongitude);
		} catch(NumberFormatException nfe) {}
		
		LatLng point = new LatLng(dLatitude, dLongitude);
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		// The title packs name, id and directions with '#' and ':' separators, for example
		// "Dock#7#N:W". Code reading it back must split on the same characters.
		options.title(wayPoint.getPointName() + "#" + wayPoint.getPointId() + "#" + wayPoint.getLatDir()+ ":" + wayPoint.getLonDir());
		options.snippet(wayPoint.getLatitude() + "#" + wayPoint.getLongitude());
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_red_pin));
		return options;
	}
}
