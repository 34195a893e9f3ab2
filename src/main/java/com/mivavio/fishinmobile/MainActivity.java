/*
 * Drives the home screen: it shows the current weather, a running count of the user's fish logs,
 * navigation buttons, a toolbox dialog with a flashlight, and banner ads, and it handles syncing
 * and logout from the options menu. onCreate reads the login and location preferences, starts a
 * GetWeatherInfoTask, and registers a connectivity receiver and two preference listeners;
 * onDestroy unregisters the receiver. The network receiver, onResume and the sync tasks all start
 * a LogCountTask, which sums the local SQLite count and the server count into the counter view.
 * The sync menu item runs UploadLogsTask, which always chains into UpdateTablesTask. Weather
 * results are shared through the static weather7DayOutlook and drawn by updateWeatherViews.
 */
package com.mivavio.fishinmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.AboutDialog;
import com.mivavio.fishinmobile.dialogs.CustomAlertDialog;
import com.mivavio.fishinmobile.utils.AbstractUpdateTables;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.FishLogToServerDatabase;
import com.mivavio.fishinmobile.utils.FlashLight;
import com.mivavio.fishinmobile.utils.LocationUpdateHandler;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.PreferencesHelper;
import com.mivavio.fishinmobile.utils.WeatherHelper;
import com.mivavio.fishinmobile.utils.WeatherParser;
import com.mivavio.fishinmobile.utils.WeatherResult;
import com.mivavio.fishinmobile.utils.WeatherResults;
import com.mivavio.fishinmobile.utils.twitter.TwitterAPI;
import com.mivavio.fishinmobile.utils.twitter.TwitterAsyncTask;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.galnomex.composr.forum.DiscussionForumManager;
import com.galnomex.composr.forum.Server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen Activity
 * 
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Tells UploadLogsTask what to do after uploading: LOGOUT_YES asks whether to log out,
	 * LOGOUT_NO shows a completion toast, and SYNC_FAIL is set by the task itself when any upload
	 * fails.
	 */
	public enum LogoutStatus {LOGOUT_YES, LOGOUT_NO, SYNC_FAIL}
	
    // Set to 1 once the Twitter task has been started; onResume only starts it while 0
    public static int twitterRequestStatus = 0;
    
    private ImageButton rightButton, leftButton, menuButton;
    private Button fishLogButton, dashboardButton, locationButton, 
	    		   weatherButton, logFishButton, 
	    		   toolboxButton, solunarButton, tidalChartButton;
    
    // Weather Views
    private RelativeLayout weatherDataLayout;
    private ImageView weatherStateIcon;
    private TextView temperatureView;
    private TextView locationView;
    private TextView lastUpdatedView;
    private TextView descriptionView;
    private TextView windView;
    private ImageView windIcon;
    private TextView pressureView;
    private TextView visibilityView;
    private TextView precipitationView;
    private TextView offlineLabel;
    private TextView precipitationLabel;
    private TextView visibilityLabel;
    private ImageButton weatherUpdateButton;
    private String formattedTime;
    private ProgressDialog loadingDialog;
    /**
     * Set while one GetWeatherInfoTask shows the loading dialog, so overlapping weather requests
     * cancel themselves instead of stacking dialogs.
     */
    boolean loadingInProgress = false;
    /**
     * Drawable id looked up from the weather icon name in updateWeatherViews; 0 means no match,
     * and the sunny icon is used instead.
     */
    public int resId;
    
    private ImageView magazineAdView;
    
    /**
     * Static, so the last fetched forecast outlives this activity instance; each
     * GetWeatherInfoTask replaces it wholesale in the background.
     */
    public static WeatherResults weather7DayOutlook = new WeatherResults();
	
    private boolean internetConnected = false;
    private ImageView connectionIcon;
    private FishLogToServerDatabase fishLogServerDb;
    private SQLiteDatabase database;
    private Cursor countCursor;
    private LogCountTask logCountTask;
    /**
     * Kept between LogCountTask runs and only overwritten when an access token exists, so a run
     * without a token still adds the last server value to the local count.
     */
    private int serverLogCount = 0;
    private String userId;
    /**
     * Logs chosen for upload by the sync menu item; it is replaced rather than appended to,
     * depending on which sync choice the user makes.
     */
    private ArrayList<FishLogData> pendingLogs = new ArrayList<FishLogData>();
    private TextView fishCounterView;
    /**
     * Total shown by the last finished LogCountTask, as a string; it may be "?" when the task
     * found no connection.
     */
    public static String totalLogs;
    private FlashLight flashLight;
    /**
     * Surface the flashlight previews into; the surface callback sets it to null when the surface
     * is destroyed.
     */
    private SurfaceHolder previewHolder;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    
    private LocationUpdateHandler locationHandler;
    
	private View weatherWidgetLayout;
	private SharedPreferences loginPrefs;
	
	private SharedPreferences defaultPrefs;
	/**
	 * Held in a field because the listener must stay reachable for as long as it is registered on
	 * the preferences.
	 */
	private OnSharedPreferenceChangeListener weatherUnitListener;
	 
	private String measurementUnit;
	private String speedUnit;
	private String temperatureUnit;
	/**
	 * Also held as a field for the same reason; it keeps the username view in step with
	 * "name_key".
	 */
	private OnSharedPreferenceChangeListener userNameListener;
	
	/**
	 * The activity's own click handler is a no-op; every home button is wired to navClickListener
	 * in initViews.
	 */
	@Override
	public void onClick(View view) {
    }
	
	/**
	 * onCreate method which is called whenever the activity first gets instantiated
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the views must exist before the weather task or the network
        // receiver can touch them, and the unit strings are read after the first weather task
        // starts but before its result reaches updateWeatherViews.
        super.onCreate(savedInstanceState);
        
        fishCounterView = (TextView) findViewById(R.id.TXV_FISHCOUNTER);
        // Login preferences
        loginPrefs = getSharedPreferences("login_prefs" , 0);
        userId = loginPrefs.getString("userId_key", "");
        
        // Screen dimensions
        Resources resources = getResources();
        displayMetrics = resources.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        
        // Seeds the flag the network receiver uses to tell a real offline-to-online transition
        // from a repeated broadcast.
        internetConnected = NetworkConnection.checkInternetConnection(getApplicationContext());
        
        // Setting the status to 1 here keeps onResume, which runs right after onCreate, from
        // starting a second tweet request.
        if (NetworkConnection.checkInternetConnection(MainActivity.this)) {
        	twitterRequestStatus = 1;
			new TwitterAsyncTask().execute("FishingMobile", null, this);
        }
        
        fishLogServerDb = new FishLogToServerDatabase(this, screenWidth, screenHeight);

        // An empty stored user id means guest mode: the user is only told about it. Otherwise
        // records created as guest are reassigned to the logged-in user.
        if (userId.equals("")) {
        	// Create an alert to inform the user that Guest is in use
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("FishingMobile");
			builder.setMessage("Guest mode lets you to access the app without a login. To use fish logging and have your data back-up online you should register.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
        }
        else
        	new DatabaseHelper(MainActivity.this).reassignGuestOwnerships(userId);
        
		// initViews assigns every view field that the weather task, receiver and listeners use
		// later, so it must run before any of them can fire.
		initViews();
		
        initFlashLight();
        
        // Initialize location updater
        locationHandler = new LocationUpdateHandler(this, null);
        
        // Update weather and location info
        GetWeatherInfoTask getWeatherInfo = new GetWeatherInfoTask();
        
        // When a custom location is flagged, the weather is fetched right away for its saved
        // coordinates. Otherwise the task is handed to the location handler instead of being
        // executed here.
        SharedPreferences prefs = getSharedPreferences("tidal_prefs", 0);
        if (prefs.getBoolean("is_tidal_key", false)) {
        	
        	// Coordinates are stored as the raw bit pattern of a double in a long preference, so
        	// any code writing them must store them the same way.
        	double lat = Double.longBitsToDouble(prefs.getLong("tidal_latitude", 0));
        	double lng = Double.longBitsToDouble(prefs.getLong("tidal_longitude", 0));
        	getWeatherInfo.execute(lat, lng);
        } else {
        	locationHandler.setWeatherInfoTask(getWeatherInfo);
        }
        // Location is requested in both cases, so the current-location data stays current even
        // when a custom location drives the weather.
        locationHandler.requestForLocation();
        
    	IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy; it also fires once on registration with the
		// current state, which starts the first log count.
		registerReceiver(networkReceiver, intentFilter); 
		
		// In debug builds with the reset switch on, this clears the custom-location flag for later
		// reads; the weather task above has already chosen its coordinates.
		if (ConstantURL.DEBUG_MODE && ConstantURL.LOCATION_RESET) {
			SharedPreferences locPrefs = getSharedPreferences("tidal_prefs", 0);
	        Editor editor = locPrefs.edit();
	        editor.putBoolean("is_tidal_key", false);
	        editor.putInt("tidal_selectedPosition", 0);
	        editor.commit();
		}
		
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Unit codes default to "201", "401" and "301" when never set; updateWeatherViews compares
        // against exactly these strings.
        measurementUnit = defaultPrefs.getString(
    			getString(R.string.measurement_unit_key), "201");
        
        speedUnit = defaultPrefs.getString(
    			getString(R.string.speed_unit_key), "401");
        
        temperatureUnit = defaultPrefs.getString(
    			getString(R.string.temperature_unit_key), "301");
        
        // Re-reads all three unit codes whenever any one of them changes and redraws the weather
        // with no new network request, using the cached observation.
        weatherUnitListener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences prefs, String key) 
			{
				// Without a cached observation there is nothing to redraw, so unit changes are
				// ignored until the next successful fetch.
				if (weather7DayOutlook != null && weather7DayOutlook.getCurrentObservationInfo() != null) {
					if (key.equals(getString(R.string.measurement_unit_key)) || 
						key.equals(getString(R.string.temperature_unit_key)) ||
						key.equals(getString(R.string.speed_unit_key))) 
					{
						measurementUnit = prefs.getString(
	        					getString(R.string.measurement_unit_key), "201");
						temperatureUnit = prefs.getString(
	        					getString(R.string.temperature_unit_key), "301");
	        		    speedUnit = prefs.getString(
	        					getString(R.string.speed_unit_key), "401");
						
						updateWeatherViews();
					}
				}
			}
        };
        defaultPrefs.registerOnSharedPreferenceChangeListener(weatherUnitListener);
    	
    	/*
         * Disable the title button for the top level
         */
        imbTitle.setEnabled(false);
        
        // Set username
        TextView userView = (TextView) findViewById(R.id.TXV_USERNAME);
		userView.setText(loginPrefs.getString("name_key", ""));
		
		// Updates the username banner live, for example after a login or profile change writes
		// "name_key".
		userNameListener = new OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
			{
				if (key.equals("name_key")) {
					TextView userView = (TextView) findViewById(R.id.TXV_USERNAME);
					userView.setText(sharedPreferences.getString("name_key", ""));
				}
					
			}
		};
		
		loginPrefs.registerOnSharedPreferenceChangeListener(userNameListener);

	}
	
	/**
	 * Looks up every home view, sizes the eight menu buttons, and wires click handlers; views
	 * belonging to the weather widget are looked up inside that widget's layout.
	 */
	private void initViews() {
	     
        /*
         * Initialize all the views and set their click listeners
         */
        // Home screen menu buttons
	    locationButton 		= (Button) findViewById(R.id.BTN_LOCATION_MAIN);
        weatherButton 		= (Button) findViewById(R.id.BTN_WEATHER);
        logFishButton 		= (Button) findViewById(R.id.BTN_LOGFISH);
        toolboxButton 		= (Button) findViewById(R.id.BTN_TOOLBOX);
        dashboardButton 	= (Button) findViewById(R.id.BTN_DASHBOARD);
        fishLogButton 		= (Button) findViewById(R.id.BTN_FISHLOG);
        solunarButton 		= (Button) findViewById(R.id.BTN_SOLUNAR);
        tidalChartButton 	= (Button) findViewById(R.id.BTN_TIDAL_CHART);
        
        // Main linear layout
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.LNL_MAIN);
        // Runs on every layout pass and sets each button's height to 1.37 times the location
        // button's width, so all eight buttons share one aspect ratio; for example a width of 100
        // px gives a height of 137 px.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            	int width = locationButton.getWidth();
            	float multi = 1.37f;
            	int finalMeasure = (int)(width * multi);
            	
            	locationButton.getLayoutParams().height = finalMeasure;
            	weatherButton.getLayoutParams().height = finalMeasure;
            	logFishButton.getLayoutParams().height = finalMeasure;
            	toolboxButton.getLayoutParams().height = finalMeasure;
            	dashboardButton.getLayoutParams().height = finalMeasure;
            	fishLogButton.getLayoutParams().height = finalMeasure;
            	solunarButton.getLayoutParams().height = finalMeasure;
            	tidalChartButton.getLayoutParams().height = finalMeasure;
            }
        });
        
        // Right button
        rightButton		= (ImageButton) findViewById(R.id.IMB_RIGHT);
        // Left button
        leftButton		= (ImageButton) findViewById(R.id.IMB_LEFT);
        // Menu button
        menuButton		= (ImageButton) findViewById(R.id.IMB_MENU);

        // Set the click listeners
        logFishButton.setOnClickListener(navClickListener);
        // All navigation buttons and the three action-bar image buttons share one listener, which
        // tells them apart by identity.
        weatherButton.setOnClickListener(navClickListener);
        toolboxButton.setOnClickListener(navClickListener);
        dashboardButton.setOnClickListener(navClickListener);
        fishLogButton.setOnClickListener(navClickListener);
        solunarButton.setOnClickListener(navClickListener);
        tidalChartButton.setOnClickListener(navClickListener);
        locationButton.setOnClickListener(navClickListener);
    	rightButton.setOnClickListener(navClickListener);
    	leftButton.setOnClickListener(navClickListener);
    	menuButton.setOnClickListener(navClickListener);
    	
    	connectionIcon = (ImageView) findViewById(R.id.IMV_CONNECTION_ICON);
    	// Shows a dialog reflecting the internetConnected flag as last set by the network
    	// receiver, not a fresh check.
    	connectionIcon.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder;
				
				if (internetConnected)	
					builder = new AlertDialog.Builder(MainActivity.this)
							.setTitle("Internet connection active");
				else	
					builder = new AlertDialog.Builder(MainActivity.this)
							.setTitle("Internet connection inactive");
				
				// Set the positive button and listener
				builder.setPositiveButton("Okay", null)
				// Show the dialog
						.show();
			}
		});
        
    	offlineLabel = (TextView) findViewById(R.id.offlineLabel);
        
        /*
         * Weather info views
         */
        // Layout surrounding weather info
        weatherWidgetLayout	= findViewById(R.id.LNL_WIDGET);
        
        // The weather data block is hidden whenever there is no connection or no observation, and
        // shown again by updateWeatherViews.
        weatherDataLayout	= (RelativeLayout) weatherWidgetLayout.findViewById(R.id.REL_WEATHER_DATA);
        
        // Weather state icon (sun, clouds etc.)
        weatherStateIcon 	= (ImageView) weatherWidgetLayout.findViewById(R.id.IMV_WEATHER_STATE);
        
        // Weather views
        temperatureView 	= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_TEMP);
        descriptionView 	= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_DESC);
        windView 			= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_WIND);
        windIcon 			= (ImageView) weatherWidgetLayout.findViewById(R.id.IMV_WEATHER_WIND);
        pressureView 		= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_PRESS);
        visibilityView 		= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_VISB);
        visibilityLabel 	= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_VISB_LABEL);
        precipitationView 	= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_PRESP);
        precipitationLabel 	= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_PRESP_LABEL);
        // Visibility starts hidden and is only shown by updateWeatherViews when the current
        // observation carries a visibility value.
        visibilityView.setVisibility(View.GONE);
        
		locationView 		= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_LOC);
		lastUpdatedView 	= (TextView) weatherWidgetLayout.findViewById(R.id.TXV_WEATHER_UPDATED);
		
		// Update weather button
		weatherUpdateButton 	= (ImageButton) findViewById(R.id.IMB_WEATHER_UPDATE);
		// Manual refresh follows the same coordinate choice as onCreate, but without a custom
		// location it uses the last known coordinates from CurrentLocation rather than waiting for
		// a new fix.
		weatherUpdateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
					GetWeatherInfoTask getWeatherInfo = new GetWeatherInfoTask();
					
					SharedPreferences prefs = getSharedPreferences("tidal_prefs", 0);
			        if (prefs.getBoolean("is_tidal_key", false)) {
			        	
			        	double lat = Double.longBitsToDouble(prefs.getLong("tidal_latitude", 0));
						double lng = Double.longBitsToDouble(prefs.getLong("tidal_longitude", 0));
						getWeatherInfo.execute(lat, lng);
			        } else {
			        	double latitude = CurrentLocation.getCurrentLat();
						double longitude = CurrentLocation.getCurrentLon();
						getWeatherInfo.execute(latitude, longitude);
			        }
					
				} else {
					// Offline, the stale weather block is hidden and the offline label shown
					// instead of starting a request.
					weatherDataLayout.setVisibility(View.GONE);
					offlineLabel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		magazineAdView = (ImageView) findViewById(R.id.magazineAdImageView);
		// The magazine banner opens the articles screen, the same destination as the toolbox's
		// articles button.
		magazineAdView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, ArticlesActivity.class);
				startActivity(i);
			}
		});
	}
	
	
	/*
     * Navigational Button Listeners
     */
    private OnClickListener navClickListener = new OnClickListener()
    {
    	// Buttons that start a screen fall through to one startActivity call at the end. The menu,
    	// toolbox and about buttons act directly and return early, and any unknown view returns
    	// without action.
    	@Override
		public void onClick(View view) 
    	{
    		Intent intent;
    		
    		if (view == logFishButton) intent = new Intent(MainActivity.this, LogFishActivity.class);
    		else if (view == menuButton) {
    			openOptionsMenu();
    			return;
    		}
    		else if (view == toolboxButton) {
    			showToolboxDialog();
    			return;
    		}
    		else if (view == leftButton) {
    			// The settings screen is launched without history, so it is not kept on the back
    			// stack after it is left.
    			intent = new Intent(MainActivity.this, SettingsActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    		}
    		else if (view == rightButton) {
    			// Window attributes are copied before show and applied after it, so the
    			// wrap-content size replaces the dialog's default size once its window is shown.
    			AboutDialog alert = new AboutDialog(MainActivity.this);
    			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    			lp.copyFrom(alert.getWindow().getAttributes());
    			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    			alert.show();
    			alert.getWindow().setAttributes(lp);
    			// Opening the about dialog resets the right action-bar icon from the new-tweets
    			// badge that onResume may have set.
    			imbRight.setBackgroundResource(R.drawable.actionbar_about_bg);
    			return;
    		}
			else if (view == solunarButton) intent = new Intent(MainActivity.this, SolunarActivity.class);
			else if (view == weatherButton) intent = new Intent(MainActivity.this, WeatherActivity.class);
			else if (view == dashboardButton) intent = new Intent(MainActivity.this, DashBoardActivity.class);
			else if (view == locationButton) intent = new Intent(MainActivity.this, LocationMapActivity.class);
			else if (view == fishLogButton) intent = new Intent(MainActivity.this, FishLogActivity.class);
			else if (view == tidalChartButton) intent = new Intent(MainActivity.this, TidalChartActivity.class);
			else return;
	    	
		    startActivity(intent);
		}
    };
    
    // Updates the connection state and refreshes data when connectivity changes
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() // anonymous class
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the legacy network-info extra of the connectivity broadcast to decide between
			// the online and offline branches.
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// The debug offline switch forces the offline branch even on a live connection, which
			// lets offline behaviour be tried on a connected device.
			if (netInfo.isAvailable() && netInfo.isConnected() && (!ConstantURL.DEBUG_MODE || !ConstantURL.WORK_OFFLINE)) {
				// Only one log count runs at a time; a broadcast arriving while one is still
				// running does not start another.
				if (logCountTask == null || logCountTask.getStatus() == Status.FINISHED) {
					logCountTask = new LogCountTask();
					logCountTask.execute();
				}
				// Weather is refetched only on a change from offline to online, so repeated
				// connected broadcasts do not trigger repeated downloads.
				if (!internetConnected) {
					GetWeatherInfoTask getWeatherInfo = new GetWeatherInfoTask();
					
					SharedPreferences prefs = getSharedPreferences("tidal_prefs", 0);
			        if (prefs.getBoolean("is_tidal_key", false)) {
			        	
			        	double lat = Double.longBitsToDouble(prefs.getLong("tidal_latitude", 0));
						double lng = Double.longBitsToDouble(prefs.getLong("tidal_longitude", 0));
						getWeatherInfo.execute(lat, lng);
			        } else {
			        	double latitude = CurrentLocation.getCurrentLat();
						double longitude = CurrentLocation.getCurrentLon();
						getWeatherInfo.execute(latitude, longitude);
			        }
				}
				connectionIcon.setBackgroundResource(R.drawable.connected);
				offlineLabel.setVisibility(View.GONE);
				internetConnected = true;
		        return;
			}
			
			// Going offline closes any weather loading dialog. Any exception from dismissing it,
			// for example once its window is gone, is swallowed.
			if (loadingDialog != null) {
				try{
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					
				}
			}
	        connectionIcon.setBackgroundResource(R.drawable.disconnected);
	        offlineLabel.setVisibility(View.VISIBLE);
	        weatherDataLayout.setVisibility(View.GONE);
	        internetConnected = false;
		}
    	
    };
    
    /**
     * Downloads the seven-day weather for the two coordinates passed to execute, which are
     * latitude then longitude, into weather7DayOutlook and then redraws the widget. Only one
     * instance shows the loading dialog at a time; any other cancels itself in onPreExecute.
     */
    public class GetWeatherInfoTask extends AsyncTask<Double, Void, Double>
    {
    	double lat;
    	double lon;
    	/**
    	 * True only for the instance that set loadingInProgress, so a self-cancelled duplicate
    	 * never clears the flag or the dialog belonging to the running task.
    	 */
    	boolean ownsLoading = false;
    	@Override
		protected Double doInBackground(Double... params) 
		{	
    		// Both coordinates are stored on the task so onPostExecute can log the ones actually
    		// used.
    		lat = params[0];
    		lon = params[1];
    		
    		Activity context = MainActivity.this;
    		
    		// The result goes into the shared static field rather than the task's return value,
    		// which is always null.
    		weather7DayOutlook = WeatherParser.getWeather7DayInfo(context, lat, lon, true);
    		
    		return null;
		}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		// A task that cancelled itself as a duplicate owns nothing, so it leaves the running
    		// task's dialog and flag alone.
    		if (!ownsLoading) return;
    		try{
    			if (loadingDialog.isShowing()) {
    				loadingDialog.dismiss();
    			}
    		} catch (Exception e) {
				
			}
    		loadingInProgress = false;
    	}
    	
    	
    	@Override
		protected void onPostExecute(Double result) {
			super.onPostExecute(result);
			
			Log.i("FishingMobile", "Coordinates: lat:" + lat + ", long:" + lon);
			
			try{
          		// The dialog is dismissed inside try/catch because the activity may have lost its
          		// window while the download ran.
          		if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}
    		
			// Runs even when the fetch failed; in that case updateWeatherViews sees a null
			// observation and hides the weather block.
			updateWeatherViews();
			
			loadingInProgress = false;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// An AsyncTask can be executed only once, so each run gives the location handler a
			// fresh task for its next location update.
			locationHandler.setWeatherInfoTask(new GetWeatherInfoTask());
			
			// The first task to arrive takes the loading slot and shows the dialog. A task
			// arriving while one is still loading cancels itself, which routes it to onCancelled
			// instead of doInBackground.
			if (!loadingInProgress) {
				loadingInProgress = true;
				ownsLoading = true;
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
				        weatherDataLayout.setVisibility(View.GONE);
						loadingDialog = ProgressDialog.show(MainActivity.this, "", "Loading...");
					}
				});
			} else {
				cancel(true);
			}
			
		}
    }
    
    /**
     * Works out the total number of fish logs, server plus local, and shows it zero-padded to four
     * digits in the counter view. The result string is also stored in totalLogs.
     */
    private class LogCountTask extends AsyncTask<String, String, String>
    {
		private int logCount;
		private DatabaseHelper dbHelper;

		@Override
		protected String doInBackground(String... params) {
			// The server is asked only when an access token exists. If the token exists but the
			// device is offline, the task returns "?" before counting local logs, leaving the
			// counter view unchanged.
			if (!AccessToken.getInstance(MainActivity.this).getAccessToken().equals("")) {
				if (!NetworkConnection.checkInternetConnection(getApplicationContext())) {
					return "?";
				}
				// Get the number of logs stored on the server
				String logCountURL = ConstantURL.SERVER_LOG_COUNT_URL + userId; 
		    	// The request URL is the server count endpoint followed by the stored user id.
		    	NetworkConnection reqCount = new NetworkConnection(MainActivity.this);
		        // make HTTP request to web service
				String strLogCount = reqCount.webServiceCallURL(logCountURL, null, null, true);
		        
				// This local string shadows the int field of the same name only within this block;
				// the field is set further down.
				String logCount = "0";
				if (strLogCount != null) {
					JSONObject json;
					try {
						json = new JSONObject(strLogCount);
						// The server count is used only when "success" is "1". Any other reply, a
						// null response or malformed JSON leaves the count at "0".
						if (json.getString("success").equals("1"))
							logCount = json.getString("total_logs");
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (logCount != null)
				try{
					// A non-numeric "total_logs" counts as zero rather than failing the task.
					serverLogCount = Integer.parseInt(logCount);
				} catch(NumberFormatException nfe) {
					serverLogCount = 0;
				}
			}
			// Open SQLite database to get offline logged fish logs count
            dbHelper = new DatabaseHelper(MainActivity.this);
			database = dbHelper.getReadableDatabase();
			// The user filter clause is built by the helper, so local logs of other owners are
			// excluded from the count.
			String countSqlite = "SELECT COUNT(*) FROM LogFishtbl WHERE " + dbHelper._IDFishUserIdForSQL("IDFishUserID");
			countCursor = database.rawQuery(countSqlite, null);
			if(countCursor != null) {
				if (countCursor.moveToNext()) {
					// The query text variable is reused to hold the count. If no row comes back it
					// still holds the SQL, which fails to parse below and yields 0.
					countSqlite = countCursor.getString(0);
				}
				countCursor.close();
			}
			database.close();
			dbHelper.close();
			if (countSqlite != null)
			try{
				logCount = Integer.parseInt(countSqlite);
			} catch(NumberFormatException nfe) {
				logCount = 0;
			}
			// For example 3 local logs and 40 on the server give 43, shown as "0043".
			logCount = logCount + serverLogCount;
			
			// doInBackground runs off the main thread, so the counter view is updated through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					String temp = null;
					if (logCount > 0) {
						temp = String.valueOf(logCount);
					}
					else temp = "0";
					// Pads to four digits: 7 becomes "0007", 123 becomes "0123", and five or more
					// digits, such as 12345, are shown as they are.
					if (temp == null || temp.equals("0"))
						fishCounterView.setText("0000");
					else if (temp.length() == 1) {
						fishCounterView.setText("000" + temp.trim());
					} else if (temp.length() == 2) {
						fishCounterView.setText("00" + temp.trim());
					} else if (temp.length() == 3) {
						fishCounterView.setText("0" + temp.trim());
					} else {
						fishCounterView.setText(temp.trim());
					}
				}
			});
			
			return String.valueOf(logCount);
		}
		
		protected void onPostExecute(String logCountString)
		{
			super.onPostExecute(logCountString);
			// Runs on the main thread once the count finishes; a "?" result is stored as well.
			totalLogs = logCountString;
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
    }
    
    /**
     * Update the text views of the weather data (on GetWeatherInfoTask complete)
     */
    @SuppressLint("SimpleDateFormat")
	private void updateWeatherViews()
    {
    	// Called from GetWeatherInfoTask.onPostExecute and from the unit listener, both on the
    	// main thread. Without a current observation it only hides the weather block.
    	if (weather7DayOutlook == null || weather7DayOutlook.getCurrentObservationInfo() == null) {
    		MainActivity.this.runOnUiThread(new Runnable() {
    			public void run() {
    				weatherDataLayout.setVisibility(View.GONE);
    			}
    		});
    		return;
    	}
		WeatherResult currentCondition = weather7DayOutlook.getCurrentObservationInfo();
		
		// The block is made visible before its fields are filled. They are filled in the same
		// main-thread pass, so the user never sees empty fields.
		MainActivity.this.runOnUiThread(new Runnable() {
			public void run() {

				weatherDataLayout.setVisibility(View.VISIBLE);
				offlineLabel.setVisibility(View.GONE);
			}
		});
		// String concatenation turns a null city name into the text "null" instead of throwing.
		locationView.setText("" + currentCondition.cityname);
		
		// Save to custom location preference (needed if custom location no longer available)
		SharedPreferences prefs = getSharedPreferences("tidal_prefs", 0);
		// The city name is also saved as the custom-location label and published to
		// CurrentLocation, so other screens can show the place the weather is for.
		Editor editor = prefs.edit();
		editor.putString("tidal_location", currentCondition.cityname);
		editor.commit();
		
		CurrentLocation.setCurrentLocationName(currentCondition.cityname);
		
		// "301" = Fahrenheit
		if (temperatureUnit.equals("301")) 
    	 	 temperatureView.setText(WeatherHelper.getTemperatureString(MainActivity.this.getBaseContext(), currentCondition.temp_f) + "\u00b0F");
		else
    		 temperatureView.setText(WeatherHelper.getTemperatureString(MainActivity.this.getBaseContext(), currentCondition.temp_c) + "\u00b0C");
		
		try {
			// The icon name is cut at its first dot, so "clear.gif" looks up a drawable named
			// "clear". A name with no dot, or a null name, throws and falls back to the sunny
			// icon.
			resId = getResources().getIdentifier(currentCondition.icon.substring(0, currentCondition.icon.indexOf(".")), "drawable", getPackageName());
			if (resId == 0) weatherStateIcon.setBackgroundResource(R.drawable.sunny);
			else weatherStateIcon.setBackgroundResource(resId);
		} catch (Exception e) {
			weatherStateIcon.setBackgroundResource(R.drawable.sunny);
		}
		
		// "201" = imperial units
		if (measurementUnit.equals("201")) {
			// Visibility and precipitation rows are hidden when the value is null, empty, or the
			// literal text "null", so missing fields from the feed leave no blank rows.
			if (currentCondition.visibility_mi != null && !currentCondition.visibility_mi.equals("") && !currentCondition.visibility_mi.equals("null")) {
				visibilityLabel.setVisibility(View.VISIBLE);
				visibilityView.setText(currentCondition.visibility_mi  + " miles");
				visibilityView.setVisibility(View.VISIBLE);
			} else {
				visibilityLabel.setVisibility(View.GONE);
				visibilityView.setVisibility(View.GONE);
			}
			pressureView.setText("" + currentCondition.pressure_english + " in");
		} else {
			if (currentCondition.visibility_km != null && !currentCondition.visibility_km.equals("") && !currentCondition.visibility_km.equals("null")) {
				visibilityLabel.setVisibility(View.VISIBLE);
				visibilityView.setText(currentCondition.visibility_km  + " km");
				visibilityView.setVisibility(View.VISIBLE);
			} else {
				visibilityLabel.setVisibility(View.GONE);
				visibilityView.setVisibility(View.GONE);
			}
			pressureView.setText("" + currentCondition.pressure_metric + " mbar");
		}
		
		if (measurementUnit.equals("201")) {
			if (currentCondition.precipToday_english == null || currentCondition.precipToday_english.equals("") || currentCondition.precipToday_english.equals("null")) {
				precipitationLabel.setVisibility(View.GONE);
				precipitationView.setVisibility(View.GONE);
			} else {
				precipitationLabel.setVisibility(View.VISIBLE);
				precipitationView.setText("" + currentCondition.precipToday_english  + " in");
				precipitationView.setVisibility(View.VISIBLE);
			}
		} else {
			if (currentCondition.precipToday_metric == null || currentCondition.precipToday_metric.equals("") || currentCondition.precipToday_metric.equals("null")) {
				precipitationLabel.setVisibility(View.GONE);
				precipitationView.setVisibility(View.GONE);
			} else {
				precipitationLabel.setVisibility(View.VISIBLE);
				precipitationView.setText("" + currentCondition.precipToday_metric  + " mm");
				precipitationView.setVisibility(View.VISIBLE);
			}
		}
		
		String windDir = currentCondition.windDir;
		
		// The arrow image is chosen from the same direction text that is shown in the wind line.
		windIcon.setImageResource(WeatherHelper.getWindDirImageId(windDir));
		
		// "401" = miles per hour
		if (speedUnit.equals("401"))
			windView.setText("" + currentCondition.windSpeed_mph + " mph from " + windDir);
		else
			windView.setText("" + currentCondition.windSpeed_kph + " kph from " + windDir);
		
		descriptionView.setText("" + currentCondition.weather);
		

		
		Calendar calendar = Calendar.getInstance();
        // "h:mm aaa" gives times such as "9:05 am"; the replacements turn it into "9:05 AM" when
        // the locale's markers are lower case.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa");
        formattedTime = sdf.format(calendar.getTime());
        //FIX Capitilisation
        formattedTime = formattedTime.replace("am", "AM");
        formattedTime = formattedTime.replace("pm","PM");
        // Drops a leading "0" from the formatted time, if there is one.
        if (Character.toString(formattedTime.charAt(0)).equals("0") && formattedTime.length() > 1) {
        	formattedTime = formattedTime.substring(1);
        }
        lastUpdatedView.setText(formattedTime);
    }
    
    /**
     * Sets up the flashlight and its camera preview surface
     */
    @SuppressWarnings("deprecation")
	private void initFlashLight()
    {
        // The flashlight is tied to the application context rather than to this activity.
        flashLight = new FlashLight(getApplicationContext());
        // The camera preview surface is set up only when the device reports a usable flash;
        // otherwise previewHolder stays null.
        if (flashLight.isAvailable()) {
	        SurfaceView preview = (SurfaceView) findViewById(R.id.SURFACE_VIEW);
	        // The surface is drawn on top with a transparent format, so the preview stays out of
	        // sight while it is attached.
	        preview.setZOrderOnTop(true);
	        previewHolder = preview.getHolder();
	        previewHolder.setFormat(PixelFormat.TRANSPARENT);
	        previewHolder.addCallback(surfaceCallback);
	        // The holder is attached at once as well as in surfaceCreated, so the preview has a
	        // display whichever happens first.
	        if (previewHolder != null)
	        	flashLight.setPreviewDisplay(previewHolder);
        }
    }
    
    /**
     * Surface callbacks
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Every newly created surface is rebound to the flashlight's preview.
            previewHolder = holder;
            if (previewHolder != null)
            	flashLight.setPreviewDisplay(previewHolder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Preview stops before the surface goes away, and the holder is cleared so nothing
            // uses a dead surface.
            flashLight.stopPreview();
            previewHolder = null;
        }
    };
    
    /**
     * Builds and shows the toolbox dialog. Each button that leaves for another screen first turns
     * the LED off and resets its icon, so the light is not left burning behind a new screen.
     */
    protected void showToolboxDialog()
    {
    	// Initialize a new LayoutInflater to open the tool box dialog window
		LayoutInflater li = LayoutInflater.from(this);
		// The layout is inflated without a parent, and its buttons are looked up in this view
		// rather than in the activity.
		View toolboxView = li.inflate(R.layout.toolbox, null);
		
		// Create the dialog box
    	final Dialog toolboxDialog = new Dialog(MainActivity.this, R.style.CustomDialog);
    	toolboxDialog.setContentView(toolboxView);
    	toolboxDialog.show();
    	// The size is set after show, so the dialog wraps its content rather than taking the
    	// default dialog size.
    	toolboxDialog.getWindow().setLayout(
    			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    	
    	Button btnClose = (Button) toolboxView.findViewById(R.id.BTN_CLOSE);
    	
		btnClose.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	// Closing the toolbox also turns the light off.
		    	if (flashLight.boolActive)
		    			flashLight.turnOff();
		        // Close the dialog
		        if (toolboxDialog != null && toolboxDialog.isShowing()) 
		        	toolboxDialog.dismiss();
		    }
		});
    	
    	// Get the buttons
		final Button ledButton = (Button) toolboxView.findViewById(R.id.BTN_LED);
    	Button lcdButton = (Button) toolboxView.findViewById(R.id.BTN_LCD);
    	Button morseButton = (Button) toolboxView.findViewById(R.id.BTN_MORSE);
    	Button riggingButton = (Button) toolboxView.findViewById(R.id.BTN_RIGGING);
    	Button knotsButton = (Button) toolboxView.findViewById(R.id.BTN_KNOTS);
    	Button articlesButton = (Button) toolboxView.findViewById(R.id.BTN_ARTICLES);
    	Button inviteButton = (Button) toolboxView.findViewById(R.id.BTN_INVITE_FRIEND);
    	Button forumButton = (Button) toolboxView.findViewById(R.id.BTN_FORUM);
    	Button videoButton = (Button) toolboxView.findViewById(R.id.BTN_VIDEO);
    	
    	// Only enable the LED button when a flash is available
    	ledButton.setEnabled(flashLight.isAvailable());
    	
    	// The camera permission is requested on every tap; the toggle runs only once the base
    	// class reports it granted, and a denial shows a toast instead.
    	ledButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	ArrayList<String> permissions = new ArrayList<String>();
		    	permissions.add(android.Manifest.permission.CAMERA);
		    	requestPermission(permissions, new PermissionRequestCallback() {

					public void permissionRequestCompleted(boolean permissionGranted) {
						if (permissionGranted) {
				            if (!flashLight.boolActive) {
		               			flashLight.turnOn();
		               			ledButton.setBackgroundResource(R.drawable.toolbox_led_on_bg);
		               		} else {
		               			flashLight.turnOff();
		               			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		               		}
						} else
							Toast.makeText(MainActivity.this, "FishingMobile doesn\u2019t have permission to access your flash hardware.", Toast.LENGTH_LONG).show();
					}
	    		});
		    }
		});
		
		lcdButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
		    	Intent intent = new Intent(MainActivity.this, ToolLCDChangeActivity.class);
		    	// The LCD and Morse tools are launched without history, unlike the other tools, so
		    	// they are not kept on the back stack.
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    	startActivity(intent);
		    }
		});
		
		morseButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
		    	Intent intent = new Intent(MainActivity.this, ToolSOSMorseActivity.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    	startActivity(intent);
		    }
		});
		
		riggingButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
		    	Intent intent = new Intent(MainActivity.this, ToolRiggingsActivity.class);
		    	startActivity(intent);
		    }
		});
		
		knotsButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
		    	Intent intent = new Intent(MainActivity.this, ToolKnotsActivity.class);
		    	startActivity(intent);
		    }
		});
		articlesButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
		    	Intent intent = new Intent(MainActivity.this, ArticlesActivity.class);
		    	startActivity(intent);
		    }
		});
		inviteButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
		    	Intent intent = new Intent(MainActivity.this, InviteFriendActivity.class);
		    	startActivity(intent);
		    }
		});
		
    	forumButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
				// On API 11 and above the forum opens inside the app through the forum library,
				// using the stored access token as the password; on older versions the forum page
				// opens in a browser.
				if (Build.VERSION.SDK_INT >= 11) {
					 Server server = new Server(MainActivity.this.getApplication());
					 server.url = ConstantURL.WEBSITE_URL;
					 server.password = loginPrefs.getString("access_token_key", "");
					 // The forum takes "0" as no login; guests and logged-out users have no token.
					 server.username = server.password.isEmpty() ? "0" : loginPrefs.getString("username_key", "");
					 DiscussionForumManager dfm = DiscussionForumManager.getInstance();
					 // The forum's mode is the small icon of its message notifications.
					 dfm.init(MainActivity.this, MainActivity.this.getApplication(), R.drawable.A0, server);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantURL.WEBSITE_URL + "/forum/index.php"));
					startActivity(i);
				}
			}
		});
    	// The video button also turns off the light before leaving.
    	videoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	if (flashLight.boolActive) {
		    			flashLight.turnOff();
		    			ledButton.setBackgroundResource(R.drawable.toolbox_led_bg);
		    	}
				Intent i = new Intent(MainActivity.this, VideoActivity.class);
				startActivity(i);
			}
		});
    }

    @Override
    public void onBackPressed() 
    {
    	// Back never leaves this screen directly; it always asks through the exit dialog first.
    	showExitDialog();
    }
    
	/**
	 * Opens custom Alert dialog
	 */
	private void showExitDialog()
	{
		// Exit goes through the custom dialog, whose yes button is wired after show.
		final CustomAlertDialog alert = new CustomAlertDialog(this);
		alert.setTitle(getString(R.string.APP_NAME));
		alert.setMessage(getString(R.string.ALERT_EXIT_MAIN));
		alert.show();
		
		alert.btnYes.setOnClickListener(new OnClickListener() {
			public void onClick(View view) 
			{
				// Location updates are stopped before finishing so the handler stops delivering
				// updates.
				if (locationHandler != null)
					locationHandler.removeUpdates();
				if (alert != null && alert.isShowing())
					alert.dismiss();
	        	// Delete the saved logFish.ser
	    		String logfishPath = getFilesDir()+"/logFish.ser";
	    		// The saved in-progress log file in internal storage is removed, so a half-entered
	    		// catch does not survive an exit.
	    		File logFilePath = new File(logfishPath);
	    		if (logFilePath.exists()) 
	    			logFilePath.delete();
				finish();
			}
		});
	}
    
    /**
     * Builds an alert dialog
     */
	private void showAlertDialog(String strMessage) 
	{
		// Generic single-button alert, used here for the offline message of the sync menu item.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Alert!");
		builder.setMessage(strMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
		});
		builder.create();
		builder.show();
    }
	
	private void showSyncCompleteDialog(String strMessage) {
		// Ask whether the user still wants to log out
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Sync Complete");
		builder.setMessage(strMessage).setPositiveButton(getString(R.string.GLOBAL_YES), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // The logout flag is committed before the login screen starts, so that screen
	        	   // sees it when it reads the login preferences.
	        	   getSharedPreferences("login_prefs" , 0).edit().putBoolean("is_logout_key", true).commit();
	        		
	        		// Go to login/register activity
	        		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
	          		// The login screen starts as a new task and this activity finishes.
	          		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          		startActivity(intent);
	          		finish();
	               dialog.dismiss();
	           }
		}).setNegativeButton(getString(R.string.GLOBAL_NO), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	           }
		});
		builder.create();
		builder.show();
    }
	
	/**
	 * Uploads the given offline logs one at a time in the background, then refreshes the counter,
	 * reports the outcome according to logoutStatus, and always pulls server tables through
	 * UpdateTablesTask.
	 */
	class UploadLogsTask extends AsyncTask<ArrayList<FishLogData>, Integer, String>
	{
		private ProgressDialog progressDialog;
		
		/**
		 * Holds the outcome wanted by the caller; doInBackground overwrites it with SYNC_FAIL when
		 * an upload fails.
		 */
		private LogoutStatus logoutStatus;

		public UploadLogsTask(LogoutStatus logoutStatus)
		{
			super();
			this.logoutStatus = logoutStatus;
		}
		
		@Override
		protected String doInBackground(ArrayList<FishLogData>... params) {
   		// Progress steps in equal whole percents, so callers must pass a non-empty list. For
   		// example, 3 logs give a step of 33 and progress values of 0, 33 and 66.
   		int offset = 100/params[0].size();

   		// Upload all the offline logs to web service
   		for (int i = 0; i < params[0].size(); i++) 
   		{
   			int currProgress = i * offset;

   			// Logs are sent in list order and the loop stops at the first failure; logs after it
   			// are not attempted in this run.
   			if (!fishLogServerDb.sendLogToServer(params[0].get(i) , null, true, false)) 
   			{
   				logoutStatus = LogoutStatus.SYNC_FAIL;
   				break;
   			}

   			// Publishing progress
   			publishProgress(currProgress);
   		}
			return null;
		}
		
		/**
		 * Refreshes the counter first so it reflects any uploaded logs, unless a count is already
		 * running.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (logCountTask == null || logCountTask.getStatus() == Status.FINISHED) {
				logCountTask = new LogCountTask();
				logCountTask.execute();
			}
			
			if (progressDialog != null && progressDialog.isShowing())
	         progressDialog.dismiss();
			// Only LOGOUT_YES offers logout. SYNC_FAIL and LOGOUT_NO show a centred toast.
			if (logoutStatus == LogoutStatus.LOGOUT_YES) {
				showSyncCompleteDialog("Sync Complete; Do you still want to logout?");
			} else if (logoutStatus == LogoutStatus.SYNC_FAIL) {
       	    	runOnUiThread(new Runnable() {
       	    		public void run() {
       	    			Toast toast = Toast.makeText(MainActivity.this, "Uploading Failed.", Toast.LENGTH_LONG);
	       				toast.setGravity(Gravity.CENTER, 5, 5);
	       				toast.show();
       	    		}
       	    	});
			} else if (logoutStatus == LogoutStatus.LOGOUT_NO) {
				// Inform the user that the upload is complete
       	    	runOnUiThread(new Runnable() {
       	    		public void run() {
       	    			Toast toast = Toast.makeText(MainActivity.this, "Uploading complete.", Toast.LENGTH_LONG);
	       				toast.setGravity(Gravity.CENTER, 5, 5);
	       				toast.show();
       	    		}
       	    	});
			}
			// Server tables are refreshed after every upload, whether it failed or not.
			new UpdateTablesTask().execute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values of 100 or more are held at 98, so the upload bar never shows complete before
			// the tables update.
			if (values[0] >= 100)
  			   values[0] = 98;
  	        progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The upload dialog stays up until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(MainActivity.this, "", "Uploading logs...");
		}
	}
	
	/**
	 * Refreshes local tables and preferences from the server. The database helper and the dialog
	 * are created in onPreExecute on the main thread, and the helper is closed in onPostExecute.
	 */
	class UpdateTablesTask extends AbstractUpdateTables
	{
		private DatabaseHelper dbHelper;
		private PreferencesHelper prefsHelper;
		private ProgressDialog progressDialog;
		private boolean succeeded;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = ProgressDialog.show(MainActivity.this, "", "Updating tables...");
			this.dbHelper = new DatabaseHelper(MainActivity.this);
			this.prefsHelper = new PreferencesHelper(MainActivity.this);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The activity and this task are both passed to the helper. Its boolean result decides
			// whether the completion toast is shown.
			this.succeeded = dbHelper.updateTablesFromServer(
					MainActivity.this, this, false);
			
			// Preferences are synced after the tables whatever the table result.
			prefsHelper.syncWithServer();
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The helper opened in onPreExecute is closed before the log count starts, and that
			// count opens its own helper.
			this.dbHelper.close();

			// The counter is refreshed because downloaded tables can change the local log count.
			if (logCountTask == null || logCountTask.getStatus() == Status.FINISHED) {
				logCountTask = new LogCountTask();
				logCountTask.execute();
			}

			// The bar is filled to 100 just before the dialog closes.
			progressDialog.setProgress(100);
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A failed update closes the dialog without any message.
			if (succeeded) {
				runOnUiThread(new Runnable()
				{
					public void run() {
						Toast toast = Toast.makeText(MainActivity.this, "Update complete.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 5, 5);
						toast.show();
					}
				});
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Caps reported progress at 100.
			if (values[0] >= 100) values[0] = 100; 
			this.progressDialog.setProgress(values[0]);
		}
	}
	
	/**
	 * Create the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		// Menu ids 1 to 4 here must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, getString(R.string.OPTIONSMENU_BUTTON_SETTINGS));
		menu.add(0, 2, 0, getString(R.string.OPTIONSMENU_BUTTON_UPDATE_TABLES));
		String menuOption;
		// The third item reads "Login / Register" without an access token and logout otherwise.
		// Both labels lead to the same handler, case 3.
		if (AccessToken.getInstance(this).getAccessToken().equals(""))
			menuOption = "Login / Register";
		else
			menuOption = getString(R.string.OPTIONSMENU_BUTTON_LOGOUT);
		menu.add(0, 3, 0, menuOption);
		menu.add(0, 4, 0, getString(R.string.OPTIONSMENU_BUTTON_EXIT));
		return true;
	}
	
	/**
	 * Handle any item clicked on the menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Case 2 syncs: offline, it shows an alert; logged out, it shows a toast; otherwise it
		// weighs local attachments before uploading.
		super.onOptionsItemSelected(item);
		
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	    case 1:
	    	// Launch settings screen
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			return true;	
	    case 2:
            // The analytics event is sent before any checks, so it is recorded even when the sync
            // goes no further.
            sendEvent("App home", "Sync with server");
	    	// Check if the device is in an offline mode
			if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
				if (!AccessToken.getInstance(MainActivity.this).getAccessToken().equals("")) {
					// The pending list is cleared before the attachment scan; the upload list
					// itself is chosen only when a sync path runs.
					pendingLogs.clear();
					// Read all the offline logs from the table
					List<FishLogData> fishLogs = fishLogServerDb.readInternalTable(true);
					// Only attachments stored on the device count toward the total: paths that are
					// empty, "null" or contain "http", or whose files are missing, are skipped.
					long totalSize = 0L;
					final ArrayList<FishLogData> smallLogs = new ArrayList<FishLogData>();

					for (FishLogData data : fishLogs) 
					{
						boolean hasMultimedia = false;
						
						if (data.getAudiopath() != null && !data.getAudiopath().contains("http") && !data.getAudiopath().equals("") && !data.getAudiopath().equals("null")) {
							File file = new File(data.getAudiopath());
							if (file.exists()) {
								totalSize += file.length();
								hasMultimedia = true;
							}
						}
						if (data.getImgpath() != null && !data.getImgpath().contains("http") && !data.getImgpath().equals("") && !data.getImgpath().equals("null")) {
							File file = new File(data.getImgpath());
							if (file.exists()) {
								totalSize += file.length();
								hasMultimedia = true;
							}
						}
						if (data.getVideopath() != null && !data.getVideopath().contains("http") && !data.getVideopath().equals("") && !data.getVideopath().equals("null")) {
							File file = new File(data.getVideopath());
							if (file.exists()) {
								totalSize += file.length();
								hasMultimedia = true;
							}
						}
						
						// Logs with no local attachment at all make up the small-logs choice
						// offered below.
						if (!hasMultimedia)
							smallLogs.add(data);
					}

					// Above 500,000 bytes the user chooses. For example a 300,000-byte photo plus
					// a 250,000-byte video come to 550,000, which triggers the warning.
					if (totalSize > 500000L) {
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("Warning")
								.setMessage("Fishlog contains " + FileUtils.byteCountToDisplaySize(totalSize) + " of attachments. Are you sure to sync all of them now ?")
								.setPositiveButton("Sync All", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Sync All re-reads the table rather than reusing the
										// scanned list, then uploads it, or goes straight to the
										// table update when it is empty.
										pendingLogs = fishLogServerDb.readInternalTable(true);
										if (pendingLogs.size() > 0)
											new UploadLogsTask(LogoutStatus.LOGOUT_NO).execute(pendingLogs);
										else 
											new UpdateTablesTask().execute();
									}
								}).setNeutralButton("Sync only small logs", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only logs without local media are uploaded; when there
										// are none, only the table update runs.
										pendingLogs = smallLogs;
										if (pendingLogs.size() > 0)
											new UploadLogsTask(LogoutStatus.LOGOUT_NO).execute(pendingLogs);
										else 
											new UpdateTablesTask().execute();
									}
								}).setNegativeButton("Don't sync now", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// Declining still refreshes tables from the server, with
										// no upload.
										new UpdateTablesTask().execute();
									}
								}).setCancelable(false).create();
						dialog.show();
					} else {
						// At or below the limit everything pending is uploaded without asking.
						pendingLogs = fishLogServerDb.readInternalTable(true);
						if (pendingLogs.size() > 0)
							new UploadLogsTask(LogoutStatus.LOGOUT_NO).execute(pendingLogs);
						else { // if there is no pending logs to sync
							new UpdateTablesTask().execute();
						}
					}
				} else {
					Toast toast = Toast.makeText(MainActivity.this, "You need to be logged in to do this.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			} else {
				// Inform user that the feature isn't available for use currently
				showAlertDialog("This feature isn't available for use in offline mode!");
			}
			return true;
	    case 3:
	    	// Logging out here does not upload pending logs first. Logging out of the social login
	    	// library is skipped below API 15.
	    	sendEvent("App home",item.getTitle().toString());
	    	/*
	    	 * Logout Menu Item 
	    	 */
	    	if (Build.VERSION.SDK_INT >= 15)
	    		LoginManager.getInstance().logOut();
	    	getSharedPreferences("login_prefs" , 0).edit().putBoolean("is_logout_key", true).commit();
	    	// Delete the saved logFish.ser
    		String logfishPath = getFilesDir()+"/logFish.ser";
    		// As on exit, any saved in-progress log file is deleted before going to the login
    		// screen.
    		File logFilePath = new File(logfishPath);
    		if (logFilePath.exists()) 
    			logFilePath.delete();
    		Intent intent2 = new Intent(this, LoginActivity.class);
    		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
    		finish();
	    	return true;
		case 4:
			// Menu exit goes through the same confirmation as the back button.
			showExitDialog();
			return true;
	    default:
	        return false;
	    }
	}
	
	@Override
		protected void onPause(){
	        // The camera is released on pause so other apps can use it; onResume initializes it
	        // again.
	        if (flashLight.isAvailable()) {
				// Free up the camera for other applications to use
				flashLight.release();
	        }
			super.onPause();
		}

    @Override
    protected void onResume() {
		// Each resume refreshes the tweet badge, flashlight, counter and ads, and pings usage.
		super.onResume();

        // A tweet request starts here only when onCreate did not start one, that is when the
        // device was offline at creation.
        if (NetworkConnection.checkInternetConnection(MainActivity.this)) {
        	if (twitterRequestStatus == 0) {
				new TwitterAsyncTask().execute("FishingMobile", null, this);
        	}
        }
        
    	// Retrieve tweets from device memory
		SharedPreferences twitterPrefs = getSharedPreferences("twitter_prefs", 0);
		// Stored tweets default to an empty JSON array, and the last-viewed time defaults to an
		// empty string.
		String jsonTweets = twitterPrefs.getString("twitter_prefs_tweets", "[]");
		String lastViewedTime = twitterPrefs.getString("twitter_prefs_tweets_visited", "");
		// The right icon becomes the notification badge when the stored tweets include ones newer
		// than the last view, and the about icon otherwise.
		boolean newTweetsAvailable = TwitterAPI.isNewTweetsAvailable(
				(new TwitterAPI("", "")).convertJsonToTwitterTweet(jsonTweets), lastViewedTime);
		
		if (newTweetsAvailable) {
			imbRight.setBackgroundResource(R.drawable.actionbar_notification);
		}  else {
			imbRight.setBackgroundResource(R.drawable.actionbar_about_bg);
		}
        
        // Reacquires the camera released in onPause.
        if (flashLight.isAvailable()) {
			flashLight.initialize();
        }
        
		// The counter is refreshed on resume only when online and no count is running.
		if (logCountTask == null || logCountTask.getStatus() == Status.FINISHED) {
			if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
				logCountTask = new LogCountTask();
				logCountTask.execute();
			}
		}
		
		AdView adView = (AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView admobView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);
		DatabaseHelper dbHelper = new DatabaseHelper(this);
  		dbHelper.openDatabase();
  		// An ad of type "mobile_home_page" from the local database takes precedence over the
  		// network ad unit.
  		Ad ad = dbHelper.getSingleAdWithType("mobile_home_page");
  		dbHelper.close();
      	
  		if (NetworkConnection.checkInternetConnection(this)) {
  			// With a local ad, its image is downloaded into the custom banner at 320 by 50 and the
  			// network banner is hidden. Without one, the network banner is used only if enabled
  			// and given a non-blank unit id.
  			if (ad != null) {
          		adView.ad = ad;
  				admobView.setVisibility(View.GONE);
          		new DownloadImageTask(this, adView, 320, 50).execute(ad.img_url);
  			} else if (ConstantURL.ACTIVATE_ADMOB) {
  				adView.setVisibility(View.GONE);
  				String adUnitId = getResources().getString(R.string.banner_home_page_ad_unit_id);
  				if (adUnitId == null || adUnitId.trim().equals("")) {
  					admobView.setVisibility(View.GONE);
  				} else {
                	AdRequest adRequest = new AdRequest.Builder().build();
                    admobView.loadAd(adRequest);
    				admobView.setVisibility(View.VISIBLE);
  				}
        	} else {
          		// When neither kind of ad applies, or the device is offline, both banners are
          		// hidden.
          		adView.setVisibility(View.GONE);
  				admobView.setVisibility(View.GONE);
          	}
  		} else {
  			adView.setVisibility(View.GONE);
			admobView.setVisibility(View.GONE);
  		}
  		
		// A usage ping is sent on every resume, not only at launch.
		new AppUsagePingingSystem(this).execute(new String[]{""});
    }
    
    @Override
	protected void onStop() {
    	super.onStop();
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();
        
        // Unregister the network receiver
        unregisterReceiver(networkReceiver);
        
        // The receiver registered in onCreate has already been unregistered above, and location
        // updates are stopped here as well, in case the exit dialog did not already stop them.
        if (locationHandler != null)
        	locationHandler.removeUpdates();
    }

	@Override
	public int getLayoutXML() {
		// Supplies the home layout resource used by this screen.
		return R.layout.main;
	}

	@Override
	public int getMenuId() {
		return 1;
	}
}
