package com.mivavio.fishinmobile.utils;

/**
 * The device's last known position and the names geocoded for it, shared by every screen. A
 * position of 0,0 means no fix yet; names not found yet are "".
 */
public class CurrentLocation {
	private static double currentLat = 0;
	private static double currentLon = 0;
	private static double currentAltitude = 0;
	private static String currentCityName = "";
	private static String currentStateName = "";
	private static String currentCountryName = "";
	private static String currentLocationName = "";

	public static double getCurrentLat() {
		return currentLat;
	}

	public static void setCurrentLat(double lat) {
		currentLat = lat;
	}

	public static double getCurrentLon() {
		return currentLon;
	}

	public static void setCurrentLon(double lon) {
		currentLon = lon;
	}

	/** Metres above sea level of the last fix that had one; 0 until then. */
	public static double getCurrentAltitude() {
		return currentAltitude;
	}

	public static void setCurrentAltitude(double altitude) {
		currentAltitude = altitude;
	}

	public static String getCurrentCityName() {
		return currentCityName;
	}

	public static void setCurrentCityName(String name) {
		currentCityName = name == null ? "" : name;
	}

	public static String getCurrentStateName() {
		return currentStateName;
	}

	public static void setCurrentStateName(String name) {
		currentStateName = name == null ? "" : name;
	}

	public static String getCurrentCountryName() {
		return currentCountryName;
	}

	public static void setCurrentCountryName(String name) {
		currentCountryName = name == null ? "" : name;
	}

	/** The place name shown for the current position (the weather's city). */
	public static String getCurrentLocationName() {
		return currentLocationName;
	}

	public static void setCurrentLocationName(String name) {
		currentLocationName = name == null ? "" : name;
	}
}
