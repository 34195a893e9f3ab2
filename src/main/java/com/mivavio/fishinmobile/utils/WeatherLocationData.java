/*
 * Holds a latitude, longitude, place name and selected position as plain mutable fields with one
 * getter and one setter each; nothing here validates the values or ties them to one another.
 */
package com.mivavio.fishinmobile.utils;

public class WeatherLocationData 
{
    private double m_latitude;
    private double m_longitude;
    private String m_locationName;
    /**
     * Stored and returned exactly as given, with no range check, so any int, negative ones
     * included, passes through.
     */
    private int    m_selectedPosition;
    
    
    public double getLatitude()
    {
    	return m_latitude;
    }
    public String getLocationName()
    {
    	return m_locationName;
    }
    public double getLongitude()
    {
    	return m_longitude;
    }
    public int getSelectedPosition()
    {
    	return m_selectedPosition;
    }
    
    
    public void setLatitude(double i_latitude)
    {
    	m_latitude = i_latitude;
    }
    public void setLocationName(String i_locationName)
    {
    	m_locationName = i_locationName;
    }
    public void setLongitude(double i_longitude)
    {
    	m_longitude = i_longitude;
    }
    public void setSelectedPosition(int i_selectedPosition)
    {
    	m_selectedPosition = i_selectedPosition;
    }
}
