package fishinserver;

/**
 * A simple deterministic weather model of place and time. The normal temperature follows
 * latitude, season and local solar hour; slowly moving smooth fields (sums of sines in space and
 * time) give the passing weather: cloud, rain, wind, pressure and humidity. The same place and
 * time always give the same weather.
 */
final class WeatherModel {

	static final String[] COMPASS = { "North", "NNE", "NE", "ENE", "East", "ESE", "SE", "SSE",
			"South", "SSW", "SW", "WSW", "West", "WNW", "NW", "NNW" };

	final long time;
	final double tempC, normalC, dewpointC, humidity, cloud, windKph, windDeg, pressureMB, precipMM, visibilityKm;
	final boolean day;
	final String icon, weather;

	WeatherModel(double lat, double lon, long t) {
		time = t;
		double hours = t / 3600.0;
		normalC = normalTemp(lat, lon, t);
		cloud = clamp(0.5 + 0.75 * field(lat, lon, hours, 1), 0, 1);
		tempC = normalC + 3.5 * field(lat, lon, hours, 0) - 2 * (cloud - 0.5);
		double solarHour = solarHour(lon, t);
		humidity = clamp(30 + 62 * cloud + 8 * Math.cos(2 * Math.PI * (solarHour - 5) / 24), 8, 100);
		double g = Math.log(humidity / 100) + 17.62 * tempC / (243.12 + tempC);
		dewpointC = 243.12 * g / (17.62 - g);
		precipMM = cloud > 0.72 ? (cloud - 0.72) * 12 : 0;
		windKph = 6 + 7 * (1 + field(lat, lon, hours, 2)) + 10 * Math.max(0, cloud - 0.6);
		windDeg = ((240 + 120 * field(lat, lon, hours, 3)) % 360 + 360) % 360;
		pressureMB = 1013 + 14 * field(lat, lon, hours, 4) - 12 * (cloud - 0.5);
		visibilityKm = precipMM > 0 ? Math.max(1, 10 - precipMM * 2.5) : humidity > 95 ? 3 : 16;
		day = SunMoon.altitude(false, lat, lon, t) > SunMoon.SUN_H0;
		String[] w = describe(cloud, precipMM, tempC, day);
		icon = w[0] + ".png";
		weather = w[1];
	}

	/** Icon base name and description for the given cloud cover, rain rate and temperature. */
	static String[] describe(double cloud, double precipMM, double tempC, boolean day) {
		if (precipMM > 0) {
			if (tempC <= 0) return new String[] { "snow", "Snow" };
			if (cloud > 0.92 && tempC > 18) return new String[] { "tstorms", "Thunderstorms" };
			if (cloud > 0.85) return new String[] { "rain", "Rain" };
			return new String[] { "showers", "Showers" };
		}
		if (cloud < 0.25) return day ? new String[] { "sunny", "Sunny" } : new String[] { "clear", "Clear" };
		if (cloud < 0.5) return new String[] { "pcloudy", "Partly Cloudy" };
		if (cloud < 0.7) return new String[] { "mcloudy", "Mostly Cloudy" };
		return new String[] { "cloudy", "Cloudy" };
	}

	/** Climatological temperature: warm at the equator, a seasonal swing growing with latitude, warmest mid-afternoon. */
	static double normalTemp(double lat, double lon, long t) {
		double a = Math.abs(lat);
		double doy = (t / 86400.0) % 365.2422;
		double season = Math.cos(2 * Math.PI * (doy - 200) / 365.2422) * (lat >= 0 ? 1 : -1);
		double diurnal = Math.cos(2 * Math.PI * (solarHour(lon, t) - 15) / 24);
		return 28 - 0.006 * a * a - 0.08 * a + 0.24 * a * season + 4.5 * diurnal;
	}

	static double solarHour(double lon, long t) {
		return ((t / 3600.0 + lon / 15) % 24 + 24) % 24;
	}

	/** A smooth field in [-1, 1] over place and time; k picks an independent field. */
	static double field(double lat, double lon, double hours, int k) {
		double a = Math.sin(0.31 * lon + 0.17 * lat + hours / (17.0 + 3 * k) + 1.7 * k);
		double b = Math.sin(0.13 * lon - 0.29 * lat - hours / (29.0 + 5 * k) + 0.9 * k);
		double c = Math.sin(0.23 * (lat - lon) + hours / (53.0 + 7 * k) + 2.3 * k);
		return (a + b + 0.6 * c) / 2.6;
	}

	static String compass(double deg) {
		return COMPASS[(int) Math.round(((deg % 360) + 360) % 360 / 22.5) % 16];
	}

	static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	static double toF(double c) {
		return c * 9 / 5 + 32;
	}
}
