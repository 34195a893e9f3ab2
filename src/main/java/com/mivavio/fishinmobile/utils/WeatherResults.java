/*
 * Groups what one WeatherParser call produced: the current observation plus hourly or seven-day
 * forecast lists, each left null when its request was skipped or its parsing failed.
 */
package com.mivavio.fishinmobile.utils;

import java.util.List;

public class WeatherResults 
{
	/**
	 * Has package access, so code in this package can read or set it without the accessors.
	 */
	WeatherResult currentObservationInfo;
	private List<WeatherResult> hourlyList;
	private List<WeatherResult> sevenDayList;
	
	public WeatherResult getCurrentObservationInfo() 
	{
		return currentObservationInfo;
	}
	public List<WeatherResult> getHourlyList() 
	{
		return hourlyList;
	}
	public List<WeatherResult> getSevenDayList()
	{
		return sevenDayList;
	}
	
	
	public void setCurrentObservationInfo(WeatherResult s) 
	{
		this.currentObservationInfo = s;
	}
	
	public void setHourlyList(List<WeatherResult> list) 
	{
		this.hourlyList = list;
	}
	
	public void setSevenDayList(List<WeatherResult> list)
	{
		this.sevenDayList = list;
	}	
}
