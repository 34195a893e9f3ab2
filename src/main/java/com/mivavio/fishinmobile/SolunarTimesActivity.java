/*
 * Shows the solunar fishing windows for one day at a chosen place, and lets the user step a day
 * back or forward. The place comes from saved tidal preferences or from the current location, and
 * each day change runs SolunarFetchTask to request that day's sun and moon times. Its
 * onPostExecute turns moonrise and moonset into Minor events and estimated moon transits into
 * Major events, adding a plus when an event lies within two hours of sunrise or sunset.
 * showSolunarTimes then sorts the events and fills up to four rows. The shared loading flag stops
 * a second fetch from starting before the first one ends.
 */
package com.mivavio.fishinmobile;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.FindLocationTimeZone;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.SolunarParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolunarTimesActivity extends BaseActivity {
	private TextView dateText;
	private ImageButton leftButton,rightButton;
	private ImageView ratingImage;
	private TextView solunarTime1,solunarTime2,solunarTime3,solunarTime4;
	/**
	 * The day being shown. The intent timestamp sets it, the arrow buttons move it by whole days,
	 * and each fetch reads it.
	 */
	private GregorianCalendar calendar = new GregorianCalendar();
	private SolunarParser parser;
	private Location location;
	private Button close;
	LinearLayout progressLayout;
	private Double lat, lon;
	private String locationName;
	/**
	 * True from a task's onPreExecute until the end of its onPostExecute. The arrow buttons and
	 * onPreExecute check it, so only one fetch runs at a time.
	 */
	private boolean loading;
	/**
	 * Star count used to build the drawable name solunar_star_<rate>_large. It starts from the
	 * intent extra and is replaced by parser.fishRate after a successful fetch.
	 */
	private int rate = 1;
	
	/**
	 * Pairs an instant with its Minor, Minor+, Major or Major+ label, so showSolunarTimes can sort
	 * the events by time and print the label.
	 */
	private class SolunarEntry {
		public Date time;
		public String label;
		private SolunarEntry(Date time, String label){
			this.time = time;
			this.label = label;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.solunar_times);

		// A missing or zero timestamp leaves the calendar at the current time, so the screen opens
		// on today.
		long ts = getIntent().getLongExtra("timestamp", 0);
		rate = getIntent().getIntExtra("rate", 1);
		if(ts != 0){
			calendar.setTimeInMillis(ts);
		}

		dateText = (TextView) findViewById(R.id.TXV_DATE);
		leftButton = (ImageButton) findViewById(R.id.IMB_LEFT);
		rightButton = (ImageButton) findViewById(R.id.IMB_RIGHT);
		ratingImage = (ImageView) findViewById(R.id.IMV_RATING);
		solunarTime1 = (TextView) findViewById(R.id.TXV_SOLUNAR_1);
		solunarTime2 = (TextView) findViewById(R.id.TXV_SOLUNAR_2);
		solunarTime3 = (TextView) findViewById(R.id.TXV_SOLUNAR_3);
		solunarTime4 = (TextView) findViewById(R.id.TXV_SOLUNAR_4);
		close = (Button) findViewById(R.id.BTN_CLOSE);
		progressLayout = (LinearLayout) findViewById(R.id.LNL_CALENDAR_PROGRESS);

		parser = new SolunarParser(this);
		
		// With the default rate of 1, this looks up the drawable named solunar_star_1_large.
		String rateText = "solunar_star_" + rate + "_large";
		ratingImage.setImageResource(getResources().getIdentifier(rateText,"drawable",getPackageName()));
		
		// Must run before the first fetch, because doInBackground reads location for the request
		// and for the time zone lookup.
		loadLocation();
		
		new SolunarFetchTask().execute();
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is ignored while a fetch is running, so the day only moves when a new
				// fetch for it will start.
				if(loading) return;
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				new SolunarFetchTask().execute();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loading) return;
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				new SolunarFetchTask().execute();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new AppUsagePingingSystem(this).execute("");
	}

	/**
	 * Prefers the saved tidal location when is_tidal_key is set, and otherwise uses the current
	 * location. The saved coordinates are stored as the raw long bits of a double and converted
	 * back here. An empty or missing name becomes the global location string.
	 */
	private void loadLocation(){
		SharedPreferences prefs = getSharedPreferences("tidal_prefs", 0);
		if(prefs.getBoolean("is_tidal_key", false)){
			lat = Double.longBitsToDouble(prefs.getLong("tidal_latitude", 0));
			lon = Double.longBitsToDouble(prefs.getLong("tidal_longitude", 0));
			locationName = prefs.getString("tidal_location", "");
		}else{
			lat = CurrentLocation.getCurrentLat();
			lon = CurrentLocation.getCurrentLon();
			locationName = CurrentLocation.getCurrentLocationName();
		}
		location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lon);
		if(locationName == null || locationName.equals("")){
			locationName = getString(R.string.GLOBAL_LOCATION);
		}
	}

	/**
	 * Fetches one day's sun and moon data off the main thread and turns it into the labelled
	 * events shown on screen.
	 */
	private class SolunarFetchTask extends AsyncTask<Void, Void, String>{
		private String url;
		private String[] paramNames;
		private String[] paramValues;
		
		private SolunarFetchTask(){
			url = ConstantURL.BASE + "sunmoon/";
			// paramNames and paramValues are index-aligned; the values are filled in
			// doInBackground.
			paramNames = new String[]{"client_id","client_secret","from","to","limit"};
			paramValues = new String[5];
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A task started while another is loading cancels itself here. It leaves the date text
			// and progress bar alone, and as a cancelled AsyncTask its onPostExecute never runs.
			if(loading){
				this.cancel(true);
			}else{
				loading = true;
				progressLayout.setVisibility(View.VISIBLE);
				
				// The header shows the calendar's date before the request is made, as a full
				// weekday, month name, day and year.
				SimpleDateFormat fmt = new SimpleDateFormat("EEEE, MMMM d, yyyy");
				String dateStr = fmt.format(calendar.getTime());
				dateText.setText(dateStr);
			}
		}
		/**
		 * Make a call to the sunmoon endpoint provided by aeris.
		 */
		@Override
		protected String doInBackground(Void... params) {
			// The path ends with the loaded latitude,longitude. Each task builds its url only
			// once, because every fetch creates a fresh task.
			url = url + location.getLatitude() + "," + location.getLongitude() + "?";
			paramValues[0] = "YOUR_CLIENT_ID";
			paramValues[1] = "YOUR_CLIENT_SECRET";
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			FindLocationTimeZone findTimeZone = new FindLocationTimeZone(SolunarTimesActivity.this, location.getLatitude(), location.getLongitude());
			calendar.setTimeZone(findTimeZone.timezone);
			// from and to carry the same formatted instant, and limit is set to 1.
			paramValues[2] = fmt.format(calendar.getTime());
			paramValues[3] = fmt.format(calendar.getTime());
			paramValues[4] = String.valueOf(1);
			return new NetworkConnection(SolunarTimesActivity.this).webServiceCallURL(url, paramNames, paramValues, true);
		}
		
		protected void onPostExecute(String solunarData) {
			super.onPostExecute(solunarData);
			progressLayout.setVisibility(View.INVISIBLE);
			
			// Stays empty when the response is null or success is not true, which blanks all four
			// rows.
			ArrayList<SolunarEntry> events = new ArrayList<SolunarEntry>();
			// Ends up holding the last sunrise string read, whose offset later picks the display
			// time zone. It is assigned before parsing, so a value that fails to parse is still
			// kept.
			String timeZoneString = "";
			if (solunarData != null){
				try{
					JSONObject root = new JSONObject(solunarData);
					if(root.getString("success").equals("true")){
						
						JSONArray responseArr = root.getJSONArray("response");
						int illumination = 0;
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
						
						/*
						 * Each moonrise and moonset is a Minor time, or Minor+ when it falls
						 * within two hours of sunrise or sunset.
						 * Major times are estimated moon transits: half the moonrise-moonset
						 * difference (six hours when there is no moonset) before and after
						 * moonrise, kept only when they fall on the moonrise's day.
						 * They become Major+ within two hours of sunrise or sunset.
						 */	
						
						for(int x=0; x<responseArr.length(); x++){
							JSONObject solRespObject = responseArr.getJSONObject(x);
							JSONObject sunObject = solRespObject.getJSONObject("sun");
							JSONObject moonObject = solRespObject.getJSONObject("moon");
							
							String illuminationText = moonObject.getJSONObject("phase").getString("illum");

							try {
								// Illumination is truncated to an int, so 73.6 becomes 73; text
								// that is not a number counts as 0.
								illumination = (int) Float.parseFloat(illuminationText);
							} catch (NumberFormatException e) {
								illumination = 0;
							}

					        rate = parser.fishRate(illumination);
							
							/* Extract used dates; the sunrise string also carries the time zone offset */
							Date sunSet = null, moonRise = null, moonSet = null;
							Date sunRise = null;
							// Each time is parsed on its own, so a missing or unparsable field
							// leaves only that Date null and the other times still count.
							try{
								timeZoneString = sunObject.getString("riseISO");
								sunRise = fmt.parse(timeZoneString);
							}catch(NullPointerException e) {
							}catch(ParseException e){
							}catch(JSONException e){}
							try{
								sunSet = fmt.parse(sunObject.getString("setISO"));
							}catch(NullPointerException e) {
							}catch(ParseException e){
							}catch(JSONException e){}
							try{
								moonRise = fmt.parse(moonObject.getString("riseISO"));
							}catch(NullPointerException e) {
							}catch(ParseException e){
							}catch(JSONException e){}
							try{
								moonSet = fmt.parse(moonObject.getString("setISO"));
							}catch(NullPointerException e) {
							}catch(ParseException e){
							}catch(JSONException e){}


							// Seconds between moonrise and sunrise or sunset. A missing time gives
							// 0, and 0 never counts as near, so an exact match also gets the plain
							// label.
							int sunriseMoonrise = moonRise == null || sunRise == null? 0 :  Math.abs((int)(moonRise.getTime() - sunRise.getTime())/1000);
							int sunsetMoonrise = moonRise == null || sunSet == null? 0 :  Math.abs((int)(moonRise.getTime() - sunSet.getTime())/1000);
							
							if(moonRise != null){
								// Being within 7200 seconds of sunrise, checked before sunset,
								// gives Minor+. For example, a moonrise 40 minutes after sunrise
								// is 2400 seconds away and qualifies.
								if(sunriseMoonrise != 0 && sunriseMoonrise < 2*60*60){
									events.add(new SolunarEntry(moonRise, "Minor+"));
								}else if(sunsetMoonrise != 0 && sunsetMoonrise < 2*60*60){
									events.add(new SolunarEntry(moonRise, "Minor+"));
								}else{
									events.add(new SolunarEntry(moonRise, "Minor"));
								}
							}

							// The same nearness test as for moonrise, applied to moonset.
							int sunsetMoonset = moonSet == null || sunSet == null? 0 :  Math.abs((int)(moonSet.getTime() - sunSet.getTime())/1000);
							int sunriseMoonset = moonSet == null || sunRise == null? 0 :  Math.abs((int)(moonSet.getTime() - sunRise.getTime())/1000);
							
							if(moonSet != null){
								if(sunriseMoonset != 0 && sunriseMoonset < 2*60*60){
									events.add(new SolunarEntry(moonSet, "Minor+"));								
								}else if(sunsetMoonset != 0 && sunsetMoonset < 2*60*60){
									events.add(new SolunarEntry(moonSet, "Minor+"));
								}else{
									events.add(new SolunarEntry(moonSet, "Minor"));
								}
							}

							// The day of month is read in the device's default zone, and that zone
							// decides whether a transit counts as falling on the same day.
							if(moonRise != null){
								Calendar cal = Calendar.getInstance();
								cal.setTime(moonRise);
								int moonRiseDay = cal.get(Calendar.DAY_OF_MONTH);

								int transitOffsetSeconds = 6*60*60; // in seconds
								if(moonRise !=null && moonSet != null){
									// Half the moonrise-to-moonset gap. A negative value means
									// moonset follows moonrise, so 12 hours are added: moonrise
									// 10:00 and moonset 22:00 give -6 h + 12 h = 6 h, which places
									// the transits at 04:00 and 16:00.
									transitOffsetSeconds = (int)((moonRise.getTime() - moonSet.getTime())/1000L/2.0);
									if(transitOffsetSeconds < 0){
										//moonset comes after moonrise
										transitOffsetSeconds += 12*60*60;
									}
								}
								
								Date majorTime = new Date();
								majorTime.setTime(moonRise.getTime() - transitOffsetSeconds*1000);
								cal.setTime(majorTime);
								if(cal.get(Calendar.DAY_OF_MONTH) != moonRiseDay){
									//fall back to the other side of moonrise
									majorTime.setTime(moonRise.getTime() + transitOffsetSeconds*1000);
									cal.setTime(majorTime);
								}
								
								// The first transit is dropped only when neither side of moonrise
								// stays on moonrise's day.
								if(cal.get(Calendar.DAY_OF_MONTH) == moonRiseDay){
									// Major transit 1
									sunriseMoonrise = sunRise == null? 0 :  Math.abs((int)(majorTime.getTime() - sunRise.getTime())/1000);
									sunsetMoonrise = sunSet == null? 0 :  Math.abs((int)(majorTime.getTime() - sunSet.getTime())/1000);

									if(sunriseMoonrise != 0 && sunriseMoonrise < 2*60*60){									
										events.add(new SolunarEntry(majorTime, "Major+"));								
									}else if(sunsetMoonrise != 0 && sunsetMoonrise < 2*60*60){
										events.add(new SolunarEntry(majorTime, "Major+"));
									}else{
										events.add(new SolunarEntry(majorTime, "Major"));
									}
								}
								
								// The second transit tries the later side first and the earlier
								// side as fallback. This is the reverse of the first transit, so
								// when both sides fit, one falls before moonrise and one after. An
								// instant already used by the first transit is not added again.
								Date firstMajor = majorTime;
								majorTime = new Date();
								majorTime.setTime(moonRise.getTime() + transitOffsetSeconds*1000);
								cal.setTime(majorTime);
								if(cal.get(Calendar.DAY_OF_MONTH) != moonRiseDay){
									majorTime.setTime(moonRise.getTime() - transitOffsetSeconds*1000);
									cal.setTime(majorTime);
								}
								if(cal.get(Calendar.DAY_OF_MONTH) == moonRiseDay && !majorTime.equals(firstMajor)){
									// Major transit 2
									sunriseMoonset = sunRise == null? 0 :  Math.abs((int)(majorTime.getTime() - sunRise.getTime())/1000);
									sunsetMoonset = sunSet == null? 0 :  Math.abs((int)(majorTime.getTime() - sunSet.getTime())/1000);

									if(sunriseMoonset != 0 && sunriseMoonset < 2*60*60){									
										events.add(new SolunarEntry(majorTime, "Major+"));
									}else if(sunsetMoonset != 0 && sunsetMoonset < 2*60*60){
										events.add(new SolunarEntry(majorTime, "Major+"));
									}else{
										events.add(new SolunarEntry(majorTime, "Major"));
									}
								}
							}
							
							//calculate the star value based on the moon phase
					        rate = parser.fishRate(illumination);
							Log.i("rate: ", rate + "");
						}
	
						// rate is recomputed from each element's illumination, so with several
						// elements the last one decides the stars shown.
						ratingImage.setImageResource(getResources().getIdentifier("solunar_star_" + rate + "_large","drawable",getPackageName()));
					}
					
				} catch (JSONException e) {
					// A JSON error stops the loop but keeps the events already collected. They are
					// still shown below, and loading is still cleared.
					e.printStackTrace();
				}
			}
			
			TimeZone tz;
			if(timeZoneString != null && !timeZoneString.equals("")){
				// The offset starts after the 19 characters of date and time, so a value ending in
				// -04:00 yields the zone GMT-04:00. Without a sunrise string, the device zone is
				// used.
				tz = TimeZone.getTimeZone("GMT"+timeZoneString.substring(19));
			}else{
				tz = TimeZone.getDefault();
			}
			
			showSolunarTimes(events, tz);
			// Cleared only after the rows are filled, which lets the arrow buttons start a new
			// fetch.
			loading = false;
		}
	}

	/**
	 * Sorts the events by time and fills the four rows in that order. Events past the fourth are
	 * not shown, and rows without an event are blanked.
	 */
	private void showSolunarTimes(ArrayList<SolunarEntry> events, TimeZone tz){
		Collections.sort(events, new Comparator<SolunarEntry>() {
			public int compare(SolunarEntry lhs, SolunarEntry rhs) {
				if(lhs.time.after(rhs.time)) return 1;
				else if(lhs.time.before(rhs.time)) return -1;
				return 0;
			}
		});
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
		timeFormat.setTimeZone(tz);
		// One calendar is reused for every row, and each row resets it to its own event time
		// first.
		GregorianCalendar cal = new GregorianCalendar();
		
		if(events.size() > 0){
			cal.setTime(events.get(0).time);
			// Minus 90 then plus 120 minutes makes a two-hour window that ends 30 minutes after
			// the event, so an event at 6:00 shows as 4:30 AM - 6:30 AM.
			cal.add(GregorianCalendar.MINUTE, -90); /* an hour and a half before */
			String solunarTime1String = timeFormat.format(cal.getTime()) + " - ";
			cal.add(GregorianCalendar.MINUTE, 120);	/* and two hours later */
			solunarTime1String += timeFormat.format(cal.getTime());
			solunarTime1.setText( Html.fromHtml("<b>1)</b> " + solunarTime1String + " - " + events.get(0).label));
		}else{
			/* There are no events to show */
			solunarTime1.setText("");
		}

		if(events.size() > 1){
			cal.setTime(events.get(1).time);
			cal.add(GregorianCalendar.MINUTE, -90); /* an hour and a half before */
			String solunarTime2String = timeFormat.format(cal.getTime()) + " - ";
			cal.add(GregorianCalendar.MINUTE, 120);	/* and two hours later */
			solunarTime2String += timeFormat.format(cal.getTime());
			solunarTime2.setText( Html.fromHtml("<b>2)</b> " + solunarTime2String + " - " + events.get(1).label));
		}else{
			/* There are no events to show */
			solunarTime2.setText("");
		}
		
		if(events.size() > 2){
			cal.setTime(events.get(2).time);
			cal.add(GregorianCalendar.MINUTE, -90); /* an hour and a half before */
			String solunarTime3String = timeFormat.format(cal.getTime()) + " - ";
			cal.add(GregorianCalendar.MINUTE, 120);	/* and two hours later */
			solunarTime3String += timeFormat.format(cal.getTime());
			solunarTime3.setText( Html.fromHtml("<b>3)</b> " + solunarTime3String + " - " + events.get(2).label));
		}else{
			/* There are no events to show */
			solunarTime3.setText("");
		}
		
		if(events.size() > 3){
			cal.setTime(events.get(3).time);
			cal.add(GregorianCalendar.MINUTE, -90); /* an hour and a half before */
			String solunarTime4String = timeFormat.format(cal.getTime()) + " - ";
			cal.add(GregorianCalendar.MINUTE, 120);	/* and two hours later */
			solunarTime4String += timeFormat.format(cal.getTime());
			solunarTime4.setText( Html.fromHtml("<b>4)</b> " + solunarTime4String + " - " + events.get(3).label));
		}else{
			/* There are no events to show */
			solunarTime4.setText(Html.fromHtml(""));
		}
	}
	
	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		// Returns -1 while onCreate calls setContentView itself; ToolKnotDetailActivity instead
		// returns its layout here and sets none.
		return -1;
	}
}
