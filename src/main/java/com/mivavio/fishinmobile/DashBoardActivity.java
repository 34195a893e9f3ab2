/*
 * Shows a live dashboard with GPS speed, either a compass or a current-weather panel, today's
 * sunrise and sunset, and a button that stores the current position as a strike marker. onCreate
 * wires the views and listeners. onResume and onPause start and stop GPS updates and sensor
 * listening, and each location callback reruns updateSpeed. Accelerometer and magnetometer
 * readings are smoothed by lowPass and turned into a declination-corrected azimuth for
 * DashBoardCompassCustomDrawableView. Without a compass and with a network, WeatherLoadTask
 * fetches weather off the UI thread and fills the views, then starts SunriseSunsetTask, which uses
 * the time zone the weather set.
 */
package com.mivavio.fishinmobile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.WeatherHelper;
import com.mivavio.fishinmobile.utils.WeatherParser;
import com.mivavio.fishinmobile.utils.WeatherResult;
import com.mivavio.fishinmobile.utils.WeatherResults;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends BaseActivity implements LocationListener,
        SensorEventListener{

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private DashBoardCompassCustomDrawableView compassView;
	/**
	 * Smoothed accelerometer and magnetometer readings; each is null until the first event of its
	 * type, after which lowPass updates the same array in place.
	 */
	float[] gravityValues;
	float[] geomagneticValues;
	
	// GPS
	private LocationManager locationManager;
	/**
	 * Latest GPS fix; while it is null, strike logging is refused and the speed stays hidden.
	 */
	private Location currentLocation;
	private TextView speedText;
	private ProgressBar progressBar;
	private Button logButton;
	private RelativeLayout gpsStatusLayout;
	
	// Weather
	double currentLat = 0, currentLon = 0;
	private ImageView weatherIcon, windIcon;
	private TextView temperatureText;
	private TextView weatherDescText;
	private TextView windText;

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase writableDatabase;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	private TextView sunriseText, sunsetText;

	// Settings
	private String temperatureUnit, speedUnit;
	private SharedPreferences preferences;
	private OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * Written by WeatherLoadTask on a worker thread and read on the UI thread by
	 * updateWeatherViews and the preference listener; null, or no current observation, means there
	 * is nothing to draw.
	 */
	private WeatherResults weatherResults = new WeatherResults();
	/**
	 * Zone of the weather location, defaulting to the device zone; SunriseSunsetTask turns it into
	 * an hour offset.
	 */
	String timeZoneId;
	/**
	 * True when both sensors exist or in debug mode; the compass then takes the weather panel's
	 * place and weather is not loaded.
	 */
	boolean hasCompass = false;
	
	private TextView weatherTitleText = null;
	private LinearLayout compassLayout = null, weatherLayout = null;

	@Override
	public int getMenuId() {
		return 1;
	}

	/**
	 * Speed in metres per second from the fix, or 0 with no fix.
	 */
	public float getSatelliteSpeedData() {
		if (currentLocation != null)
			return currentLocation.getSpeed();
		return 0;
	}

	/**
	 * Reads the newest GPS fix instead of using the location given to the callback; any exception,
	 * such as missing permission, is ignored and the previous fix is kept.
	 */
	private void updateSpeed() {

		try {
			List<String> providers = locationManager.getAllProviders();
			if (providers.contains(LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				currentLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {

		}

		// The GPS-waiting layout and spinner are hidden once a fix exists and are never shown
		// again here.
		if (currentLocation != null) {
			gpsStatusLayout.setVisibility(View.GONE);
			speedText.setVisibility(View.VISIBLE);

			// Example: 10 m/s shows "22.37" when speedUnit is "401" (×2.23693629) and "36.00"
			// otherwise (×3.6).
			if (speedUnit.equals("401")) {
				speedText.setText("" + String.format("%.2f", getSatelliteSpeedData() * 2.23693629));
			} else {
				speedText.setText("" + String.format("%.2f", getSatelliteSpeedData() * 3.6));
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on WeatherLoadTask's worker thread and replaces weatherResults wholesale, possibly with
	 * null.
	 */
	private void loadWeather(final Double lat, final Double lon) {
		weatherResults = WeatherParser.getWeather7DayInfo(this, lat, lon, true);
	}

	/**
	 * Must run on the UI thread; it also sets timeZoneId, which SunriseSunsetTask reads, so
	 * weather is drawn before sunrise is fetched.
	 */
	private void updateWeatherViews() {
		if ((weatherResults == null)
				|| (weatherResults.getCurrentObservationInfo() == null))
			return;

		WeatherResult weather = weatherResults.getCurrentObservationInfo();

		if (temperatureUnit.equals("301")) {
			temperatureText.setText(WeatherHelper.getTemperatureString(
					getBaseContext(), weather.temp_f)
					+ "°F");
		} else {
			temperatureText.setText(WeatherHelper.getTemperatureString(
					getBaseContext(), weather.temp_c)
					+ "°C");
		}

		String windDir = weather.windDir;
		// Wind follows the speed unit: mph for "401", kph otherwise, followed by the raw wind
		// direction.
		String windSpeed = speedUnit.equals("401") ? ""
				+ weather.windSpeed_mph + " mph from " + windDir : ""
				+ weather.windSpeed_kph + " kph from " + windDir;
		windText.setText(windSpeed);
		String weatherDesc = weather.weather;
		weatherDescText.setText(weatherDesc);

		Resources res = getResources();
		String iconName = weather.icon;
		// The icon file name loses its extension to match a drawable, e.g. "rain.gif" becomes
		// "rain"; a name with no dot makes substring throw. Names with no matching drawable fall
		// back to the sunny image.
		iconName = iconName.substring(0, iconName.indexOf("."));
		int id = res.getIdentifier(iconName, "drawable", getPackageName());
		if (id == 0) {
			weatherIcon.setImageResource(R.drawable.sunny);
		} else {
			weatherIcon.setImageResource(id);
		}
		windIcon.setImageResource(WeatherHelper.getWindDirImageId(windDir));

		timeZoneId = weather.timezone;
		if (timeZoneId == null)
			timeZoneId = TimeZone.getDefault().getID();
	}

	@Override
	public int getLayoutXML() {
		return R.layout.dashboard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sensors are looked up before the layout is set because hasCompass decides which panel is
		// shown.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		if((accelerometer != null && magnetometer != null) || (ConstantURL.DEBUG_MODE)){
			hasCompass = true;
		}
		
		weatherTitleText = (TextView) findViewById(R.id.DB_WEATHER_TITLE);
		compassLayout = (LinearLayout) findViewById(R.id.DB_COMPASS_MAIN);
		weatherLayout = (LinearLayout) findViewById(R.id.DB_WEATHER_MAIN);
		
		if(hasCompass){
			weatherTitleText.setText("Compass");
			weatherLayout.setVisibility(View.GONE);
			compassLayout.setVisibility(View.VISIBLE);
			compassView = new DashBoardCompassCustomDrawableView(this);
			compassView.setBackgroundColor(Color.BLACK);
			compassView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			compassView.setPadding(10,20,10,20);
			Resources r = this.getResources();
			//calculate correct height for compass image view in dashboard screen
			//-250 dp is the necessary height for compass static labels view
			DisplayMetrics dm = r.getDisplayMetrics();
			float dps = dm.heightPixels / dm.density;
			// Example: an 800 px tall screen at density 2 is 400 dp; minus 250 leaves 150 dp, so
			// the view gets 300 px.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((dps - 250) * dm.density));
			compassView.setLayoutParams(layoutParams);
			compassLayout.addView(compassView);
			compassLayout.setBackgroundColor(Color.BLACK);
			compassLayout.setGravity(Gravity.CENTER);
		}
		
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults are "301" (Fahrenheit in updateWeatherViews) and "401" (mph); the preference
		// listener re-reads both.
		temperatureUnit = preferences.getString(
				getString(R.string.temperature_unit_key),
				"301");
		speedUnit = preferences.getString(getString(R.string.speed_unit_key),
				"401");

		// Position is read once here; weather, sunrise and compass declination all use this
		// snapshot, not later GPS fixes.
		currentLat = CurrentLocation.getCurrentLat();
		currentLon = CurrentLocation.getCurrentLon();
		timeZoneId = TimeZone.getDefault().getID();

		speedText = (TextView) findViewById(R.id.TXV_SPEED);
		progressBar = (ProgressBar) findViewById(R.id.PGB_STATUS);

		weatherIcon = (ImageView) findViewById(R.id.IMV_WEATHER_STATE);
		windIcon = (ImageView) findViewById(R.id.IMV_WEATHER_WIND);

		temperatureText = (TextView) findViewById(R.id.TXV_WEATHER_TEMP);
		weatherDescText = (TextView) findViewById(R.id.TXV_WEATHER_DESC);
		windText = (TextView) findViewById(R.id.TXV_WEATHER_WIND);
		logButton = (Button) findViewById(R.id.BTN_LOG_WP);
		sunriseText = (TextView) findViewById(R.id.TXV_SUNRISE);
		sunsetText = (TextView) findViewById(R.id.TXV_SUNSET);

		// Weather is fetched only without a compass and with a network; otherwise the title view
		// and weather panel are hidden.
		if (NetworkConnection.checkInternetConnection(getApplicationContext()) && !hasCompass) {
			new WeatherLoadTask().execute(currentLat, currentLon);
		} else {
			this.findViewById(R.id.DB_WEATHER_TITLE).setVisibility(View.GONE);
			this.findViewById(R.id.DB_WEATHER_MAIN).setVisibility(View.GONE);
		}

		// Opens LogFishActivity and finishes this screen, so going back does not return here.
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent logFishIntent = new Intent(DashBoardActivity.this,
						LogFishActivity.class);
				startActivity(logFishIntent);
				finish();
			}
		});

		databaseHelper = new DatabaseHelper(DashBoardActivity.this);
		logButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendEvent("Dashboard", "Strike Marker");

				// A marker needs a fix; without one only a toast appears.
				if (currentLocation == null) {
					Toast.makeText(DashBoardActivity.this, R.string.DASHBOARD_MESSAGE_NO_FIX, Toast.LENGTH_SHORT).show();
					return;
				}

				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(
						"MM/dd/yyyy h:mm aa");
				String formattedDate = df.format(c.getTime());

				// The database is opened and closed on each tap; the row holds latitude, longitude
				// and local time in the "MM/dd/yyyy h:mm aa" pattern.
				writableDatabase = databaseHelper.getWritableDatabase();
				String insertMarkerQuery = "INSERT INTO StrickMarkertbl"
						+ " (Markerlat,Markerlon,MarkerDate)"
						+ "VALUES ('" + currentLocation.getLatitude() + "','" + currentLocation.getLongitude() 
						+ "','" + formattedDate 
						+ "');";
				writableDatabase.execSQL(insertMarkerQuery);
				writableDatabase.close();
				databaseHelper.close();

				// The confirmation is a toast with a custom layout, which needs setView rather
				// than makeText.
				LayoutInflater inflater = getLayoutInflater();
				View v1 = inflater.inflate(R.layout.strike_marked, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(v1);
				toast.show();
			}
		});

		gpsStatusLayout = (RelativeLayout) findViewById(R.id.REL_GPS_STATUS);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		// Location listening starts only after permission is granted; a refusal only shows a
		// toast.
		requestPermission(permissions, new PermissionRequestCallback() {

			@Override
			public void permissionRequestCompleted(boolean granted) {
				if (!granted) {
					Toast.makeText(
							DashBoardActivity.this,
							"FishingMobile doesn’t have permission" +
							" to access your location.", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						List<String> providers = locationManager.getAllProviders();
						if (providers.contains(LocationManager.GPS_PROVIDER)
								&& locationManager
										.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

							// Zero time and distance ask for every fix; the last known fix is
							// taken at once so a marker can be logged before the first callback.
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, 0, 0,
									DashBoardActivity.this);

							currentLocation = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);

						} else {
							// With GPS absent or off, the user is sent to location settings;
							// onResume then registers updates if they return with it on.
							try {
								Toast.makeText(
										DashBoardActivity.this,
										getString(R.string.DASHBOARD_MESSAGE_ACTIVATE_GPS),
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							} catch (Exception e3) {
								e3.printStackTrace();
							}
						}
					} catch (Exception e) {

					}
				}
			}
		});

		preferenceListener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences preferences,
					String key) {
				// While no weather is loaded, only a speed unit change (used by updateSpeed) is
				// taken here.
				if (((weatherResults == null) || (weatherResults.getCurrentObservationInfo() == null))
						&& !key.equals(getString(R.string.speed_unit_key)))
					return;

				// Any unit key re-reads both units, since speedUnit also formats wind.
				// updateWeatherViews returns early when no weather is loaded, and a new speed unit
				// reaches the speed text at the next location callback.
				if (key.equals(getString(R.string.measurement_unit_key)) ||
						key.equals(getString(R.string.temperature_unit_key)) || 
						key.equals(getString(R.string.speed_unit_key))) {
					temperatureUnit = preferences.getString(
							getString(R.string.temperature_unit_key),
							"301");
					speedUnit = preferences.getString(
							getString(R.string.speed_unit_key), 
							"401");

					updateWeatherViews();
				}
			}
		};
		
		// The listener is kept in a field because SharedPreferences holds registered listeners
		// only weakly.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		new AppUsagePingingSystem(this).execute("");
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-registers GPS on return, e.g. from the settings screen; exceptions such as missing
		// permission are ignored.
		try {
			List<String> providers = locationManager.getAllProviders();
			if (providers.contains(LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		} catch (Exception e) {

		}
		
		// Sensors are listened to only while the screen is in the foreground; onPause unregisters
		// both.
		sensorManager.registerListener(this, accelerometer,SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magnetometer,SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
		sensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Repeats the onPause cleanup, guarded against managers that were never set.
		if (locationManager != null)
			locationManager.removeUpdates(this);
		
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The passed location is unused; updateSpeed re-reads the last known GPS fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		updateSpeed();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Updates stay requested: a disabled provider sends none, and onProviderEnabled arrives
		// only while they are.
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Re-requests updates when GPS comes back on, under the same checks as onResume.
		try {
			List<String> providers = locationManager.getAllProviders();
			if (providers.contains(LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// A status change also refreshes the speed from the last known fix.
		updateSpeed();
	}

	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each reading is cloned before filtering because the system may reuse the event's value
		// array.
		int sensorType = event.sensor.getType();
		switch(sensorType){
		
        case Sensor.TYPE_MAGNETIC_FIELD:
        	geomagneticValues = lowPass(event.values.clone(),geomagneticValues);
                break;
        case Sensor.TYPE_ACCELEROMETER:
        	gravityValues = lowPass(event.values.clone(),gravityValues);
                break;
        default:
                return;
		}

		// The heading is recomputed only on magnetometer events and only once both readings exist.
		if (gravityValues != null && geomagneticValues != null
				&& event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, gravityValues,
					geomagneticValues);
			// Declination uses the onCreate position and the current time. Example: 10° becomes
			// 10/57.3 ≈ 0.1745 rad added to the azimuth, and a negative declination lowers it by
			// the same rule.
			float altitude =
					(float)CurrentLocation.getCurrentAltitude();
			GeomagneticField geomagneticField = new GeomagneticField(
					(float)currentLat, (float)currentLon, altitude, System.currentTimeMillis());

			float declination = geomagneticField.getDeclination();
			if (success) {
				float orientation[] = new float[3];
				// orientation[0] is the azimuth in radians from magnetic north, so adding the
				// declination refers it to true north.
				SensorManager.getOrientation(R, orientation);
				Float correctedAzimuthInRadians = Float.valueOf(orientation[0]);
				float degreesPerRadian = 57.3F;
				float declinationInRadians = declination / degreesPerRadian;
				if (declination < 0) {
					correctedAzimuthInRadians += declinationInRadians;
				} else {
					correctedAzimuthInRadians += declinationInRadians;
				}
				compassView.azimut = correctedAzimuthInRadians;
			}
			// The view is redrawn even when the rotation matrix fails, keeping the previous
			// azimuth.
			compassView.invalidate();
		}
	}

	// Simple low-pass filter smoothing sensor readings into output
	protected float[] lowPass( float[] input, float[] output ) {
        // Each call moves output 15% of the way toward input: output 10 and input 20 give 11.5.
        // The first call returns input itself, which becomes the stored array.
        float alpha=  0.15f;
        if ( output == null ) return input;
        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }	
	
	/**
	 * Shows a loading dialog, loads weather on a worker thread, then draws it and starts the
	 * sunrise/sunset fetch; its result is always null.
	 */
	private class WeatherLoadTask extends AsyncTask<Double, Void, Double> {

		private ProgressDialog progressDialog;

		@Override
		protected Double doInBackground(Double... params) {
			double lat = params[0];
			double lon = params[1];
			loadWeather(lat,lon);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			super.onPostExecute(result);

			// The dialog from onPreExecute is closed before the weather is drawn.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			updateWeatherViews();
			
			if (NetworkConnection
					.checkInternetConnection(getApplicationContext())) {
				new SunriseSunsetTask().execute(currentLat,currentLon);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			double progress = progressDialog.getProgress();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(DashBoardActivity.this, "","Loading...");  
		}
	}

	/**
	 * Fetches today's sunrise and sunset for a position and sets the two labels from the worker
	 * thread through runOnUiThread.
	 */
	private class SunriseSunsetTask extends AsyncTask<Double, Integer, Double> {
		private ProgressDialog progressDialog;

		@Override
		protected Double doInBackground(Double... params) {
			String result = "";
			HttpResponse response;
			
			double lat = params[0];
			double lon = params[1];
			
			// A position of 0,0 counts as no position, so nothing is fetched.
			if (lat == 0 && lon == 0) {
				return null;
			}

			HttpClient httpClient = new DefaultHttpClient();
			try {
				Calendar c = Calendar.getInstance();
				// Builds the date from the calendar, then parses and reformats it with dateFormat
				// so that day and month get leading zeros; a parse failure leaves the date empty.
				String date = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) +
						"-" + c.get(Calendar.YEAR);
				String formattedDate = "";
				try {
					Date dateF = dateFormat.parse(date);
					formattedDate = dateFormat.format(dateF);
				} catch (ParseException pe) {

				}
				
				Date currentDate = new Date();
				// Example: offset "-0530" gives hour "-05" and minutes 30/60 = 0.5, negated, so
				// -5.5; "+0530" drops the plus sign and gives 5.5.
				DateFormat df = new SimpleDateFormat("Z");
				df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				String timeZoneGMT = df.format(currentDate);
				String timeZoneHour = timeZoneGMT.substring(0, 3);
				
				if(timeZoneHour.substring(0, 1).equals("+")) {
					timeZoneHour = timeZoneHour.substring(1);
				}
				
				String timeZoneMinute = timeZoneGMT.substring(3, 5);
				float timeZoneMinutes = Integer.parseInt(timeZoneMinute)/60f;
				// minutes carry the sign of the offset
				if (timeZoneGMT.startsWith("-")) {
					timeZoneMinutes = -timeZoneMinutes;
				}
				float timeZone = Integer.parseInt(timeZoneHour) + timeZoneMinutes;

				// The offset is sent as decimal hours, e.g. "-5.5", URL-encoded.
				String url = ConstantURL.GET_SUNSET_SUNRISE_URL;
				try {
					url += "date=" + URLEncoder.encode(formattedDate, "UTF-8") + 
						"&days=0&lat=" + lat + 
						"&lng=" + lon + 
						"&timezone=" + URLEncoder.encode(Float.toString(timeZone), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpGet httpGet = new HttpGet(url);
				try {
					// On an I/O failure a toast is posted and result stays empty.
					response = httpClient.execute(httpGet);
					result = IOUtils.toString(response.getEntity().getContent(),
							StandardCharsets.UTF_8);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(DashBoardActivity.this,
								"Internet connection error! Please try again.",Toast.LENGTH_LONG)
									.show();
						}
					});
					e.printStackTrace();
				}

				// An empty or non-array body throws JSONException, which is caught below and
				// leaves the labels unchanged; each array entry overwrites the labels, so the last
				// entry wins.
				JSONArray jsonArr = new JSONArray(result);
				for (int i = 0; i < jsonArr.length(); i++) {

					JSONObject jsonObj = jsonArr.getJSONObject(i);

					final String sunrise = jsonObj.getString("sunrise");
					final String sunset = jsonObj.getString("sunset");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							sunriseText.setText(sunrise + " AM");
							sunsetText.setText(sunset + " PM");
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Once the try block is entered, the client's connections are shut down on every
				// path.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			super.onPostExecute(result);

			// Only closes the dialog from onPreExecute; the result value is unused.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			int a = progressDialog.getProgress();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(DashBoardActivity.this, "","Loading...");
		}
	}
}
