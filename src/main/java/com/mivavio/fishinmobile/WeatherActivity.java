/*
 * Shows weather for one location in three tabs: a seven-day outlook with current conditions, an
 * hourly list grouped by day, and an interactive map fragment. onCreate takes coordinates from the
 * "tidal_prefs" file or from the current location, wires the views and unit preferences, and
 * starts a GetWeatherInfoTask for the outlook. That task fills sevenDayResults or hourlyResults on
 * a background thread, either from the network or, when offline, from JSON cached by Gson in the
 * activity's own preferences. Its onPostExecute then renders whichever tab viewMode names. Tab
 * switches in onClick reuse the cached results unless a location change has set refreshRequired or
 * hourlyRefreshRequired, and unit preference changes re-render without fetching again.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannebex.aeris.communication.AerisEngine;
import com.mivavio.fishinmobile.dialogs.WeatherLocationDialog;
import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnWeatherSaveLocationListener;
import com.mivavio.fishinmobile.utils.WeatherHelper;
import com.mivavio.fishinmobile.utils.WeatherLocationData;
import com.mivavio.fishinmobile.utils.WeatherParser;
import com.mivavio.fishinmobile.utils.WeatherResult;
import com.mivavio.fishinmobile.utils.WeatherResults;
import com.mivavio.fishinmobile.core.fragments.InteractiveMapsFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WeatherActivity extends BaseActivity implements OnClickListener {

	/**
	 * Static reference set in onCreate; used as the Toast context by the location button's offline
	 * notice and by the background task's offline notices.
	 */
	public static WeatherActivity weatherActivity;
	
	/**
	 * Bound to the main looper; onPostExecute posts its rendering through this handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * First visible hourly row, saved in onPause and restored each time
	 * updateListViewWeatherHourly installs a new adapter.
	 */
	private int scrollPosition = 0;

	/**
	 * Holds the current observation and the seven-day list. The background task writes it and the
	 * UI thread reads it; it starts as an empty instance rather than null.
	 */
	private WeatherResults sevenDayResults = new WeatherResults();

	/**
	 * Hourly entries for the hourly tab; their day values decide where updateListViewWeatherHourly
	 * inserts header rows.
	 */
	private WeatherResults hourlyResults = new WeatherResults();

	private ListView hourlyList;

	private Button outlookButton;
	private Button hourlyButton;
	private Button mapButton, mapOptionsButton;

	/**
	 * Seven weekday labels, where index i shows entry i of the seven-day list; the same indexing
	 * holds for the low, high and icon arrays below.
	 */
	private TextView weekdayTexts[];
	private TextView lowTempTexts[];

	private TextView highTempTexts[];

	private ImageView dayIcons[];

	private RelativeLayout weatherDataLayout;

	private TextView temperatureText;

	private TextView descriptionText;

	private TextView windText;

	private TextView pressureText, visibilityText, precipitationText,
			locationText, visibilityLabel, precipitationLabel;

	private ImageView windIcon;

	private ImageView stateIcon;
	
	private LinearLayout mapView;

	/**
	 * Flat row list backing WeatherListAdapter, cleared and rebuilt on every hourly render.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();

	private WeatherListAdapter listAdapter;

	private SharedPreferences preferences;
	private OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * Unit codes read from the default preferences as strings and compared with "301", "201" and
	 * "401" when text is rendered.
	 */
	private String temperatureUnit;
	private String measurementUnit;
	private String speedUnit;

	private ScrollView outlookScroll;

	/**
	 * A header row shows one day's date and high/low temperatures; a normal row shows one hourly
	 * entry.
	 */
	private enum RowType {
		ROW_HEADER, ROW_NORMAL
	}

	/**
	 * One row of the hourly list. Header rows fill only the date and the high/low fields, normal
	 * rows fill only the time, icon, temperature, wind and pressure fields, and the rest stay
	 * null.
	 */
	private class ListItem {
		String date;
		String time;
		String tempC;
		String tempF;
		String windSpeedKph;
		String windSpeedMph;
		String windDir;
		String pressureMetric;
		String pressureEnglish;
		String icon;
		String lowTempC;
		String lowTempF;
		String highTempC;
		String highTempF;

		RowType rowType;
	}

	private Button locationButton;
	
	/**
	 * Coordinates used for every fetch and for the map center; set in onCreate and replaced when
	 * the location dialog saves.
	 */
	private double latitude = 0;
	private double longitude = 0;

	private int viewMode = 0; // 0 for outlook, 1 for hourly view, 2 for map view

	/**
	 * Set when the location changes. Each flag is cleared once its own tab starts a fetch from a
	 * tab switch: refreshRequired for the outlook, hourlyRefreshRequired for the hourly list.
	 */
	private boolean refreshRequired = false;
	private boolean hourlyRefreshRequired = false;
	/**
	 * Map fragment of the map tab; set to null when the outlook or hourly tab is opened, and the
	 * map options button acts only while it is set.
	 */
	private InteractiveMapsFragment mapFragment;
	/**
	 * Called from onCreate after super.onCreate, because it looks views up by id. Binds the seven
	 * outlook tiles, registers this activity as the click listener for the tab buttons, opens on
	 * the outlook tab, wires the location dialog and chooses a banner ad.
	 */
	private void initViews() {
		View item1 = findViewById(R.id.LNL_WEATHER_ITEM_1);
		View item2 = findViewById(R.id.LNL_WEATHER_ITEM_2);
		View item3 = findViewById(R.id.LNL_WEATHER_ITEM_3);
		View item4 = findViewById(R.id.LNL_WEATHER_ITEM_4);
		View item5 = findViewById(R.id.LNL_WEATHER_ITEM_5);
		View item6 = findViewById(R.id.LNL_WEATHER_ITEM_6);
		View item7 = findViewById(R.id.LNL_WEATHER_ITEM_7);

		highTempTexts = new TextView[7];
		lowTempTexts = new TextView[7];
		dayIcons = new ImageView[7];

		// Every tile reuses the same child ids, so each lookup is scoped to its tile view and not
		// made on the whole activity.
		highTempTexts[0] = (TextView) item1
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[0] = (TextView) item1
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[0] = (ImageView) item1.findViewById(R.id.IMV_WEATHER_ICON);

		highTempTexts[1] = (TextView) item2
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[1] = (TextView) item2
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[1] = (ImageView) item2.findViewById(R.id.IMV_WEATHER_ICON);

		highTempTexts[2] = (TextView) item3
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[2] = (TextView) item3
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[2] = (ImageView) item3.findViewById(R.id.IMV_WEATHER_ICON);

		highTempTexts[3] = (TextView) item4
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[3] = (TextView) item4
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[3] = (ImageView) item4.findViewById(R.id.IMV_WEATHER_ICON);

		highTempTexts[4] = (TextView) item5
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[4] = (TextView) item5
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[4] = (ImageView) item5.findViewById(R.id.IMV_WEATHER_ICON);

		highTempTexts[5] = (TextView) item6
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[5] = (TextView) item6
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[5] = (ImageView) item6.findViewById(R.id.IMV_WEATHER_ICON);

		highTempTexts[6] = (TextView) item7
				.findViewById(R.id.TXV_WEATHER_TEMP_HIGH);
		lowTempTexts[6] = (TextView) item7
				.findViewById(R.id.TXV_WEATHER_TEMP_LOW);
		dayIcons[6] = (ImageView) item7.findViewById(R.id.IMV_WEATHER_ICON);

		weekdayTexts = new TextView[7];
		weekdayTexts[0] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_1);
		weekdayTexts[1] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_2);
		weekdayTexts[2] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_3);
		weekdayTexts[3] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_4);
		weekdayTexts[4] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_5);
		weekdayTexts[5] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_6);
		weekdayTexts[6] = (TextView) findViewById(R.id.TXV_WEATHER_WEEKDAY_7);

		hourlyButton = (Button) findViewById(R.id.BTN_HOURLY);
		outlookButton = (Button) findViewById(R.id.BTN_OUTLOOK);
		mapButton = (Button) findViewById(R.id.BTN_MAP);
		mapOptionsButton = (Button) findViewById(R.id.BTN_MAP_OPTIONS);
		outlookButton.setOnClickListener(this);
		hourlyButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		mapOptionsButton.setOnClickListener(this);
		
		// The map and map options buttons are hidden below API 16, so the map tab cannot be
		// reached there.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			mapButton.setVisibility(View.GONE);
			mapOptionsButton.setVisibility(View.GONE);
		}
		
		weatherDataLayout = (RelativeLayout) findViewById(R.id.REL_WEATHER_DATA_MAIN);

		temperatureText = (TextView) findViewById(R.id.TXV_WEATHER_TEMP);
		descriptionText = (TextView) findViewById(R.id.TXV_WEATHER_DESC);

		windText = (TextView) findViewById(R.id.TXV_WEATHER_WIND);
		pressureText = (TextView) findViewById(R.id.TXV_WEATHER_PRESS);
		visibilityText = (TextView) findViewById(R.id.TXV_WEATHER_VISB);
		visibilityLabel = (TextView) findViewById(R.id.TXV_WEATHER_VISB_LABEL);
		precipitationText = (TextView) findViewById(R.id.TXV_WEATHER_PRESP);
		precipitationLabel = (TextView) findViewById(R.id.TXV_WEATHER_PRESP_LABEL);
		locationText = (TextView) findViewById(R.id.TXV_WEATHER_LOC);

		windIcon = (ImageView) findViewById(R.id.IMV_WEATHER_WIND);

		stateIcon = (ImageView) findViewById(R.id.IMV_WEATHER_STATE);

		// imbRight comes from the base activity; here it opens the fish log screen and finishes
		// this activity.
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WeatherActivity.this,
						LogFishActivity.class);
				startActivity(i);
				finish();
			}
		});

		outlookScroll = (ScrollView) findViewById(R.id.SCRV_WEATHER_OUTLOOK);
		hourlyList = (ListView) findViewById(R.id.LSV_WEATHER);

		outlookScroll.setVisibility(View.VISIBLE);
		hourlyList.setVisibility(View.GONE);
		
		mapView = (LinearLayout) findViewById(R.id.Weather_Map_View);
		mapView.setVisibility(View.GONE);
		
		outlookButton.setSelected(true);
		hourlyButton.setSelected(false);

		locationButton = (Button) findViewById(R.id.BTN_LOCATION);
		locationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{	
				// The location dialog is only shown online; offline the user gets a Toast and
				// nothing changes.
				if(NetworkConnection.checkInternetConnection(getApplicationContext()))
				{	
					WeatherLocationDialog locationDialog = new WeatherLocationDialog(WeatherActivity.this, latitude, longitude);
					locationDialog
							.setOnSaveListener(new OnWeatherSaveLocationListener() {

								@Override
								public void onWeatherLocationSave(
										WeatherLocationData ...data) 
								{
									// Only the first element is used; a null or empty array is
									// ignored.
									if(data != null && data.length > 0)
									{
										// Writes the same "tidal_prefs" keys that onCreate reads,
										// so the next launch starts at this location. Doubles are
										// stored as raw long bits because SharedPreferences has no
										// double type, and commit writes synchronously.
										SharedPreferences preferences = getSharedPreferences("tidal_prefs", MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putLong("tidal_latitude", Double.doubleToLongBits(data[0].getLatitude()));
										editor.putLong("tidal_longitude", Double.doubleToLongBits(data[0].getLongitude()));
										editor.putString("tidal_location", data[0].getLocationName());
										editor.putInt("tidal_selectedPosition", data[0].getSelectedPosition());
										editor.putBoolean("is_tidal_key", true);
										editor.commit();
										
										latitude = data[0].getLatitude();
										longitude = data[0].getLongitude();
										
										// Both flags are set so that each tab fetches again when
										// it is next opened. The tab on screen is refreshed right
										// away below.
										refreshRequired = true;
										hourlyRefreshRequired = true;
										
										if(viewMode==2)
										{
											showWeatherMap();
										}
										else
										{
											// viewMode travels as the third Double parameter;
											// doInBackground compares it with 0 and 1, so a call
											// made from the map tab would fetch nothing.
											new GetWeatherInfoTask().execute(new Double[]{latitude, longitude, (double)viewMode});
										}
									}
								}
							});

					locationDialog.show();
					
				}
				else
				{
					Toast.makeText(weatherActivity, "You are offline now, please try later.", Toast.LENGTH_SHORT).show();
					
				}
			}
		});

		AdView adview = (AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView admobView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);

		// The banner ad is looked up in the local database under the "mobile_weather_page" type,
		// and the database is closed before the network check.
		DatabaseHelper dbHelper = new DatabaseHelper(WeatherActivity.this);
		dbHelper.openDatabase();
		Ad ad = dbHelper.getSingleAdWithType("mobile_weather_page");
		dbHelper.close();
		
		//Check internet connection and decide to view ads
		if (NetworkConnection.checkInternetConnection(WeatherActivity.this)) 
		{
			if (ad != null) {
				adview.ad = ad;
				new DownloadImageTask(WeatherActivity.this, adview, 320, 50)
						.execute(ad.img_url);
			} else {
				if(!ConstantURL.ACTIVATE_ADMOB)
				{
					// This return only skips the rest of the ad setup, since the ad code is the
					// last part of initViews.
					return;
				}
				
				String adID = getResources().getString(R.string.banner_weather_page_ad_unit_id);

				//If no ID found
				if (adID == null || adID.trim().equals("")) {
					admobView.setVisibility(View.GONE);
					return;
				}

				AdRequest adRequest = new AdRequest.Builder().build();
				admobView.loadAd(adRequest);
				admobView.setVisibility(View.VISIBLE);
			}
		} else {
			adview.setVisibility(View.GONE);
			admobView.setVisibility(View.GONE);
		}

	}

	/**
	 * Initializes the Aeris engine on each call, builds a new map fragment centered on the current
	 * coordinates through a Location with provider "manual", and replaces the content of
	 * map_frame_container. Called when the map tab opens and when the location changes while that
	 * tab is shown.
	 */
	private void showWeatherMap()
	{
		AerisEngine.initWithKeys("YOUR_AERIS_CLIENT_ID", "YOUR_AERIS_CLIENT_SECRET", this);
		mapFragment = new InteractiveMapsFragment();
		
		Location location = new Location("manual");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		mapFragment.setLocation(location);
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.map_frame_container, mapFragment)
				.commit();
	}
	
	@Override
	public int getLayoutXML() {
		return R.layout.weather_activity;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	/**
	 * Handles the three tab buttons and the map options button. The outlook and hourly tabs switch
	 * visibility and selection, set viewMode, then either fetch or re-render from cache, and both
	 * drop the map fragment reference.
	 */
	@Override
	public void onClick(View v) {
		if (v == hourlyButton) {
			sendEvent("Weather screen","Weather list");
			outlookScroll.setVisibility(View.GONE);
			hourlyList.setVisibility(View.VISIBLE);
			mapButton.setSelected(false);
			outlookButton.setSelected(false);
			hourlyButton.setSelected(true);
			viewMode = 1;
			
			// onCreate fetches only the outlook, so the first visit to this tab finds no hourly
			// entries and fetches here.
			if (hourlyResults == null
					|| hourlyResults.getHourlyList() == null
					|| hourlyResults.getHourlyList().size() == 0) 
			{
				new GetWeatherInfoTask().execute(new Double[] { latitude, longitude, (double)viewMode });
				// The flag is cleared in both fetch branches so that a location change already
				// covered by this fetch does not cause a second one.
				hourlyRefreshRequired = false;
			}
			else if(hourlyRefreshRequired)
			{
				new GetWeatherInfoTask().execute(new Double[] { latitude, longitude, (double)viewMode });
				hourlyRefreshRequired = false;
			}
			else
			{
				updateListViewWeatherHourly();
			}
			mapView.setVisibility(View.GONE);
			mapFragment = null;
			mapOptionsButton.setVisibility(View.GONE);
		}

		if (v == outlookButton) {
			outlookScroll.setVisibility(View.VISIBLE);
			hourlyList.setVisibility(View.GONE);
			mapButton.setSelected(false);
			outlookButton.setSelected(true);
			hourlyButton.setSelected(false);
			viewMode = 0;
			if (sevenDayResults == null
					|| sevenDayResults.getSevenDayList() == null
					|| sevenDayResults.getSevenDayList().size() == 0) 
			{
				new GetWeatherInfoTask().execute(new Double[] { latitude, longitude, (double)viewMode });
				refreshRequired = false;
			}
			else if(refreshRequired)
			{
				new GetWeatherInfoTask().execute(new Double[] { latitude, longitude, (double)viewMode });
				refreshRequired = false;
			}
			else
			{
				updateViewWeatherOverview();
			}
			mapView.setVisibility(View.GONE);
			mapFragment = null;
			mapOptionsButton.setVisibility(View.GONE);
		}
		
		if(v == mapButton) {
			// The map needs the network; offline the current tab stays as it is and a Toast is
			// shown.
			if(NetworkConnection.checkInternetConnection(this)){
				sendEvent("Weather screen","Weather map");
				outlookScroll.setVisibility(View.GONE);
				hourlyList.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				mapButton.setSelected(true);
				hourlyButton.setSelected(false);
				outlookButton.setSelected(false);
				viewMode = 2;
				showWeatherMap();
				mapOptionsButton.setVisibility(View.VISIBLE);
			} else
			{
				Toast.makeText(this, "You are offline now, please try later.", Toast.LENGTH_SHORT).show();
			}
		}
		if(v == mapOptionsButton) {
			// mapFragment is null unless the map tab is open, so the options button does nothing
			// otherwise.
			if(mapFragment != null) {
				mapFragment.openMapOptions();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before anything else so that the Toast calls made later can use it as their context.
		weatherActivity = this;
		
		//Use the location saved in the tidal preferences, otherwise the current location
		SharedPreferences tidalPrefs = this.getSharedPreferences("tidal_prefs",Activity.MODE_PRIVATE);
		// "is_tidal_key" is only written by the location dialog's save handler, so it marks a
		// location the user picked.
		boolean userCustomPos = tidalPrefs.getBoolean("is_tidal_key", false);
		if(userCustomPos)
		{
			// The default of the bits of 0 decodes back to 0.0 if a key is missing.
			latitude = Double.longBitsToDouble(tidalPrefs.getLong("tidal_latitude",Double.doubleToLongBits(0)));
			longitude = Double.longBitsToDouble(tidalPrefs.getLong("tidal_longitude",Double.doubleToLongBits(0)));
		}
		else
		{
			latitude = CurrentLocation.getCurrentLat();
			longitude =CurrentLocation.getCurrentLon();
		}
		initViews();

		// Unit codes default to "201", "401" and "301" when they are unset; the listener below
		// re-reads them with the same defaults.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		measurementUnit = preferences.getString(
				getString(R.string.measurement_unit_key), "201");
		speedUnit = preferences.getString(getString(R.string.speed_unit_key),
				"401");
		temperatureUnit = preferences.getString(
				getString(R.string.temperature_unit_key), "301");

		// Kept in a field because SharedPreferences holds its registered listeners only weakly; a
		// local variable could be collected and stop receiving changes.
		preferenceListener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				if (key.equals(getString(R.string.measurement_unit_key))
						|| key.equals(getString(R.string.temperature_unit_key))
						|| key.equals(getString(R.string.speed_unit_key))) {
					measurementUnit = prefs.getString(
							getString(R.string.measurement_unit_key), "201");

					temperatureUnit = prefs.getString(
							getString(R.string.temperature_unit_key), "301");

					speedUnit = prefs.getString(
							getString(R.string.speed_unit_key), "401");

					// Only the outlook (0) and hourly (1) views re-render; the map tab does not
					// depend on these units.
					if (viewMode == 0) {
						updateViewWeatherOverview();
					} else if (viewMode == 1) {
						updateListViewWeatherHourly();
					}
				}

			}
		};
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

		viewMode = 0;
		// The first fetch is always for the outlook, matching the tab that initViews selects.
		new GetWeatherInfoTask().execute(new Double[] { latitude, longitude, (double)viewMode });
		
		new AppUsagePingingSystem(this).execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves the hourly list's scroll position so a rebuilt adapter can restore it.
		scrollPosition = hourlyList.getFirstVisiblePosition();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	/**
	 * Walks the hourly entries in order. Whenever an entry's mDay differs from the previous one,
	 * it adds a header from the next seven-day entry, taken in sequence and not matched by date,
	 * and then a normal row. For example, days Mon, Mon, Tue give header(entry 0), Mon, Mon,
	 * header(entry 1), Tue. This method calls getSevenDayList() on sevenDayResults, so it relies
	 * on the outlook having been loaded.
	 */
	protected void updateListViewWeatherHourly() {
		if (sevenDayResults == null || hourlyResults == null
				|| hourlyResults.getHourlyList() == null
				|| hourlyResults.getHourlyList().size() == 0)
			return;

		listItems.clear();

		WeatherResult hourly;
		WeatherResult sevenDay;

		String lastDay = "";

		int sevenDayCount = 0;
		for (int i = 0; i < hourlyResults.getHourlyList().size(); i++) 
		{
			hourly = hourlyResults.getHourlyList().get(i);

			if (!hourly.mDay.equals(lastDay)) 
			{
				lastDay = hourly.mDay;

				// When the seven-day list runs out, or an entry is null, the loop stops and later
				// hours are left out of the list.
				if (sevenDayResults.getSevenDayList().size() <= sevenDayCount)
					break;

				sevenDay = sevenDayResults.getSevenDayList().get(sevenDayCount);

				if (sevenDay == null) break;
				
				ListItem listItem = new ListItem();

				listItem.date = sevenDay.mDay;
				listItem.highTempF = sevenDay.highTemp_f;
				listItem.lowTempF = sevenDay.lowTemp_f;
				listItem.highTempC = sevenDay.highTemp_c;
				listItem.lowTempC = sevenDay.lowTemp_c;
				listItem.rowType = RowType.ROW_HEADER;
				listItems.add(listItem);

				sevenDayCount++;
			}

			ListItem listItem = new ListItem();

			listItem.icon = hourly.icon;
			listItem.tempC = hourly.temp_c;
			listItem.tempF = hourly.temp_f;
			listItem.windSpeedKph = hourly.windSpeed_kph;
			listItem.windSpeedMph = hourly.windSpeed_mph;
			listItem.windDir = hourly.windDir;
			listItem.pressureMetric = hourly.pressure_metric;
			listItem.pressureEnglish = hourly.pressure_english;
			listItem.time = hourly.hour;
			listItem.rowType = RowType.ROW_NORMAL;

			listItems.add(listItem);
		}

		// A new adapter is set on each render, which resets the list, so the saved scroll position
		// is applied again.
		if (listItems.size() > 0) {
			listAdapter = new WeatherListAdapter();
			hourlyList.setAdapter(listAdapter);

			hourlyList.setSelection(scrollPosition);
		}
	}

	/**
	 * Renders the current observation and the seven outlook tiles using the current unit codes. It
	 * also copies the reported city name to the location button and to "tidal_location" in
	 * "tidal_prefs".
	 */
	protected void updateViewWeatherOverview() {
		if (sevenDayResults == null
				|| sevenDayResults.getCurrentObservationInfo() == null)
			return;

		WeatherResult currentResult = sevenDayResults
				.getCurrentObservationInfo();

		weatherDataLayout.setVisibility(View.VISIBLE);

		// A temperature unit of "301" shows the Fahrenheit value with °F; any other code shows
		// Celsius with °C.
		if (temperatureUnit.equals("301")) {
			temperatureText
					.setText(WeatherHelper.getTemperatureString(
							getBaseContext(), currentResult.temp_f)
							+ "°F");
		} else {
			temperatureText
					.setText(WeatherHelper.getTemperatureString(
							getBaseContext(), currentResult.temp_c)
							+ "°C");
		}

		// The icon file name up to its first "." is used as the drawable name, so "rain.png" would
		// look up drawable "rain". An unknown name gives resId 0 and a null icon throws
		// NullPointerException, and both show the sunny drawable.
		try {
			int resId = getResources().getIdentifier(
					currentResult.icon.substring(0,
							currentResult.icon.indexOf(".")), "drawable",
					getPackageName());
			if (resId == 0)
				stateIcon.setBackgroundResource(R.drawable.sunny);
			else
				stateIcon.setBackgroundResource(resId);
		} catch (NullPointerException e) {
			stateIcon.setBackgroundResource(R.drawable.sunny);
		}

		String windDirection = currentResult.windDir;
		windIcon.setImageResource(WeatherHelper.getWindDirImageId(windDirection));

		// A measurement unit of "201" shows miles and inches; any other code shows km and mbar. A
		// visibility value that is null, empty or the literal text "null" hides both the label and
		// the value.
		if (measurementUnit.equals("201")) {
			if (currentResult.visibility_mi == null
					|| currentResult.visibility_mi.equals("")
					|| currentResult.visibility_mi.equals("null")) {
				visibilityLabel.setVisibility(View.GONE);
				visibilityText.setVisibility(View.GONE);
			} else {
				visibilityLabel.setVisibility(View.VISIBLE);
				visibilityText.setText(""
						+ currentResult.visibility_mi + " miles");
				visibilityText.setVisibility(View.VISIBLE);
			}
			pressureText.setText("" + currentResult.pressure_english
					+ " in");
		} else {
			if (currentResult.visibility_km == null
					|| currentResult.visibility_km.equals("")
					|| currentResult.visibility_km.equals("null")) {
				visibilityLabel.setVisibility(View.GONE);
				visibilityText.setVisibility(View.GONE);
			} else {
				visibilityLabel.setVisibility(View.VISIBLE);
				visibilityText.setText(""
						+ currentResult.visibility_km + " km");
				visibilityText.setVisibility(View.VISIBLE);
			}
			pressureText.setText("" + currentResult.pressure_metric
					+ " mbar");
		}

		// Precipitation follows the same hide rule and the same unit choice as visibility above.
		if (measurementUnit.equals("201")) {
			if (currentResult.precipToday_english == null
					|| currentResult.precipToday_english
							.equals("")
					|| currentResult.precipToday_english
							.equals("null")) {
				precipitationLabel
						.setVisibility(View.GONE);
				precipitationText.setVisibility(View.GONE);
			} else {
				precipitationLabel.setVisibility(View.VISIBLE);
				precipitationText.setText(""
						+ currentResult.precipToday_english
						+ " in");
				precipitationText.setVisibility(View.VISIBLE);
			}
		} else {
			if (currentResult.precipToday_metric == null
					|| currentResult.precipToday_metric.equals("")
					|| currentResult.precipToday_metric
							.equals("null")) {
				precipitationLabel
						.setVisibility(View.GONE);
				precipitationText.setVisibility(View.GONE);
			} else {
				precipitationLabel.setVisibility(View.VISIBLE);
				precipitationText.setText(""
						+ currentResult.precipToday_metric
						+ " mm");
				precipitationText.setVisibility(View.VISIBLE);
			}
		}

		// A speed unit of "401" shows mph; any other code shows kph.
		if (speedUnit.equals("401")) {
			windText.setText(""
					+ currentResult.windSpeed_mph
					+ " mph from " + windDirection);
		} else {
			windText.setText(""
					+ currentResult.windSpeed_kph
					+ " kph from " + windDirection);
		}

		descriptionText.setText(""
				+ currentResult.weather);
		locationText.setText(""
				+ currentResult.cityname);
		
		Button btnLocation = (Button) WeatherActivity.this.findViewById(R.id.BTN_LOCATION);
		
		btnLocation.setText(""+ currentResult.cityname);
		// Overwrites the stored location name with the city from the response, whether the
		// location came from the user or from the device.
		SharedPreferences prefs = this.getSharedPreferences("tidal_prefs",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("tidal_location", currentResult.cityname);
		editor.commit();
		
		WeatherResult result;
		// Reads exactly seven entries, so the seven-day list must have at least seven. A null
		// entry leaves its tile as it was.
		for (int i = 0; i < 7; i++) {
			result = sevenDayResults.getSevenDayList().get(i);

			if (result != null) {
				if (temperatureUnit.equals("301")) {
					highTempTexts[i]
							.setText(WeatherHelper.getTemperatureString(getBaseContext(), result.highTemp_f) + "°");

					lowTempTexts[i]
							.setText(WeatherHelper.getTemperatureString(getBaseContext(), result.lowTemp_f) + "°");
				} else {
					highTempTexts[i]
							.setText(WeatherHelper.getTemperatureString(getBaseContext(), result.highTemp_c)+ "°");

					lowTempTexts[i]
							.setText(WeatherHelper.getTemperatureString(getBaseContext(), result.lowTemp_c)+ "°");
				}

				try {
					int resId = getResources().getIdentifier(
							result.icon.substring(0,
									result.icon.indexOf(".")), "drawable",
							getPackageName());

					if (resId == 0)
						dayIcons[i].setBackgroundResource(R.drawable.sunny);
					else
						dayIcons[i].setBackgroundResource(resId);
				} catch (NullPointerException e) {
					dayIcons[i].setBackgroundResource(R.drawable.sunny);
				}

				weekdayTexts[i].setText(result.weekDay);
			}
		}
	}

	/**
	 * Adapter over listItems. Each row inflates one layout holding both a header section and a
	 * normal section and switches between them by row type, so a recycled view fits either kind.
	 */
	private class WeatherListAdapter extends BaseAdapter {

		private class ViewHolder {
			LinearLayout headerRow;
			LinearLayout normalRow;

			TextView temperatureText;
			TextView windText;
			TextView pressureText;
			TextView timeText;
			ImageView stateIcon;
			ImageView windIcon;

			TextView dateText;
			TextView highTempText;
			TextView lowTempText;
		}

		private LayoutInflater inflater;

		public WeatherListAdapter() {
			inflater = LayoutInflater.from(WeatherActivity.this);
		}

		@Override
		public ListItem getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;

			ListItem item = listItems.get(position);

			// New views get a ViewHolder stored as their tag; recycled views reuse it and skip the
			// findViewById calls.
			if (view == null) {
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.weather_hourly_item, null);

				holder.headerRow = (LinearLayout) view
						.findViewById(R.id.llHeaderRow);
				holder.normalRow = (LinearLayout) view
						.findViewById(R.id.llNormalRow);

				holder.temperatureText = (TextView) view
						.findViewById(R.id.TXV_TEMP);
				holder.windText = (TextView) view.findViewById(R.id.TXV_WIND);

				holder.pressureText = (TextView) view
						.findViewById(R.id.TXV_PRESS);
				holder.timeText = (TextView) view.findViewById(R.id.TXV_TIME);
				holder.stateIcon = (ImageView) view
						.findViewById(R.id.IMV_WEATHER_STATE);

				holder.windIcon = (ImageView) view.findViewById(R.id.IMV_WIND);

				holder.dateText = (TextView) view.findViewById(R.id.TXV_DATE);
				holder.highTempText = (TextView) view
						.findViewById(R.id.TXV_TEMP_HIGH_HEAD);
				holder.lowTempText = (TextView) view
						.findViewById(R.id.TXV_TEMP_LOW_HEAD);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			switch (item.rowType) {
			case ROW_HEADER:
				holder.headerRow.setVisibility(View.VISIBLE);
				holder.normalRow.setVisibility(View.GONE);

				// Both formats include the weekday name, so a parsed date keeps its weekday and
				// only the day and month swap places.
				SimpleDateFormat sdf = new SimpleDateFormat("E, MM/dd/yyyy");

				SimpleDateFormat sdf1 = new SimpleDateFormat("E, dd/MM/yyyy");
				// Reformat the day from day/month to month/day order
				try {
					String d = sdf.format(sdf1.parse(item.date));
					holder.dateText.setText(d);
				} catch (ParseException e) {
				}

				// Header rows re-read the temperature unit from preferences on each bind, which
				// also updates the shared field that normal rows use.
				temperatureUnit = preferences.getString(getString(R.string.temperature_unit_key), "301");
				if (temperatureUnit.equals("301")) {
					holder.highTempText.setText(WeatherHelper.getTemperatureString(
									getBaseContext(), item.highTempF)
									+ "°");

					holder.lowTempText.setText(WeatherHelper.getTemperatureString(
									getBaseContext(), item.lowTempF)
									+ "°");
				} else {
					holder.highTempText.setText(WeatherHelper.getTemperatureString(
									getBaseContext(), item.highTempC)
									+ "°");

					holder.lowTempText.setText(WeatherHelper.getTemperatureString(
									getBaseContext(), item.lowTempC)
									+ "°");
				}

				break;

			case ROW_NORMAL:
				holder.headerRow.setVisibility(View.GONE);
				holder.normalRow.setVisibility(View.VISIBLE);

				// A null icon, or one without ".", skips the lookup and gives resId 0, which shows
				// the sunny drawable.
				int resId = (item.icon == null || item.icon.indexOf(".") < 0) ? 0 : getResources().getIdentifier(item.icon.substring(0, item.icon.indexOf(".")), "drawable",getPackageName());

				if (resId == 0)
					holder.stateIcon.setBackgroundResource(R.drawable.sunny);
				else
					holder.stateIcon.setBackgroundResource(resId);

				if (temperatureUnit.equals("301")) {
					holder.temperatureText
							.setText(WeatherHelper.getTemperatureString(getBaseContext(), item.tempF)+ "°F");
				} else {
					holder.temperatureText
							.setText(WeatherHelper.getTemperatureString(getBaseContext(), item.tempC)+ "°C");
				}

				holder.windIcon.setImageResource(WeatherHelper
						.getWindDirImageId(item.windDir));

				if (speedUnit.equals("401")) {
					holder.windText.setText("" + item.windSpeedMph
							+ " mph from " + item.windDir);
				} else {
					holder.windText.setText("" + item.windSpeedKph
							+ " kph from " + item.windDir);
				}

				// Hourly pressure uses the same "201" rule as the outlook: inches for that code,
				// mbar for any other.
				if (measurementUnit.equals("201")) {
					holder.pressureText.setText(item.pressureEnglish + " in");
				} else {
					holder.pressureText.setText(item.pressureMetric + " mbar");
				}

				holder.timeText.setText(item.time);

				break;
			}

			return view;
		}

	}

	/**
	 * Parameters are latitude, longitude and mode. onPreExecute shows a progress dialog,
	 * doInBackground loads one kind of result into its field, and onPostExecute renders it and
	 * dismisses the dialog. The Double result is always null and is not used.
	 */
	public class GetWeatherInfoTask extends AsyncTask<Double, Void, Double> {

		private ProgressDialog progressDialog;

		@Override
		protected Double doInBackground(Double... params) {
			double lat = params[0], lon = params[1];
			double mode = params[2]; // 0:outlook 1:hourly
			// getPreferences is the activity's own preference file, separate from "tidal_prefs"
			// and from the default preferences that hold the units.
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			Editor editor = prefs.edit();
			// Online, the result is fetched, stored as JSON for offline use, and the method
			// returns. Offline, the last saved JSON is restored; if nothing was saved the string
			// is empty, Gson returns null, and onPostExecute shows the no-weather layout.
			if (mode == 0) {
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					sevenDayResults = WeatherParser.getWeather7DayInfo(WeatherActivity.this, lat, lon, false);
					Gson gson = new Gson();
					String jsonString = gson.toJson(sevenDayResults);
					editor.putString("weather7DayOutlook", jsonString);
					editor.apply();
					return null;
				}
				Gson gson = new Gson();
				String json = prefs.getString("weather7DayOutlook", "");
				sevenDayResults = gson.fromJson(json, WeatherResults.class);					
				// The offline Toast is posted to the UI thread because doInBackground runs on a
				// worker thread.
				runOnUiThread( new Runnable() {public void run() {
					Toast.makeText(weatherActivity, "You are offline now, showing data based on last saved location.", Toast.LENGTH_LONG).show();
					}});

			} else if (mode == 1.0) {
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					hourlyResults = WeatherParser.getWeather7DayHourlyInfo(WeatherActivity.this, lat, lon);
					Gson gson = new Gson();
					String jsonString = gson.toJson(hourlyResults);
					editor.putString("weather7DayHourly", jsonString);
					editor.apply();
					return null;
				}
				Gson gson = new Gson();
				String json = prefs.getString("weather7DayHourly", "");
				hourlyResults = gson.fromJson(json, WeatherResults.class);
				runOnUiThread( new Runnable() {public void run() {
					Toast.makeText(weatherActivity, "You are offline now, showing data based on last saved location.", Toast.LENGTH_LONG).show();
					}});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the main thread; posting through the handler moves the
			// rendering to a later turn of the main message loop.
			handler.post(new Runnable() {

				@Override
				public void run() {
					LinearLayout layoutNoWeather = (LinearLayout) findViewById(R.id.LAYOUT_NO_WEATHER);
					LinearLayout layoutContent = (LinearLayout) findViewById(R.id.LAYOUT_CONTENTS);
					// The tab chosen is the one in viewMode when this runs, not the mode the task
					// was started with, so a tab switch during the fetch changes what is rendered.
					if (viewMode == 1) 
					{
						updateListViewWeatherHourly();						
				
						// The hourly tab counts as empty when there are no hourly entries; then
						// the no-weather layout replaces the content layout.
						if (hourlyResults == null || hourlyResults.getHourlyList() == null || hourlyResults.getHourlyList().size() == 0) 
						{
							layoutNoWeather.setVisibility(View.VISIBLE);
							layoutContent.setVisibility(View.GONE);
						} else 
						{
							layoutNoWeather.setVisibility(View.GONE);
							layoutContent.setVisibility(View.VISIBLE);
						
							// The location button takes the city name of the first hourly entry.
							locationButton.setText(""
								+ hourlyResults.getHourlyList().get(0).cityname);
						}
					
					} 
					else if (viewMode == 0) 
					{	
						if (sevenDayResults == null || sevenDayResults.getCurrentObservationInfo() == null) 
						{
							layoutNoWeather.setVisibility(View.VISIBLE);
							layoutContent.setVisibility(View.GONE);
						} else 
						{
							layoutNoWeather.setVisibility(View.GONE);
							layoutContent.setVisibility(View.VISIBLE);

							locationButton.setText(""
									+ sevenDayResults.getCurrentObservationInfo().cityname);
						}

						// Called even when the outlook data is missing; in that case
						// updateViewWeatherOverview returns at once and changes nothing.
						updateViewWeatherOverview();
					}
					// The dialog is dismissed only if it is still showing.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

				}

			});

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before doInBackground starts and stays up until
			// the posted rendering finishes.
			progressDialog = ProgressDialog.show(WeatherActivity.this, "",
					"Loading...");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			progressDialog.getProgress();
		}
	}

}
