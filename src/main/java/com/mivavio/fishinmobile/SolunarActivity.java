/*
 * Shows a month grid of daily sun, moon and fishing-rating data for one location, plus a detail
 * panel for the chosen day. onCreate resolves the location from saved preferences or the current
 * position. loadSolunarData then starts a SolunarFetchTask, which works out a 35- or 42-day window
 * around the displayed month, requests it from the web service and parses the reply into
 * solunarDataList. DayAdapter draws the grid from that shared list, and showDay copies the
 * matching day into the panel. The loading and reloadPending flags let only one fetch run at a
 * time, and the last good reply is cached in activity preferences for offline use.
 */
package com.mivavio.fishinmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.WeatherLocationDialog;
import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.FindLocationTimeZone;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnWeatherSaveLocationListener;
import com.mivavio.fishinmobile.utils.SolunarData;
import com.mivavio.fishinmobile.utils.SolunarParser;
import com.mivavio.fishinmobile.utils.WeatherLocationData;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class SolunarActivity extends BaseActivity {

	private Button todayButton, locationButton;
	private ImageButton listButton, timesButton;
	ImageButton arrowLeftButton, arrowRightButton;
	private TextView inspectorHeadText, moonRiseText, moonSetText,
			moonPhaseText, sunRiseText, sunSetText, monthTitle;
	private View selectedView;
	private ImageView ratingImage, moonImage;
	private SharedPreferences prefs;
	/**
	 * Boxed so onPostExecute can test them with equals(0.0); both being 0.0 is treated as having
	 * no usable location.
	 */
	private Double latitude, longitude;
	private String locationName;
	/**
	 * Shared state: the fetch task clears and replaces it, while DayAdapter and showDay read it.
	 * It holds one entry per grid cell, in display order.
	 */
	ArrayList<SolunarData> solunarDataList = new ArrayList<SolunarData>();
	/**
	 * Starts as the current moment. onCreate replaces it with the cached month's timestamp when
	 * the device is offline and a cache exists.
	 */
	Date today = new Date();
	/**
	 * loading is true from a task's onPreExecute until its onPostExecute. reloadPending records
	 * that another fetch was asked for in the meantime.
	 */
	boolean loading = false;
	boolean reloadPending = false;

	DayAdapter dayAdapter;

	/**
	 * weekStart 1 equals Calendar.SUNDAY. firstDayOffset is the number of leading days from the
	 * previous month that fill the first grid row.
	 */
	int firstDayOffset, displayedMonth, displayedYear, weekStart = 1;
	private boolean northernHemisphere = true;
	Location location;
	private Resources resources;
	/**
	 * selectedCalendar is the day shown in the panel and sent to the times screen.
	 * displayedCalendar decides which month the grid fetches.
	 */
	GregorianCalendar selectedCalendar = new GregorianCalendar(), displayedCalendar;
	/**
	 * Rating of the selected day, sent as the rate extra. It stays 1 until a day with data has
	 * been shown.
	 */
	private int fishRate = 1;
	GridView calendarGrid, weekdayGrid;
	LinearLayout progressLayout;

	@Override
	public int getLayoutXML() {
		return R.layout.solunar_calendar;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resources = getResources();

		todayButton = (Button) findViewById(R.id.IMB_TODAY);
		locationButton = (Button) findViewById(R.id.BTN_LOCATION);
		listButton = (ImageButton) findViewById(R.id.IMB_LIST);
		arrowLeftButton = (ImageButton) findViewById(R.id.IMB_ARROW_LEFT);
		arrowRightButton = (ImageButton) findViewById(R.id.IMB_ARROW_RIGHT);
		monthTitle = (TextView) findViewById(R.id.TXV_CURRENT_MONTH);
		timesButton = (ImageButton) findViewById(R.id.IMB_TIMES);
		ratingImage = (ImageView) findViewById(R.id.IMV_RATING);
		inspectorHeadText = (TextView) findViewById(R.id.TXV_INSPECTOR_HEAD);
		moonRiseText = (TextView) findViewById(R.id.TXV_INSPECTOR_MOONRISE);
		moonSetText = (TextView) findViewById(R.id.TXV_INSPECTOR_MOONSET);
		moonPhaseText = (TextView) findViewById(R.id.TXV_INSPECTOR_PHASE_DESC);
		sunRiseText = (TextView) findViewById(R.id.TXV_INSPECTOR_SUNRISE);
		sunSetText = (TextView) findViewById(R.id.TXV_INSPECTOR_SUNSET);
		moonImage = (ImageView) findViewById(R.id.IMV_INSPECTOR_MOON);
		progressLayout = (LinearLayout) findViewById(R.id.LNL_CALENDAR_PROGRESS);
		weekdayGrid = (GridView) findViewById(R.id.GRV_CALENDAR_HEAD);
		calendarGrid = (GridView) findViewById(R.id.GRV_CALENDAR);

		// The weekday header row is fixed text, so it is disabled to ignore taps.
		WeekdayAdapter adapter = new WeekdayAdapter();
		weekdayGrid.setAdapter(adapter);
		weekdayGrid.setColumnWidth(1000);
		weekdayGrid.setEnabled(false);

		displayedCalendar = new GregorianCalendar();

		// When offline with a cached month, the grid shows that month instead of the current one,
		// so the cached reply fits the cells.
		if (!NetworkConnection.checkInternetConnection(SolunarActivity.this)
				&& getPreferences(MODE_PRIVATE).getLong("solunarDate", -1) != -1) {
			today = new Date(getPreferences(MODE_PRIVATE).getLong("solunarDate",-1));
			Log.d("Setting cache date", today.toString());
		}

		displayedCalendar.setTime(today);
		displayedCalendar.setFirstDayOfWeek(weekStart);
		selectedCalendar.setTime(today);
		calendarGrid.setColumnWidth(1000);
		// loadLocation must come after the views are found, because it sets the button text. It
		// must also come before loadSolunarData, because the fetch task reads location.
		loadLocation();
		loadSolunarData();

		// action bar button opens the fish log
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);

		// Listeners
		imbRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SolunarActivity.this,
						LogFishActivity.class));
			}
		});

		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent listIntent = new Intent(SolunarActivity.this,
						SolunarListActivity.class);
				startActivity(listIntent);
			}
		});

		todayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets both calendars to today and refetches. showDay sets the panel header at
				// once, and onPostExecute calls it again when the reply arrives.
				displayedCalendar.setTime(today);
				selectedCalendar.setTime(today);
				loadSolunarData();
				showDay(displayedCalendar, null);

			}
		});
		arrowLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing month needs the network because only one month's reply is kept in the
				// cache.
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					displayedCalendar.add(GregorianCalendar.MONTH, -1);
					loadSolunarData();
				}else{
					Toast.makeText(SolunarActivity.this, "Sorry, cannot change month. You are offline now.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		arrowRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					
					displayedCalendar.add(GregorianCalendar.MONTH, 1);
					loadSolunarData();
					
				}else{
					Toast.makeText(SolunarActivity.this, "Sorry, cannot change month. You are offline now.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				GregorianCalendar calendar = new GregorianCalendar();

				// Remembered so that DayAdapter paints this cell orange on the redraw triggered
				// below.
				selectedView = view;
				selectedCalendar.setTime(dayAdapter.getItem(pos)
						.getDateTimeISO());
				fishRate = dayAdapter.getItem(pos).getFishRate();

				calendar.setTime(dayAdapter.getItem(pos).getDateTimeISO());

				showDay(calendar, dayAdapter.getItem(pos));

				dayAdapter.notifyDataSetChanged();
			}
		});

		timesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					
					
					// Sends the selected day's instant and its rating to the times screen as the
					// timestamp and rate extras.
					long timestamp = selectedCalendar.getTimeInMillis();
					Intent timeIntent = new Intent(SolunarActivity.this,
							SolunarTimesActivity.class);
					timeIntent.putExtra("rate", fishRate);
					timeIntent.putExtra("timestamp", timestamp);
					startActivity(timeIntent);
					
				}else{
					Toast.makeText(SolunarActivity.this,
							"You are offline now, please try later.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					
					
					WeatherLocationDialog tidalDialog = new WeatherLocationDialog(
							SolunarActivity.this, latitude, longitude);
					tidalDialog
							.setOnSaveListener(new OnWeatherSaveLocationListener() {

								@Override
								public void onWeatherLocationSave(
										WeatherLocationData... data) {

									if (data != null && data.length >= 0) {

										// Saves the choice under the same tidal_prefs keys that
										// loadLocation reads, so it is used on the next start.
										// Doubles are stored as raw long bits because
										// SharedPreferences has no double type.
										SharedPreferences.Editor editor = prefs.edit();
										editor.putLong("tidal_latitude", Double
												.doubleToLongBits(data[0]
														.getLatitude()));
										editor.putLong("tidal_longitude", Double
												.doubleToLongBits(data[0]
														.getLongitude()));
										editor.putString("tidal_location",
												data[0].getLocationName());
										editor.putInt("tidal_selectedPosition",
												data[0].getSelectedPosition());
										editor.putBoolean("is_tidal_key", true);
										editor.commit();

										latitude = data[0].getLatitude();
										longitude = data[0].getLongitude();
										locationName = data[0]
												.getLocationName();

										// Name fallback order: the dialog's name, then the
										// current-location name, then the generic global label.
										if (locationName == null
												|| locationName.equals("")) {
											locationName = CurrentLocation
													.getCurrentLocationName();
											if (locationName == null
													|| locationName.equals("")) {
												locationName = getString(R.string.GLOBAL_LOCATION);
											}
										}

										// location must be updated before loadSolunarData, because
										// the fetch task builds its URL and picks the hemisphere
										// from it.
										location.setLatitude(latitude);
										location.setLongitude(longitude);
										loadSolunarData();

										locationButton.setText(locationName);
										
									}
								}
							});
					tidalDialog.show();
					
				}else{
					Toast.makeText(SolunarActivity.this,
							"You are offline now, please try later.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// ad banner
		AdView ad = (AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView gAd = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);
		Ad mobSolunarAd;

		// An ad row of type mobile_solunar_page from the local database takes priority over the
		// AdMob banner.
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.openDatabase();
		mobSolunarAd = dbh.getSingleAdWithType("mobile_solunar_page");
		dbh.close();

		if (NetworkConnection.checkInternetConnection(SolunarActivity.this)) {

			if (mobSolunarAd != null) {

				ad.ad = mobSolunarAd;
				// Downloads the ad image at 320 by 50 into the custom ad view.
				new DownloadImageTask(this, ad, 320, 50)
						.execute(mobSolunarAd.img_url);

			} else if (ConstantURL.ACTIVATE_ADMOB) {

				String banner_solunar_page_ad_unit_id = getResources()
						.getString(R.string.banner_solunar_page_ad_unit_id);
				// The AdMob banner stays hidden when no ad unit id is configured, even when AdMob
				// is enabled.
				if (banner_solunar_page_ad_unit_id == null
						|| banner_solunar_page_ad_unit_id.trim().equals("")) {
					gAd.setVisibility(View.GONE);

				} else {
					AdRequest adRequest = new AdRequest.Builder().build();
					gAd.loadAd(adRequest);
					gAd.setVisibility(View.VISIBLE);
				}

			}

		} else {
			// Offline, neither ad can load, so both views are hidden.
			ad.setVisibility(View.GONE);
			gAd.setVisibility(View.GONE);

		}

		AppUsagePingingSystem usage_pinging_system = new AppUsagePingingSystem(
				SolunarActivity.this);
		usage_pinging_system.execute("");
	}

	/**
	 * Compares the year, month and day fields, each read in its own calendar's time zone, so two
	 * calendars holding the same instant can still differ here.
	 */
	private boolean isSameDay(GregorianCalendar cal1, GregorianCalendar cal2) {
		return cal1.get(GregorianCalendar.YEAR) == cal2
				.get(GregorianCalendar.YEAR)
				&& cal1.get(GregorianCalendar.MONTH) == cal2
						.get(GregorianCalendar.MONTH)
				&& cal1.get(GregorianCalendar.DAY_OF_MONTH) == cal2
						.get(GregorianCalendar.DAY_OF_MONTH);
	}

	/**
	 * Uses the location saved from the dialog when is_tidal_key is set, and otherwise the device's
	 * current location. Missing saved coordinates decode to 0.0, because default bits of 0 become
	 * 0.0.
	 */
	private void loadLocation() {
		this.prefs = getSharedPreferences("tidal_prefs",
				MODE_PRIVATE);

		boolean ist = prefs.getBoolean("is_tidal_key", false);

		if (ist) {
			latitude = Double.longBitsToDouble(prefs.getLong(
					"tidal_latitude", 0));
			longitude = Double.longBitsToDouble(prefs.getLong(
					"tidal_longitude", 0));
			locationName = prefs.getString("tidal_location", "");

		} else {
			latitude = CurrentLocation.getCurrentLat();
			longitude = CurrentLocation.getCurrentLon();
			locationName = CurrentLocation.getCurrentLocationName();

		}

		// A Location with an empty provider serves only as a holder for the coordinates the fetch
		// task reads.
		location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);

		if (locationName == null || locationName.equals("")) {
			locationName = getString(R.string.GLOBAL_LOCATION);
		}

		locationButton.setText(locationName);
	}

	/**
	 * Every call starts a new task; if a fetch is already running, it is repeated once that fetch
	 * finishes.
	 */
	private void loadSolunarData() {
		new SolunarFetchTask().execute();
	}

	// AsyncTask for Solunar Data Downloading
	private class SolunarFetchTask extends AsyncTask<Void, Void, String> {

		/**
		 * These are per-task fields, so appending coordinates to baseUrl in doInBackground never
		 * builds on an earlier fetch's URL.
		 */
		private String baseUrl = ConstantURL.BASE + "sunmoon/";
		private String[] apiKeys = { "client_id", "client_secret", "from",
				"to", "limit" };
		/**
		 * Filled in apiKeys order: the two credentials, then from, to and limit.
		 */
		private String[] apiValues = new String[5];
		private String monthString;

		/**
		 * Runs on the UI thread. A non-null reply is parsed and cached together with the location
		 * name and the displayed month. A null reply means offline, so the cached reply and name
		 * are used instead. A JSONException is only logged, which leaves the list empty after the
		 * clear.
		 */
		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			solunarDataList.clear();
			SharedPreferences sunmoonPrefs = getPreferences(MODE_PRIVATE);
			SolunarParser solunarParser = new SolunarParser(SolunarActivity.this);
			try {

				if (json != null) {
					solunarDataList = solunarParser.solunarParser(json);

					SharedPreferences.Editor sunmoonEditor = sunmoonPrefs
							.edit();
					sunmoonEditor.putString("solunarDataList", json);
					sunmoonEditor.putString("SolunarLocation", locationName);
					// Stores the displayed month so that onCreate can show this month when
					// restarted offline.
					sunmoonEditor.putLong("solunarDate", displayedCalendar.getTime().getTime());
					sunmoonEditor.apply();

				} else {
					solunarDataList = solunarParser.solunarParser(sunmoonPrefs
							.getString("solunarDataList", null));
					locationName = sunmoonPrefs.getString("SolunarLocation", null);
					
					if (!solunarDataList.isEmpty()) {
						Toast.makeText(
								SolunarActivity.this,
								"You are offline now, displaying data based on your last location.",
								Toast.LENGTH_LONG).show();
						
						locationButton.setText(locationName);
					} else {
						Toast.makeText(SolunarActivity.this,
								"You are offline, please try later",
								Toast.LENGTH_SHORT).show();

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Refreshes the panel for the selected day and redraws the grid from the new list.
			showDay(selectedCalendar, null);
			dayAdapter.notifyDataSetChanged();
			progressLayout.setVisibility(View.INVISIBLE);
			calendarGrid.setVisibility(View.VISIBLE);
			RelativeLayout monthLayout = (RelativeLayout) findViewById(R.id.REL_CALENDAR_MONTH);
			ViewGroup.LayoutParams lp = monthLayout.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			monthLayout.setLayoutParams(lp);

			loading = false;
			
			LinearLayout inspector = (LinearLayout) findViewById(R.id.LNL_INSPECTOR);
			LinearLayout main = (LinearLayout) findViewById(R.id.LNL_MAIN);
			LinearLayout notify = (LinearLayout) findViewById(R.id.LAYOUT_NO_SOLUNAR);
			// Both coordinates at 0.0, or no days returned, leaves nothing to show, so the grid
			// and panel give way to the no-data layout.
			if ((latitude.equals(0.0) && longitude.equals(0.0))
					|| solunarDataList.size() == 0) {
				
				inspector.setVisibility(View.GONE);
				main.setVisibility(View.GONE);
				notify.setVisibility(View.VISIBLE);
			} else {
				inspector.setVisibility(View.VISIBLE);
				main.setVisibility(View.VISIBLE);
				notify.setVisibility(View.GONE);
			}
			// loading was reset above, so this deferred fetch runs normally instead of being
			// cancelled again.
			if (reloadPending) {
				reloadPending = false;
				loadSolunarData();
			}
		}

		/**
		 * If a fetch is already running, this task is cancelled, and under AsyncTask's rules its
		 * onPostExecute is then not called. The request is carried by reloadPending instead.
		 * Otherwise the list is cleared, a fresh DayAdapter is attached, and the month title and
		 * progress view are shown.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (loading) {
				// cancel this task while an update is in progress
				cancel(true);
				reloadPending = true;
			} else {
				loading = true;
				solunarDataList.clear();
				dayAdapter = new DayAdapter();
				calendarGrid.setAdapter(dayAdapter);

				Date date = displayedCalendar.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM y");
				monthString = sdf.format(date);
				Log.d("month YEAR", monthString);
				monthTitle.setText(monthString);
				calendarGrid.setVisibility(View.INVISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected String doInBackground(Void... args0) {

			displayedMonth = displayedCalendar.get(GregorianCalendar.MONTH);

			displayedYear = displayedCalendar.get(GregorianCalendar.YEAR);

			// earliest day to be shown
			GregorianCalendar firstCal = new GregorianCalendar(displayedYear,
					displayedMonth, 1);
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so the offset is 0 for a month
			// starting on Sunday. Example: a 31-day month starting on Friday gives offset 5, and 5
			// + 31 = 36 > 35, so it needs six rows of 42 cells. Starting on Wednesday gives 3 + 31
			// = 34, so five rows of 35 cells are enough.
			firstDayOffset = firstCal.get(GregorianCalendar.DAY_OF_WEEK) - 1;
			int daysInMonth = firstCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
			int daysToDisplay;

			// Depending on the number of days in the month and
			// first day of week, we can calculate the number of
			// days to display
			if (firstDayOffset == 0) {
				// A month starting on Sunday has no leading days, and 35 cells from that start
				// cover any month length.
				firstCal.set(displayedYear, displayedMonth - 1, 1);
				daysToDisplay = 35;
			} else if ((firstDayOffset + daysInMonth) > 35) {
				daysToDisplay = 42;
			} else {
				daysToDisplay = 35;
			}

			// Steps back to the previous month; for January, lenient fields wrap this to December
			// of the prior year. The first leading day is that month's maximum minus (offset - 1).
			// Example: offset 3 after a 30-day month gives day 28, so days 28 to 30 fill the first
			// row. Offset 0 gives day maximum + 1, which rolls over to the 1st of the displayed
			// month.
			firstCal.set(GregorianCalendar.YEAR, displayedYear);
			firstCal.set(GregorianCalendar.MONTH, displayedMonth - 1);
			firstCal.set(GregorianCalendar.DAY_OF_MONTH,
					(firstCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
							- (firstDayOffset - 1));

			// check for north or south hemisphere for drawing
			// different images for each phase
			if (location.getLatitude() < 0) {
				northernHemisphere = false;
			} else {
				northernHemisphere = true;
			}

			baseUrl += location.getLatitude() + "," + location.getLongitude()
					+ "?";
			apiValues[0] = "YOUR_AERIS_CLIENT_ID"; // App ID
			apiValues[1] = "YOUR_AERIS_CLIENT_SECRET"; // Secret Key

			// Get first and last date necessary to find the
			// moon content
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// The window is formatted in the location's own time zone. selectedCalendar takes the
			// same zone so that DayAdapter judges "today" in it.
			firstCal.setTimeZone(new FindLocationTimeZone(SolunarActivity.this,
					location.getLatitude(), location.getLongitude()).timezone);
			dateFormat.setTimeZone(firstCal.getTimeZone());
			selectedCalendar.setTimeZone(dateFormat.getTimeZone());
			apiValues[2] = dateFormat.format(firstCal.getTime());

			// The end date is the start day plus daysToDisplay, one day past the last cell. A day
			// number beyond the month's length rolls into the following month.
			firstCal.set(
					GregorianCalendar.DAY_OF_MONTH,
					(firstCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
							- (firstDayOffset - 1) + daysToDisplay);

			apiValues[3] = dateFormat.format(firstCal.getTime());
			// The limit equals the number of grid cells.
			apiValues[4] = String.valueOf(daysToDisplay);

			// Returning null tells onPostExecute to fall back to the cached reply.
			if (NetworkConnection.checkInternetConnection(SolunarActivity.this)) {
				NetworkConnection nInfo = new NetworkConnection(
						SolunarActivity.this);
				return nInfo.webServiceCallURL(baseUrl, apiKeys, apiValues, true);
			} else {
				return null;
			}

		}
	}

	// Adapter showing the weekday names
	private class WeekdayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Seven header cells, one per weekday.
			return 7;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Sets DAY_OF_WEEK to position + 1 on a current calendar and formats it with EEE. This
		 * gives locale short names from Sunday at position 0 to Saturday at position 6, matching
		 * the grid's Sunday start.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthViewHolder monthViewHolder;

			if (convertView == null) {

				monthViewHolder = new MonthViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.solunar_calendar_item_month, parent, false);
				monthViewHolder.monthText = (TextView) convertView
						.findViewById(R.id.TXV_MONTH);
				convertView.setTag(monthViewHolder);
			} else {
				monthViewHolder = (MonthViewHolder) convertView.getTag();
			}

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setFirstDayOfWeek(weekStart);
			calendar.set(GregorianCalendar.DAY_OF_WEEK, position + 1);
			Date date = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("EEE");
			String dayString = sdf.format(date);

			monthViewHolder.monthText.setText(dayString);
			return convertView;
		}

	}

	class MonthViewHolder {
		TextView monthText;
	}

	/**
	 * Reads solunarDataList directly, so it must be notified whenever that list is cleared or
	 * replaced.
	 */
	private class DayAdapter extends BaseAdapter {

		@Override
		public SolunarData getItem(int position) {
			return solunarDataList.get(position);
		}

		@Override
		public int getCount() {
			return solunarDataList.size();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			SolunarData day = getItem(position);
			DayViewHolder dayViewHolder;

			if (convertView == null) {
				dayViewHolder = new DayViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.solunar_calendar_item_day, parent, false);
				dayViewHolder.moonPhaseView = (ImageView) convertView
						.findViewById(R.id.IMV_MOONPHASE);
				dayViewHolder.dayText = (TextView) convertView
						.findViewById(R.id.TXV_DAY);
				dayViewHolder.dayLayout = (RelativeLayout) convertView
						.findViewById(R.id.REL_DAY);
				dayViewHolder.dayContainer = (LinearLayout) convertView
						.findViewById(R.id.linear);

				convertView.setTag(dayViewHolder);
			} else {
				dayViewHolder = (DayViewHolder) convertView.getTag();
			}

			Resources resources = getResources();
			GregorianCalendar dayCal = new GregorianCalendar();
			dayCal.setTime(day.getDateTimeISO());
			GregorianCalendar displayedCal = new GregorianCalendar();
			displayedCal.setTime(displayedCalendar.getTime());
			GregorianCalendar todayCal = new GregorianCalendar();
			todayCal.setTime(today);
			// Today is compared in the zone the fetch task gave selectedCalendar, which matches
			// the location.
			todayCal.setTimeZone(selectedCalendar.getTimeZone());

			SimpleDateFormat sdf = new SimpleDateFormat("d");
			String dayString = sdf.format(day.getDateTimeISO());

			dayViewHolder.dayText.setText(dayString);

			String moonPhaseIndicator;

			// Moon drawables are looked up by name from the hemisphere and the moon age.
			// getIdentifier returns 0 when no drawable has that name.
			if (northernHemisphere) {
				moonPhaseIndicator = "moon_nh_"
						+ solunarDataList.get(position).getMoonAge();
			} else {
				moonPhaseIndicator = "moon_sh_"
						+ solunarDataList.get(position).getMoonAge();
			}
			dayViewHolder.moonPhaseView.setBackgroundResource(resources
					.getIdentifier(moonPhaseIndicator, "drawable",
							getPackageName()));

			// Leading and trailing days from neighbouring months get the off-month colours.
			if (dayCal.get(GregorianCalendar.MONTH) != displayedCal
					.get(GregorianCalendar.MONTH)) {

				dayViewHolder.dayLayout.setBackgroundColor(getResources()
						.getColor(R.color.item_day_off));

				dayViewHolder.dayContainer.setBackgroundColor(getResources()
						.getColor(R.color.item));
			}
			// check the day
			if (isSameDay(dayCal, todayCal)) {
				dayViewHolder.dayText.setBackgroundColor(getResources()
						.getColor(R.color.color_blue));

			} else if (selectedView != null && selectedView == convertView) {
				dayViewHolder.dayText.setBackgroundColor(getResources()
						.getColor(R.color.color_orange));

			} else if (selectedView != null && selectedView != convertView) {
				dayViewHolder.dayText.setBackgroundColor(getResources()
						.getColor(R.color.solunar_date));

			}

			return convertView;
		}

		private class DayViewHolder {
			ImageView moonPhaseView;
			TextView dayText;
			RelativeLayout dayLayout;
			LinearLayout dayContainer;
		}

	}

	/**
	 * Sets the panel header from calendar's date and fills the detail fields from the list entry
	 * for the same day. If no entry matches, only the header changes and the fields keep their old
	 * text. It also overwrites displayedYear, displayedMonth and fishRate.
	 */
	private void showDay(GregorianCalendar calendar, SolunarData day) {

		displayedYear = calendar.get(GregorianCalendar.YEAR);
		displayedMonth = calendar.get(GregorianCalendar.MONTH);

		// Rebuilds the date in the default time zone from calendar's own fields, so the comparison
		// with list entries below is made in one zone.
		GregorianCalendar dayCal = new GregorianCalendar();
		dayCal.set(displayedYear, displayedMonth,
				calendar.get(GregorianCalendar.DAY_OF_MONTH));

		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d" + "," + " y");
		String todayString = dateFormat.format(dayCal.getTime());

		inspectorHeadText.setText(todayString);

		for (int a = 0; a < solunarDataList.size(); a++) {
			GregorianCalendar dayCal2 = new GregorianCalendar();
			dayCal2.setTime(solunarDataList.get(a).getDateTimeISO());

			if (isSameDay(dayCal, dayCal2)) {
				SolunarData day2 = solunarDataList.get(a);
				moonPhaseText.setText(day2.getMoonPhase());
				sunRiseText.setText(day2.getSunRise());
				sunSetText.setText(day2.getSunSet());
				moonRiseText.setText(day2.getMoonRise());
				moonSetText.setText(day2.getMoonSet());
				fishRate = day2.getFishRate();
				// The rating image name is solunar_star_ plus the rating, for example
				// solunar_star_3 for a rate of 3.
				String starsDrawable = "solunar_star_" + day2.getFishRate();
				ratingImage.setImageResource(resources.getIdentifier(
						starsDrawable, "drawable", getPackageName()));

				String moonPhaseIndicator;

				if (northernHemisphere) {
					moonPhaseIndicator = "moon_nh_" + day2.getMoonAge();
				} else {
					moonPhaseIndicator = "moon_sh_" + day2.getMoonAge();
				}
				moonImage
						.setBackgroundResource(resources.getIdentifier(
								moonPhaseIndicator, "drawable", getPackageName()));
			}
		}

	}
}
