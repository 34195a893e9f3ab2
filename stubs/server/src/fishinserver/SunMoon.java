package fishinserver;

/**
 * Approximate positions of the sun and the moon (low-precision almanac formulas, good to a few
 * minutes for rise and set times), the times they cross the horizon, and the moon's phase.
 * Times are epoch seconds.
 */
final class SunMoon {

	/** Altitude of the sun's centre at rise/set (refraction and semi-diameter). */
	static final double SUN_H0 = -0.833;
	/** Altitude of the moon's centre at rise/set (parallax minus refraction and semi-diameter). */
	static final double MOON_H0 = 0.125;
	static final double SYNODIC_MONTH = 29.530589;

	private SunMoon() {
	}

	/** Days since J2000.0 (2000-01-01 12:00 UT). */
	static double days(double t) {
		return t / 86400.0 + 2440587.5 - 2451545.0;
	}

	/** The sun's ecliptic longitude in degrees. */
	static double sunLongitude(double d) {
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		return 280.459 + 0.98564736 * d + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
	}

	/** The moon's ecliptic longitude and latitude in degrees (main terms only). */
	static double[] moonEcliptic(double d) {
		double l = 218.316 + 13.176396 * d;
		double m = Math.toRadians(134.963 + 13.064993 * d);
		double f = Math.toRadians(93.272 + 13.229350 * d);
		double ms = Math.toRadians(357.529 + 0.98560028 * d);
		double dd = Math.toRadians(297.850 + 12.190749 * d);
		double lon = l + 6.289 * Math.sin(m) + 1.274 * Math.sin(2 * dd - m) + 0.658 * Math.sin(2 * dd)
				- 0.186 * Math.sin(ms) + 0.214 * Math.sin(2 * m);
		return new double[] { lon, 5.128 * Math.sin(f) };
	}

	/** Right ascension and declination (radians) of an ecliptic position given in degrees. */
	private static double[] equatorial(double d, double lonDeg, double latDeg) {
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		double l = Math.toRadians(lonDeg), b = Math.toRadians(latDeg);
		double ra = Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l));
		double dec = Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l));
		return new double[] { ra, dec };
	}

	private static double altitude(double[] raDec, double d, double lat, double lon) {
		double lst = Math.toRadians(280.46061837 + 360.98564736629 * d + lon);
		double h = lst - raDec[0];
		double phi = Math.toRadians(lat);
		return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(raDec[1])
				+ Math.cos(phi) * Math.cos(raDec[1]) * Math.cos(h)));
	}

	/** Altitude in degrees of the sun (moon == false) or the moon above the horizon at t. */
	static double altitude(boolean moon, double lat, double lon, double t) {
		double d = days(t);
		double[] pos = moon ? moonEcliptic(d) : new double[] { sunLongitude(d), 0 };
		return altitude(equatorial(d, pos[0], pos[1]), d, lat, lon);
	}

	/**
	 * First rise, first set and highest point (transit) of the sun or moon in [from, to), as epoch
	 * seconds; an entry is null when that event does not happen in the interval.
	 */
	static Long[] riseSetTransit(boolean moon, double lat, double lon, long from, long to) {
		double h0 = moon ? MOON_H0 : SUN_H0;
		Long rise = null, set = null, transit = null;
		long step = 600;
		double prev = altitude(moon, lat, lon, from) - h0;
		double best = prev;
		long bestT = from;
		for (long t = from + step; t <= to; t += step) {
			double cur = altitude(moon, lat, lon, t) - h0;
			if (cur > best) {
				best = cur;
				bestT = t;
			}
			if (prev < 0 && cur >= 0 && rise == null) {
				rise = crossing(moon, lat, lon, h0, t - step, t);
			} else if (prev >= 0 && cur < 0 && set == null) {
				set = crossing(moon, lat, lon, h0, t - step, t);
			}
			prev = cur;
		}
		if (bestT > from && bestT < to) {
			transit = bestT;
		}
		return new Long[] { rise != null && rise < to ? rise : null, set != null && set < to ? set : null, transit };
	}

	/** Bisection for the moment the altitude crosses h0 between a and b. */
	private static long crossing(boolean moon, double lat, double lon, double h0, double a, double b) {
		double fa = altitude(moon, lat, lon, a) - h0;
		for (int i = 0; i < 12; i++) {
			double m = (a + b) / 2;
			double fm = altitude(moon, lat, lon, m) - h0;
			if ((fa < 0) == (fm < 0)) {
				a = m;
				fa = fm;
			} else {
				b = m;
			}
		}
		return Math.round((a + b) / 2);
	}

	/** The moon's elongation from the sun in degrees, 0 (new) to 360, at t. */
	static double elongation(double t) {
		double d = days(t);
		double e = moonEcliptic(d)[0] - sunLongitude(d);
		return ((e % 360) + 360) % 360;
	}

	/** Illuminated fraction of the moon's disc, 0 to 1, for an elongation in degrees. */
	static double illumination(double elongation) {
		return (1 - Math.cos(Math.toRadians(elongation))) / 2;
	}

	/** Days since new moon for an elongation in degrees. */
	static double age(double elongation) {
		return elongation / 360.0 * SYNODIC_MONTH;
	}

	/** Name of the phase for an elongation in degrees. */
	static String phaseName(double e) {
		if (e < 6 || e >= 354) return "new moon";
		if (e < 84) return "waxing crescent";
		if (e < 96) return "first quarter";
		if (e < 174) return "waxing gibbous";
		if (e < 186) return "full moon";
		if (e < 264) return "waning gibbous";
		if (e < 276) return "last quarter";
		return "waning crescent";
	}
}
