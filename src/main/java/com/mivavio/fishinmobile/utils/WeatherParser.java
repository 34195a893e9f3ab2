/*
 * Fetches weather for a coordinate pair from a remote forecast service and turns the JSON replies
 * into WeatherResult objects grouped in a WeatherResults. Each public entry point builds a request
 * URL from ConstantURL.BASE, sends it through NetworkConnection, resolves a display place name
 * with a second lookup, then fills one WeatherResult per returned period through
 * fillWeatherResult. Date labels are derived with Calendar and SimpleDateFormat in the time zone
 * the service reports, and weekday names come from the Activity's string resources. All methods
 * are static and keep no state between calls.
 */
package com.mivavio.fishinmobile.utils;

import android.app.Activity;

import com.mivavio.fishinmobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser 
{
	/**
	 * Maps a Calendar.DAY_OF_WEEK value (SUNDAY through SATURDAY) to its short localized label;
	 * any other value leaves id at 0, which no resource id uses, so an empty string is returned
	 * without calling getString.
	 */
	public static String weekdayShort(Activity activity, int i_weekDay)
	{
		int id = 0;
		switch(i_weekDay)
		{
		case Calendar.SUNDAY:
			id = R.string.SUN;
			break;
			
		case Calendar.MONDAY:
			id = R.string.MON;
			break;
			
		case Calendar.TUESDAY:
			id = R.string.TUE;
			break;
			
		case Calendar.WEDNESDAY:
			id = R.string.WED;
			break;
			
		case Calendar.THURSDAY:
			id = R.string.THU;
			break;
			
		case Calendar.FRIDAY:
			id = R.string.FRI;
			break;
			
		case Calendar.SATURDAY:
			id = R.string.SAT;
			break;
		}
		
		return id != 0 ? activity.getString(id) : "";
	}

	/**
	 * Asks the place lookup endpoint for the place closest to the point and formats it as name,
	 * state, country, dropping the state part when it is empty, so name X, state "" and country Y
	 * give "X, Y". A null response, an empty response array or a missing key yields the empty
	 * string, because the JSONException is caught here and never reaches the caller.
	 */
	private static String lookupPlaceName(Activity activity, Double latitude, Double longitude)
	{
		String cityname = "";
		String urlPlaceLookup = ConstantURL.BASE + "places/closest?client_id=YOUR_AERIS_CLIENT_ID&client_secret=YOUR_AERIS_CLIENT_SECRET&p=" + latitude + "," + longitude;
		NetworkConnection netConn = new NetworkConnection(activity);
		String response = netConn.webServiceCallURL(urlPlaceLookup, null, null, Boolean.FALSE);

		if (response != null) 
		{
			try
			{
				JSONObject JSONobject = new JSONObject(response);
				JSONArray responseArray = JSONobject.getJSONArray("response");
				JSONObject rootObject = responseArray.getJSONObject(0);

				JSONObject placeObject = rootObject.getJSONObject("place");

				String state = placeObject.getString("state");
				String country = placeObject.getString("country");
				String name = placeObject.getString("name");

				cityname = name +  (state.equals("") ? "" : ", " + state) + ", " + country;
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return cityname;
	}
	
    /**
     * Formats an epoch-millisecond instant as hour plus AM/PM marker; no time zone is set on this
     * formatter, so the device's default zone is used, unlike the hour label built in
     * fillWeatherResult.
     */
    private static String formatHourLabel(long timestamp) 
    {
        try
        {
			return new SimpleDateFormat("h a").format(new Date(timestamp));
		} 
        catch (Exception e) 
        {
		}

		return "unknown";
    }
    
    /**
     * Returns the value for an optional key, or null when the key is absent or cannot be read as a
     * string, so callers never get a JSONException for these fields.
     */
    private static String getStringOrNull(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

	/**
	 * Copies one forecast period into weatherResult. Optional fields go through getStringOrNull
	 * and may end up null, but timestamp, dateTimeISO and the four max/min temperature keys are
	 * read with getString, so a period lacking any of them throws and ends the caller's whole
	 * loop.
	 */
	private static void fillWeatherResult(Activity activity, WeatherResult weatherResult, JSONObject jsonObject, String timezone, String cityname) throws JSONException
   	{
		// The displayed date is taken from dateTimeISO, shown in the location's time zone
        String timestamp = jsonObject.getString("timestamp");
        // The calendar starts at the current instant in the location's zone; if dateTimeISO fails
        // to parse, that instant is kept and the labels below describe now rather than the period.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        String dateTimeISO = jsonObject.getString("dateTimeISO");

        SimpleDateFormat parseFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try
        {
		    calendar.setTime(parseFormatter.parse(dateTimeISO));
        }
        catch (ParseException e)
        {
        }

        calendar.setTimeZone(TimeZone.getTimeZone(timezone));

		// for hourly - 3pm
		weatherResult.setTimestamp(formatHourLabel(Long.parseLong(timestamp) * 1000));

        // MONTH is zero-based, which is why the date label adds 1: a calendar on 1 January 2017
        // gives month 0 and the label ends in "1/1/2017", in day/month/year order.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // for displays - Sun, 1/1/2017
		weatherResult.setMDay(weekdayShort(activity, dayOfWeek) + ", " + dayOfMonth + "/" + ((month + 1) + "/" + year));

		weatherResult.setWeekDay(weekdayShort(activity, dayOfWeek)); // Sun

		// This formatter is pinned to the location's zone, so hour shows the period's local clock
		// time while timestamp uses the device zone.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("h a");
		timeFormatter.setTimeZone(TimeZone.getTimeZone(timezone));
		weatherResult.setHour(timeFormatter.format(calendar.getTime()));

		weatherResult.setCityname(cityname);
		weatherResult.setWindSpeed_kph(getStringOrNull(jsonObject, "windSpeedKPH"));
		weatherResult.setWindSpeed_mph(getStringOrNull(jsonObject, "windSpeedMPH"));
		weatherResult.setWindDir(getStringOrNull(jsonObject, "windDir"));
		weatherResult.setPressure_metric(getStringOrNull(jsonObject, "pressureMB"));
		weatherResult.setPressure_english(getStringOrNull(jsonObject, "pressureIN"));
		weatherResult.setPrecipToday_metric(getStringOrNull(jsonObject, "precipMM"));
		weatherResult.setPrecipToday_english(getStringOrNull(jsonObject, "precipIN"));
		weatherResult.setTemp_c(getStringOrNull(jsonObject, "avgTempC"));
		weatherResult.setTemp_f(getStringOrNull(jsonObject, "avgTempF"));
		weatherResult.setHighTemp_c(jsonObject.getString("maxTempC"));
		weatherResult.setHighTemp_f(jsonObject.getString("maxTempF"));
		weatherResult.setLowTemp_c(jsonObject.getString("minTempC"));
		weatherResult.setLowTemp_f(jsonObject.getString("minTempF"));
		weatherResult.setIcon(getStringOrNull(jsonObject, "icon"));
	}

    /**
     * Returns hourly forecasts from now to seven days ahead, or null when both coordinates are
     * exactly 0 or the forecast call returns null. Both arguments must be non-null, since
     * comparing them with 0 unboxes them.
     */
    public static WeatherResults getWeather7DayHourlyInfo(Activity activity, Double latitude, Double longitude) 
    {
        if (latitude == 0 && longitude == 0) {
            return null;
        }

        WeatherResults results = new WeatherResults();

        ArrayList<WeatherResult> list = new ArrayList<WeatherResult>();

		String urlSevenDayAndHourly = ConstantURL.BASE + "forecasts/?client_id=YOUR_AERIS_CLIENT_ID&client_secret=YOUR_AERIS_CLIENT_SECRET&filter=1hr&from=now&to=+7day&p=" + latitude + "," + longitude;
		NetworkConnection netConn = new NetworkConnection(activity);
		String response = netConn.webServiceCallURL(urlSevenDayAndHourly, null, null, Boolean.FALSE);
		if (response == null)
		{
			return null;
		}
		
		// The place lookup runs only after the forecast call succeeded, so a failed forecast costs
		// one request instead of two.
		String cityname = lookupPlaceName(activity, latitude, longitude);
		
		try
		{
			JSONObject JSONobject = new JSONObject(response);
			JSONArray responseArray = JSONobject.getJSONArray("response");

			JSONArray periods = responseArray.getJSONObject(0).getJSONArray("periods");

			// A missing tz key makes getString throw, which is handled like any other parse error
			// below.
			String timezone = responseArray.getJSONObject(0).getJSONObject("profile").getString("tz");
			if (timezone == null)
			{
				timezone = TimeZone.getDefault().getID();
			}
			
			for (int i = 0; i < periods.length(); i++) 
			{
				JSONObject jsonObject = periods.getJSONObject(i);

				WeatherResult weatherResult = new WeatherResult();
				
				fillWeatherResult(activity, weatherResult, jsonObject, timezone, cityname);
				
				list.add(weatherResult);
			}

			// Reached only if every period parsed; on any JSONException the list is never set, so
			// the caller gets a non-null WeatherResults whose hourly list is null.
			results.setHourlyList(list);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
    }
    
	/**
	 * Fills the current observation and, unless needCurrentInfo is true, daily forecasts from
	 * today to seven days ahead. Returns null for the point (0, 0) or when either network call
	 * returns null, including a forecast failure after the observation was already parsed.
	 */
	public static WeatherResults getWeather7DayInfo(Activity activity, Double latitude, Double longitude, boolean needCurrentInfo) 
	{
		if (latitude == 0 && longitude == 0) {
			return null;
		}

		WeatherResults results = new WeatherResults();
		
		String cityname = lookupPlaceName(activity, latitude, longitude);
		
		// Current observations
		String urlCurrentConditions = ConstantURL.BASE + "observations/?client_id=YOUR_AERIS_CLIENT_ID&client_secret=YOUR_AERIS_CLIENT_SECRET&p=" + latitude + "," + longitude;
		NetworkConnection netConn = new NetworkConnection(activity);
		String response = netConn.webServiceCallURL(urlCurrentConditions, null, null, Boolean.FALSE);
		if (response == null)
		{
			return null;
		}

		try
		{
			JSONObject JSONobject = new JSONObject(response);
			// Unlike the forecast replies, this reply's response is a single object, not an array.
			JSONObject rootObject = JSONobject.getJSONObject("response");
			JSONObject observationObject = rootObject.getJSONObject("ob");

			// Every observation field is required: a missing key throws, the current observation
			// stays unset, and execution still goes on to the forecast step.
			WeatherResult currentObservationInfo = new WeatherResult();

			currentObservationInfo.setCityname(cityname);
			currentObservationInfo.setWindSpeed_kph(observationObject.getString("windSpeedKPH"));
			currentObservationInfo.setWindSpeed_mph(observationObject.getString("windSpeedMPH"));
			currentObservationInfo.setWindDir(observationObject.getString("windDir"));
			currentObservationInfo.setPressure_metric(observationObject.getString("pressureMB"));
			currentObservationInfo.setPressure_english(observationObject.getString("pressureIN"));
			currentObservationInfo.setTemp_c(observationObject.getString("tempC"));
			currentObservationInfo.setTemp_f(observationObject.getString("tempF"));
			currentObservationInfo.setIcon(observationObject.getString("icon"));
			currentObservationInfo.setVisibility_km(observationObject.getString("visibilityKM"));
			currentObservationInfo.setVisibility_mi(observationObject.getString("visibilityMI"));
			currentObservationInfo.setWeather(observationObject.getString("weather"));
			currentObservationInfo.setPrecipToday_metric(observationObject.getString("precipMM"));
			currentObservationInfo.setPrecipToday_english(observationObject.getString("precipIN"));
			// Only the current observation records the time zone; forecast entries keep a null
			// timezone.
			currentObservationInfo.setTimezone(rootObject.getJSONObject("profile").getString("tz"));

			results.setCurrentObservationInfo(currentObservationInfo);

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Only the current observations were requested
		if (needCurrentInfo)
		{
			return results;
		}
		
		// Seven-day daily forecasts
		ArrayList<WeatherResult> list = new ArrayList<WeatherResult>();
		String urlSevenDayForecasts = ConstantURL.BASE + "forecasts/?client_id=YOUR_AERIS_CLIENT_ID&client_secret=YOUR_AERIS_CLIENT_SECRET&from=today&to=+7day&p=" + latitude + "," + longitude;
		response = new NetworkConnection(activity).webServiceCallURL(urlSevenDayForecasts, null, null, Boolean.FALSE);
		if (response == null)
		{
			return null;
		}
		
		try
		{
			JSONObject JSONobject = new JSONObject(response);
			JSONArray responseArray = JSONobject.getJSONArray("response");

			JSONArray periods = responseArray.getJSONObject(0).getJSONArray("periods");

			String timezone = responseArray.getJSONObject(0).getJSONObject("profile").getString("tz");
			if (timezone == null)
			{
				timezone = TimeZone.getDefault().getID();
			}

			for (int i = 0; i < periods.length(); i++) 
			{
				JSONObject jsonObject = periods.getJSONObject(i);

				WeatherResult weatherResult = new WeatherResult();
				
				fillWeatherResult(activity, weatherResult, jsonObject, timezone, cityname);
				
				list.add(weatherResult);
			}

			// Set only when all periods parsed; otherwise the result keeps its current observation
			// but the seven-day list stays null.
			results.setSevenDayList(list);

		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return results;
	}
}
