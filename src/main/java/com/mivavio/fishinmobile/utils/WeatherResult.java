/*
 * Carries one set of weather values as strings, exactly as read from the service's JSON, in public
 * fields that have setters but no getters, so readers use the fields directly. WeatherParser fills
 * it in two shapes: forecast periods get date labels, high and low temperatures and possibly null
 * optional values, while the current observation gets visibility, a weather text and the time
 * zone, leaving the other shape's fields null.
 */
package com.mivavio.fishinmobile.utils;

public class WeatherResult 
{
	public String windSpeed_kph;
	public String windSpeed_mph;
	public String windDir;
	public String pressure_metric;
	public String pressure_english;
	public String precipToday_metric;
	public String precipToday_english;
	public String temp_c;
	public String temp_f;
	/**
	 * Hour-and-marker label such as "3 PM", derived from the period's epoch seconds in the
	 * device's default zone, not a raw timestamp.
	 */
	public String timestamp;
	/**
	 * Same label format, but computed in the location's zone.
	 */
	public String hour;
	public String cityname;
	public String weekDay;
	/**
	 * Short weekday label followed by day/month/year, so a Sunday on 1 January 2017 ends in ",
	 * 1/1/2017".
	 */
	public String mDay;
	/**
	 * Set only on the current observation, from the reply's profile tz value.
	 */
	public String timezone;
	public String icon;
	public String highTemp_c;
	public String highTemp_f;
	public String lowTemp_c;
	public String lowTemp_f;
	public String visibility_km;
	public String visibility_mi;
	public String weather;
	
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setHighTemp_c(String highTemp_c) {
        this.highTemp_c = highTemp_c;
    }

    public void setHighTemp_f(String highTemp_f) {
        this.highTemp_f = highTemp_f;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLowTemp_c(String lowTemp_c) {
        this.lowTemp_c = lowTemp_c;
    }

    public void setLowTemp_f(String lowTemp_f) {
        this.lowTemp_f = lowTemp_f;
    }

    public void setMDay(String mDay) {
        this.mDay = mDay;
    }

    public void setPrecipToday_english(String precipToday_english) {
        this.precipToday_english = precipToday_english;
    }

    public void setPrecipToday_metric(String precipToday_metric) {
        this.precipToday_metric = precipToday_metric;
    }

    public void setPressure_english(String pressure_english) {
        this.pressure_english = pressure_english;
    }

    public void setPressure_metric(String pressure_metric) {
        this.pressure_metric = pressure_metric;
    }

    public void setTemp_c(String temp_c) {
        this.temp_c = temp_c;
    }

    public void setTemp_f(String temp_f) {
        this.temp_f = temp_f;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVisibility_km(String visibility_km) {
        this.visibility_km = visibility_km;
    }

    public void setVisibility_mi(String visibility_mi) {
        this.visibility_mi = visibility_mi;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public void setWindSpeed_kph(String windSpeed_kph) {
        this.windSpeed_kph = windSpeed_kph;
    }

    public void setWindSpeed_mph(String windSpeed_mph) {
        this.windSpeed_mph = windSpeed_mph;
    }
}
