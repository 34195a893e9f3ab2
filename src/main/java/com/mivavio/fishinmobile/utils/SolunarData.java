/*
 * A serializable value holder for one sun and moon record. Rise and set times, moon age,
 * illumination and phase are kept as strings, alongside an int fishRate, a time zone and a date.
 * It has no logic: fields stay null, or 0 for fishRate, until their setters run.
 */
package com.mivavio.fishinmobile.utils;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

public class SolunarData implements Serializable {
	/**
	 * Objects serialized under a different serialVersionUID fail to deserialize, so changing this
	 * value makes previously stored instances unreadable.
	 */
	private static final long serialVersionUID = 2L;

	private String timeStamp,moonIllum;
	private String sunRise,sunSet,moonAge,moonRise, moonSet, moonPhase;
	private int fishRate;
	/**
	 * TimeZone and Date are themselves serializable, so every field is written with the object.
	 */
	private TimeZone timezone;
	private Date dateTimeISO;
	
	public SolunarData() {
		
	}
	
	public int getFishRate() {
		return fishRate;
	}
	public void setFishRate(int fishRate) {
		this.fishRate = fishRate;
	}
	
	/**
	 * Returns the stored Date itself, so changes a caller makes to it also change this record.
	 */
	public Date getDateTimeISO() {
		return dateTimeISO;
	}

	public void setDateTimeISO(Date dateTimeISO) {
		this.dateTimeISO = dateTimeISO;
	}

	
	public String getMoonAge() {
		return moonAge;
	}
	public void setMoonAge(String moonAge) {
		this.moonAge = moonAge;
	}
	public String getMoonIllum() {
		return moonIllum;
	}
	public void setMoonIllum(String moonIllum) {
		this.moonIllum = moonIllum;
	}
	public String getMoonPhase() {
		return moonPhase;
	}
	public void setMoonPhase(String moonPhase) {
		this.moonPhase = moonPhase;
	}
	public String getMoonRise() {
		return moonRise;
	}
	public void setMoonRise(String moonRise) {
		this.moonRise = moonRise;
	}
	public String getMoonSet() {
		return moonSet;
	}
	public void setMoonSet(String moonSet) {
		this.moonSet = moonSet;
	}
	public String getSunRise() {
		return sunRise;
	}
	public void setSunRise(String sunRise) {
		this.sunRise = sunRise;
	}
	public String getSunSet() {
		return sunSet;
	}
	public void setSunSet(String sunSet) {
		this.sunSet = sunSet;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public TimeZone getTimezone() {
		return timezone;
	}
	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}
	
}
