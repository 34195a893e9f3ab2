/*
 * Turns a solunar JSON response into a list of SolunarData, one per element of its "response"
 * array. Each entry gets sun and moon rise and set times as h:mm a in the event's own UTC offset,
 * the phase name, whole-number moon age and illumination, and a fish rate from fishRate. A second
 * pass over the finished list then renames phases around days whose age is 0 or 15, so labels
 * depend on neighbouring days and list order.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolunarParser 
{
	public SolunarParser(Context context)
	{

	}
	// maps the moon illumination percentage to a fish rate from 1 to 5
	public int fishRate(int illumination)
	{
		// Rates are highest at the extremes: 0–1 and 99–100 give 5, 2–3 and 97–98 give 4, 4–5 and
		// 95–96 give 3, 6–7 and 93–94 give 2, 8–10 and 90–92 give 1.
		switch(illumination)
		{
		case 0:
			return 5;
		case 1:
			return 5;
		case 2:
			return 4;
		case 3:
			return 4;
		case 4:
			return 3;
		case 5:
			return 3;
		case 6:
			return 2;
		case 7:
			return 2;
		case 8:
			return 1;
		case 9:
			return 1;
		case 10:
			return 1;
		case 90:
			return 1;
		case 91:
			return 1;
		case 92:
			return 1;
		case 93:
			return 2;
		case 94:
			return 2;
		case 95: // and 96,
			return 3;
		case 96:
			return 3;
		case 97: //and 98
			return 4;
		case 98:
			return 4;
		case 99: // and 100
			return 5;
		case 100:
			return 5;
		}
		// Every other value, such as 11 to 89, negatives or above 100, gets the lowest rate; 50
		// yields 1.
		return 1;
	}
	/**
	 * Returns an empty list when solunarJson is null or "success" is not "true". Malformed JSON or
	 * a missing key throws JSONException, and any days already parsed are lost.
	 */
	public ArrayList<SolunarData> solunarParser(String solunarJson) throws JSONException 
	{
		ArrayList<SolunarData> solunarDays = new ArrayList<SolunarData>();
		if(solunarJson != null)
		{
			JSONObject jsonObject = new JSONObject(solunarJson);
			String key = jsonObject.getString("success");
			if(key.equals("true"))
			{
				// The formatters are built once per call and reused for every day. formatter_g_a
				// is given a new time zone before each format, so each format call must stay after
				// its setTimeZone.
				String dateStringT_Z = "yyyy-MM-dd'T'HH:mm:ssZ";
				String timeString_g_a = "h:mm a";
				String dateString_y_M_dd = "yyyy-MM-dd";
				SimpleDateFormat formatter_TZ = new SimpleDateFormat(dateStringT_Z);
				SimpleDateFormat formatter_g_a = new SimpleDateFormat(timeString_g_a);
				SimpleDateFormat dateFormatter_y_M_dd = new SimpleDateFormat(dateString_y_M_dd);
				
				JSONArray dataArray = jsonObject.getJSONArray("response");
				for (int i = 0; i < dataArray.length(); i++) 
				{
					JSONObject dayJson = dataArray.getJSONObject(i);
					SolunarData solunarData = new SolunarData();
					String strdateTimeISO= dayJson.getString("dateTimeISO");
					try 
					{
						// parse reads only the leading yyyy-MM-dd and ignores the rest, so the
						// Date is midnight of that day in the device's default zone.
						Date oldDate = dateFormatter_y_M_dd.parse(strdateTimeISO);
						solunarData.setDateTimeISO(oldDate);
						
						// The offset is everything from index 19, just past yyyy-MM-ddTHH:mm:ss. A
						// value ending in 06:12:00-04:00 gives "-04:00", so the zone is GMT-04:00.
						String strTimezone = strdateTimeISO.substring(19);
						TimeZone tZone = TimeZone.getTimeZone("GMT" + strTimezone);
						solunarData.setTimezone(tZone);
					} catch (ParseException e) 
					{
					}
					solunarData.setTimeStamp(dayJson.getString("timestamp"));
					
					//get sun object
					JSONObject sunJson = dayJson.getJSONObject("sun");
					String strSunRiseISO = sunJson.getString("riseISO");
					try 
					{
						// A rise ending in T06:12:00-04:00 is formatted in GMT-04:00 and stored as
						// "6:12 AM". A ParseException stores an empty string instead.
						Date oldTime = formatter_TZ.parse(strSunRiseISO);
						String strTimezone = strSunRiseISO.substring(19);
						TimeZone tZone = TimeZone.getTimeZone("GMT" + strTimezone);
						formatter_g_a.setTimeZone(tZone);
						solunarData.setSunRise(formatter_g_a.format(oldTime));
						
					} catch (ParseException e)
					{
						solunarData.setSunRise("");
					}
					
					String strSetISO = sunJson.getString("setISO");
					try 
					{
						Date oldTime = formatter_TZ.parse(strSetISO);
						String strTimezone = strSetISO.substring(19);
						TimeZone tZone = TimeZone.getTimeZone("GMT" + strTimezone);
						formatter_g_a.setTimeZone(tZone);
						solunarData.setSunSet(formatter_g_a.format(oldTime));
					} catch (ParseException  e)
					{
						solunarData.setSunSet("");
					}
					
					//get Moon object
					JSONObject moonJson = dayJson.getJSONObject("moon");
					String strMoonRiseISO = moonJson.getString("riseISO");
					try 
					{
						Date oldTime = formatter_TZ.parse(strMoonRiseISO);
						String strTimezone = strMoonRiseISO.substring(19);
						TimeZone tZone = TimeZone.getTimeZone("GMT" + strTimezone);
						formatter_g_a.setTimeZone(tZone);
						solunarData.setMoonRise(formatter_g_a.format(oldTime));
						
					} catch (ParseException e)
					{
						solunarData.setMoonRise("");
					}
					
					String strMoonSetISO = moonJson.getString("setISO");
					try 
					{
						Date oldTime = formatter_TZ.parse(strMoonSetISO);
						String strTimezone = strMoonSetISO.substring(19);
						TimeZone tZone = TimeZone.getTimeZone("GMT" + strTimezone);
						formatter_g_a.setTimeZone(tZone);
						solunarData.setMoonSet(formatter_g_a.format(oldTime));
						
					} catch (ParseException  e)
					{
						solunarData.setMoonSet("");
					}
					
					//	MoonPhase
					
					JSONObject phaseJson = moonJson.getJSONObject("phase");
					solunarData.setMoonPhase(phaseJson.getString("name"));
				
					int intAge = 0;
					try
					{
					   // The cast truncates, so an age of "14.8" is stored as "14". An unparseable
					   // age stays 0, which the later pass treats as a new moon.
					   intAge =(int) Float.parseFloat(phaseJson.getString("age"));
					} catch(NumberFormatException nfe) {}
					solunarData.setMoonAge(String.valueOf(intAge));
					
					
					// get the illum val
					int intIllum = 0;
					try
					{
						intIllum = (int)Float.parseFloat(phaseJson.getString("illum"));
					}catch(NumberFormatException nfe) {}
					solunarData.setMoonIllum(String.valueOf(intIllum));
					
					// now get the fish rate, range is 1 to 5
					int intFishRate = fishRate(intIllum);
					solunarData.setFishRate(intFishRate);
					
					solunarDays.add(solunarData);
				}
			}
		}
		// A day with age "0" is renamed "new moon", and one with age "15" "full moon". The day
		// before each is then renamed "waning crescent" or "waxing gibbous". Consecutive ages 15,
		// 15 therefore leave the first day "waxing gibbous".
		for(int i=0; i< solunarDays.size(); i++)
		{
			if(solunarDays.get(i).getMoonAge().equals("0"))
			{
				SolunarData objsd = solunarDays.get(i);
				objsd.setMoonPhase("new moon");
				solunarDays.set(i, objsd);
			}
			if(solunarDays.get(i).getMoonAge().equals("15"))
			{
				SolunarData objsd = solunarDays.get(i);
				objsd.setMoonPhase("full moon");
				solunarDays.set(i, objsd);
			}
			if(i > 0)
			{
				if(solunarDays.get(i).getMoonAge().equals("0"))
				{
					SolunarData objsd = solunarDays.get(i-1);
					objsd.setMoonPhase("waning crescent");
					solunarDays.set(i-1, objsd);
				}
			}
			if(i > 0)
			{
				if(solunarDays.get(i).getMoonAge().equals("15"))
				{
					SolunarData objsd = solunarDays.get(i-1);
					objsd.setMoonPhase("waxing gibbous");
					solunarDays.set(i-1, objsd);
				}
			}
		}
		return solunarDays;
	}	
}
