/*
 * Serializable holder for one waypoint, with every value kept as a string: name, latitude and
 * longitude text, their direction letters, an id and a marker date. Callers parse the coordinate
 * strings themselves.
 */
package com.mivavio.fishinmobile.utils;

import java.io.Serializable;

public class WayPointsData implements Serializable
{
	private static final long serialVersionUID = 2L;
	String pointName,latitude,longitude, latitudeDirection, longitudeDirection, pointId, markerDate;

	/**
	 * Each field starts as placeholder text, not null. A field never set afterwards keeps that
	 * text, so after convertIOSWaypointToAndroid, getPointId still returns "PointId".
	 */
	public WayPointsData() 
	{
		super();
		this.pointName = "pointName";
		this.latitude = "latitude";
		this.longitude = "longitude";
		this.latitudeDirection = "latitudeDirection";
		this.longitudeDirection = "longitudeDirection";
		this.pointId = "PointId";
		this.markerDate = "markerDate";
	}

	public String getLatDir() 
	{
		return latitudeDirection;
	}
	public String getLatitude() 
	{
		return latitude;
	}
	public String getLonDir() 
	{
		return longitudeDirection;
	}
	public String getLongitude() 
	{
		return longitude;
	}
	public String getMarkerDate() {
		return markerDate;
	}

	public String getPointId() 
	{
		return pointId;
	}
	public String getPointName() 
	{
		return pointName;
	}
	public void setLatDir(String latDir) 
	{
		this.latitudeDirection = latDir;
	}
	public void setLatitude(String latitude) 
	{
		this.latitude = latitude;
	}
	public void setLonDir(String lonDir) 
	{
		this.longitudeDirection = lonDir;
	}
	public void setLongitude(String longitude) 
	{
		this.longitude = longitude;
	}
	public void setMarkerDate(String markerDate) {
		this.markerDate = markerDate;
	}

	public void setPointId(String pointId) 
	{
		this.pointId = pointId;
	}
	public void setPointName(String pointName) 
	{
		this.pointName = pointName;
	}
}
