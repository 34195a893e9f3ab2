package com.mivavio.fishinmobile.utils;

import android.app.Activity;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The time zone of a place. A place in the device's own zone (same whole-hour offset as its
 * longitude) gets the device zone, with its daylight saving; any other place gets the zone of its
 * longitude, one hour per 15 degrees.
 */
public class FindLocationTimeZone {
	public TimeZone timezone;

	public FindLocationTimeZone(Activity activity, double lat, double lon) {
		TimeZone deviceZone = TimeZone.getDefault();
		long offsetHours = Math.round(Math.max(-180, Math.min(180, lon)) / 15.0);
		long deviceHours = Math.round(deviceZone.getRawOffset() / 3600000.0);
		if (offsetHours == deviceHours) {
			timezone = deviceZone;
		} else {
			timezone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offsetHours));
		}
	}
}
