/*
 * Shows an endless list of daily sun, moon and fishing-rating rows for one place, fetched ten days
 * at a time from the sunmoon web service. onCreate resolves the place from saved preferences or
 * the current location, starts the first SolunarFetchTask, and wires up scrolling, place picking
 * and ads. Each fetch builds a from/to window from the shared calendar, advances it ten days and
 * appends the parsed rows to SolunarDataAdapter, so the calendar field acts as the paging cursor.
 * isLoading and reloadPending keep fetches one at a time, and the last response is cached for
 * offline use.
 */
package com.mivavio.fishinmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class SolunarListActivity extends BaseActivity {
	
	private SolunarDataAdapter adapter;
	private ListView solunarListView;
	private Button todayButton;
	private Button locationButton;
	private ImageButton calendarButton;

	private Location location;
	private GregorianCalendar calendar = new GregorianCalendar();
	private boolean isLoading;
	private boolean reloadPending;
	private boolean isNorthern = true;
	private String locationName;
	private Double latitude;
	private Double longitude;
	private SharedPreferences tidalPrefs;

	/**
	 * Picks the place: a user-chosen one saved under is_tidal_key wins over the device's current
	 * location. Coordinates are stored as raw long bits because SharedPreferences has no double
	 * type, so doubleToLongBits on save and longBitsToDouble here round-trip the exact value. Must
	 * run after locationButton is found, since it sets the button's label.
	 */
	private void loadLocation() {
		tidalPrefs = getSharedPreferences("tidal_prefs", Context.MODE_PRIVATE);
		if (tidalPrefs.getBoolean("is_tidal_key", false)) {			
			latitude = Double.longBitsToDouble(tidalPrefs.getLong("tidal_latitude", 0));
			longitude = Double.longBitsToDouble(tidalPrefs.getLong("tidal_longitude", 0));
			locationName = tidalPrefs.getString("tidal_location", "");
		} else {
			latitude = CurrentLocation.getCurrentLat();
			longitude = CurrentLocation.getCurrentLon();
			locationName = CurrentLocation.getCurrentLocationName();
		}
		location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		if (locationName == null || locationName.equals("")) {
			locationName = getString(R.string.GLOBAL_LOCATION);
		}
		locationButton.setText(locationName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		solunarListView = (ListView) findViewById(R.id.LSV_SOLUNAR);
		todayButton = (Button) findViewById(R.id.IMB_TODAY);
		locationButton = (Button) findViewById(R.id.BTN_LOCATION);
		calendarButton = (ImageButton) findViewById(R.id.IMB_CALENDAR);
		
		// The loading row stays as the list's last row, and reaching it is what makes the scroll
		// listener request the next page.
		View view = getLayoutInflater().inflate(R.layout.solunar_list_item_loading, null);
		solunarListView.addFooterView(view);
		adapter = new SolunarDataAdapter();
		solunarListView.setAdapter(adapter);
		
		// Must come before the first fetch, because doInBackground reads location.
		loadLocation();
		
		new SolunarFetchTask().execute();

		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolunarListActivity.this,LogFishActivity.class);
				startActivity(intent);
				finish();
			}
		});

		solunarListView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(NetworkConnection.checkInternetConnection(getApplicationContext())){
					// Fires when the last row, the footer, is on screen; for example, rows 0 to 4
					// are visible out of 5 in all, so 0 + 5 == 5. isLoading stops repeated scroll
					// events from starting duplicate fetches, and offline no page is requested.
					if(firstVisibleItem + visibleItemCount == totalItemCount && !isLoading)
						new SolunarFetchTask().execute();
				}
			}
		});
		
		todayButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Row 0 is the first day of the first page, which starts at the time the list was
				// last started or rebuilt.
				solunarListView.setSelection(0);				
			}
		});
		
		calendarButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(SolunarListActivity.this,SolunarActivity.class);
				startActivity(intent);
				finish();				
			}
		});
		
		locationButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (NetworkConnection.checkInternetConnection(SolunarListActivity.this)) {
					WeatherLocationDialog dialog = new WeatherLocationDialog(SolunarListActivity.this, latitude, longitude);
					dialog.setOnSaveListener(new OnWeatherSaveLocationListener() {						
						@Override
						public void onWeatherLocationSave(WeatherLocationData... result) {
							if (result != null && result.length >= 0){
								// Saves the chosen place in the same form loadLocation reads it,
								// with is_tidal_key set so later visits use it instead of the
								// current location. commit writes synchronously.
								SharedPreferences.Editor tidalEditor = tidalPrefs.edit();
								tidalEditor.putLong("tidal_latitude", Double.doubleToLongBits(result[0].getLatitude()));
								tidalEditor.putLong("tidal_longitude", Double.doubleToLongBits(result[0].getLongitude()));
								tidalEditor.putString("tidal_location", result[0].getLocationName());
								tidalEditor.putInt("tidal_selectedPosition", result[0].getSelectedPosition());
								tidalEditor.putBoolean("is_tidal_key", true);
								tidalEditor.commit();
								
								latitude = result[0].getLatitude();
								longitude = result[0].getLongitude();
								locationName = result[0].getLocationName();
								
								// A place with no name is labelled with the fallback; the list
								// is reloaded for it all the same.
								if (locationName == null || locationName.equals("")) {
									locationName = getString(R.string.GLOBAL_LOCATION);
								}
								location.setLatitude(latitude);
								location.setLongitude(longitude);
								// The list is rebuilt from scratch, with rows cleared and the
								// paging calendar reset to now before the fetch for the new place
								// starts.
								adapter.clearItems();
								adapter.notifyDataSetChanged();
								calendar.setTime(new Date());
								new SolunarFetchTask().execute();
								locationButton.setText(locationName);
							}
						}
					});
					dialog.show();	
				} else {
					Toast.makeText(SolunarListActivity.this, "You are offline now, please try later.", Toast.LENGTH_SHORT).show();					
				}
			}
		});
		
		// A local ad stored for mobile_solunar_page is preferred, and its 320x50 image is
		// downloaded. Otherwise an AdMob banner loads only when AdMob is enabled and the unit id
		// is not blank. Offline, both ad views are hidden.
		AdView localAdView = (AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView admobAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);
		DatabaseHelper dbHelper = new DatabaseHelper(SolunarListActivity.this);
		dbHelper.openDatabase();
		Ad ad = dbHelper.getSingleAdWithType("mobile_solunar_page");
		dbHelper.close();
		if (NetworkConnection.checkInternetConnection(SolunarListActivity.this)) {
			if (ad != null) {
				localAdView.ad = ad;
				new DownloadImageTask(SolunarListActivity.this, localAdView, 320, 50).execute(ad.img_url);
			} else if (ConstantURL.ACTIVATE_ADMOB) {
				String adMobId = getResources().getString(R.string.banner_solunar_page_ad_unit_id);
				if (adMobId == null || adMobId.trim().equals("")) {
					admobAdView.setVisibility(View.GONE);
				} else {
					AdRequest adRequest = new AdRequest.Builder().build();
					admobAdView.loadAd(adRequest);
					admobAdView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			localAdView.setVisibility(View.GONE);
			admobAdView.setVisibility(View.GONE);
		}
		
		new AppUsagePingingSystem(this).execute("");
	}
	
	@Override
	public int getLayoutXML() {
		return R.layout.solunar_list;
	}

	@Override
	public int getMenuId() {
		return 1;
	}
	
	/**
	 * Fetches one page of ten days. The fields belong to each task, so the baseUrl += in
	 * doInBackground adds the coordinates once per instance, and every page needs a new task,
	 * since an AsyncTask can execute only once.
	 */
	private class SolunarFetchTask extends AsyncTask<Void, Void, String> { 		
		private String baseUrl = ConstantURL.BASE + "sunmoon/";	
		private String[] paramNames = new String[] {"client_id","client_secret","from","to","limit"};
		private String[] paramValues = new String[5];
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only one fetch runs at a time. A task started while another is loading is cancelled
			// and repeated once that one finishes, and onPostExecute clears the flag.
			if (isLoading) {
				// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so
				// this task adds no rows.
				cancel(true);
				reloadPending = true;
			} else
				isLoading = true;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// isNorthern is shared with the adapter, which uses it to choose between moon_nh_ and
			// moon_sh_ images. Latitude 0 counts as northern.
			isNorthern = location.getLatitude() >= 0; //set hemisphere of the location based on latitude
			baseUrl += location.getLatitude() + "," +  location.getLongitude() + "?";
			paramValues[0] = "YOUR_CLIENT_ID";
			paramValues[1] = "YOUR_CLIENT_SECRET";			
			String response = null;
			
			// The window is formatted in the place's own time zone so the dates match local days
			// there. With the calendar at day D 09:30, from is D 09:30 and to is D+10 09:30. The
			// add leaves the calendar at D+10, where the next page starts.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			FindLocationTimeZone findLocationTimeZone = new FindLocationTimeZone(SolunarListActivity.this, location.getLatitude(), location.getLongitude());
			calendar.setTimeZone(findLocationTimeZone.timezone);
			formatter.setTimeZone(findLocationTimeZone.timezone);
			paramValues[2] = formatter.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, 10);
			paramValues[3] = formatter.format(calendar.getTime());
			paramValues[4] = String.valueOf(10);
			
			// Offline, response stays null and onPostExecute falls back to the cached copy.
			if(NetworkConnection.checkInternetConnection(getApplicationContext())){
			 NetworkConnection networkConnection = new NetworkConnection(SolunarListActivity.this);
			 response = networkConnection.webServiceCallURL(baseUrl, paramNames, paramValues, true);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The place changed while this fetch ran, so its rows are dropped and the new place
			// is fetched from today.
			if (reloadPending) {
				reloadPending = false;
				isLoading = false;
				calendar.setTime(new Date());
				new SolunarFetchTask().execute();
				return;
			}
			// The cache lives in this activity's own preferences, and each non-null response
			// replaces it, so offline the last page fetched is what gets shown again.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			
			SolunarParser solunarParser = new SolunarParser(SolunarListActivity.this);
			ArrayList<SolunarData> solunarData = new ArrayList<SolunarData>();
			try {
				if(response != null){
					SharedPreferences.Editor solunarDayList = settings.edit();
					solunarDayList.putString("solunarDayList", response);
					solunarDayList.apply();
					solunarData = solunarParser.solunarParser(response);
				}else{
					solunarData = solunarParser.solunarParser(settings.getString("solunarDayList", null));
					Toast offlineToast;
					if(!solunarData.isEmpty()) {
						offlineToast = Toast.makeText(SolunarListActivity.this, "You are offline now, showing data from last saved location", Toast.LENGTH_LONG);
					} else {
						offlineToast = Toast.makeText(SolunarListActivity.this, "You are offline, please try later", Toast.LENGTH_SHORT);
					}
					offlineToast.show();
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// isLoading is cleared even when nothing was added, so the next scroll to the bottom
			// may try again.
			isLoading = false;
			if (!solunarData.isEmpty()) {
				adapter.addItems(solunarData);
				adapter.notifyDataSetChanged();
			}else{
				cancel(true);
			}
		}
		
	}
	
	/**
	 * count mirrors items.size() and is what getCount reports, so items must change only through
	 * addItems and clearItems, each followed by notifyDataSetChanged. ListView wraps this adapter
	 * to add the footer, so positions here cover data rows only.
	 */
	private class SolunarDataAdapter extends BaseAdapter {
		private ArrayList<SolunarData> items = new ArrayList<SolunarData>();
		private int count = 0;
	
		public void addItems(ArrayList<SolunarData> data) {
			items.addAll(data);
			count = items.size();
		}
		
		@Override
		public SolunarData getItem(int position) {
			return items.get(position);
		}
		
		public void clearItems() {
			items.clear();
			count = items.size();
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final View view;
			
			// A recycled row reuses the ViewHolder stored as its tag, which skips the findViewById
			// lookups.
			if (convertView == null) {				
				holder = new ViewHolder();				
				view = getLayoutInflater().inflate(R.layout.solunar_list_item, parent, false);
				holder.timesButton = (ImageButton) view.findViewById(R.id.IMB_TIMES);
				holder.moonImage = (ImageView) view.findViewById(R.id.IMV_MOON);
				holder.ratingImage = (ImageView) view.findViewById(R.id.IMV_RATING);
				holder.dateText = (TextView) view.findViewById(R.id.TXV_DATE);
				holder.moonriseText = (TextView) view.findViewById(R.id.TXV_MOONRISE);
				holder.moonsetText = (TextView) view.findViewById(R.id.TXV_MOONSET);
				holder.phaseText = (TextView) view.findViewById(R.id.TXV_PHASE_DESC);
				holder.sunriseText = (TextView) view.findViewById(R.id.TXV_SUNRISE);
				holder.sunsetText = (TextView) view.findViewById(R.id.TXV_SUNSET);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			final SolunarData data = getItem(position);
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			holder.dateText.setText(formatter.format(data.getDateTimeISO()));
			
			// The rating and moon images are looked up by name: fish rate 3 gives solunar_star_3,
			// and moon age 14 south of the equator gives moon_sh_14. getIdentifier returns 0 when
			// no drawable has that name.
			String star = "solunar_star_" + data.getFishRate();
			holder.ratingImage.setImageResource(getResources().getIdentifier(star, "drawable", getPackageName()));
			
			if (isNorthern) {
				holder.moonImage.setBackgroundResource(getResources().getIdentifier("moon_nh_" + data.getMoonAge(), "drawable", getPackageName()));
			} else {
				holder.moonImage.setBackgroundResource(getResources().getIdentifier("moon_sh_" + data.getMoonAge(), "drawable", getPackageName()));
			}
			
			holder.phaseText.setText(data.getMoonPhase());
			
			holder.moonriseText.setText(data.getMoonRise());
			holder.moonsetText.setText(data.getMoonSet());
			holder.sunriseText.setText(data.getSunRise());
			holder.sunsetText.setText(data.getSunSet());
			
			// The listener is replaced on every bind so that a recycled row opens the day it now
			// shows. The day is passed as epoch milliseconds together with its rate.
			holder.timesButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
						long timestamp = data.getDateTimeISO().getTime();
						Intent intent = new Intent(SolunarListActivity.this,SolunarTimesActivity.class);					
						intent.putExtra("rate", data.getFishRate());
						intent.putExtra("timestamp", timestamp);
						startActivity(intent);
					} else {
						Toast.makeText(SolunarListActivity.this, "You are offline now, please try later.", Toast.LENGTH_SHORT).show();
					}
				}
			});
				
			return view;
		}
		
		/**
		 * Holds a row's child views so getView looks them up once per inflated row.
		 */
		private class ViewHolder {
			ImageButton timesButton;
			ImageView moonImage;
			ImageView ratingImage;
			TextView dateText;
			TextView moonriseText;
			TextView moonsetText;
			TextView phaseText;
			TextView sunriseText;
			TextView sunsetText;
		}
		
	}

}
