/*
 * Shows a Google map centred on the device's fused-location fix. On top of it the activity draws
 * saved waypoints and strike markers read from SQLite, a route chosen in RoutesDialog, a recorded
 * track, and a two-marker distance measurement. onCreate finds the views and registers the
 * sensors. Almost all other wiring happens in onMapReady: it builds and connects the
 * GoogleApiClient, attaches the button and info-window handlers, and loads the marker kinds whose
 * saved checkbox flags are set. Location fixes go through onLocationChanged into updateLocation,
 * which updates currentLatitude/currentLongitude, the camera, the speed and route-navigation text,
 * and the track. The compass azimuth is passed from the sensor listener to updateNavigationInfo
 * through the heading field, and the marker lists tell showMarkerInfo which edit and delete
 * controls a marker's window gets.
 */
package com.mivavio.fishinmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.mivavio.fishinmobile.dialogs.RoutesDialog;
import com.mivavio.fishinmobile.dialogs.WayPointsListDialog;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.LocationDirection;
import com.mivavio.fishinmobile.utils.MapUtils;
import com.mivavio.fishinmobile.utils.MapWrapperLayout;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnInfoWindowElemTouchListener;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.WayPointMarkerOptions;
import com.mivavio.fishinmobile.utils.WayPointsData;
import com.mivavio.fishinmobile.utils.map.CheckLatitudeDegree;
import com.mivavio.fishinmobile.utils.map.CheckLatitudeMinutes;
import com.mivavio.fishinmobile.utils.map.CheckLatitudeSeconds;
import com.mivavio.fishinmobile.utils.map.CheckLongitudeDegree;
import com.mivavio.fishinmobile.utils.map.CheckLongitudeMinutes;
import com.mivavio.fishinmobile.utils.map.CheckLongitudeSeconds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for Play services connection callbacks, fused location updates,
 * and the map's tap, long-press, marker-click and marker-drag events; the map listeners are
 * registered in onMapReady and the location listener in startLocationUpdates.
 */
public class LocationMapActivity extends BaseActivity implements ConnectionCallbacks,
OnConnectionFailedListener, LocationListener, OnMapClickListener, OnMarkerDragListener, OnMarkerClickListener, OnMapLongClickListener {
	
	/**
	 * Touch handlers for the delete, edit and close icons inside the single shared info-window
	 * view; showMarkerInfo gives each the marker whose window is about to open, and their
	 * onClickConfirmed callbacks act on that marker.
	 */
	private OnInfoWindowElemTouchListener deleteTouchListener;
	private OnInfoWindowElemTouchListener editTouchListener;
	private OnInfoWindowElemTouchListener closeTouchListener;

	private CheckBox satelliteCheckBox;
	/**
	 * Remembers which map type the layers dialog last saved, so the dialog reopens with the
	 * matching checkbox ticked.
	 */
	private boolean satelliteEnabled = false;
	
	private Button routesButton;
	private Button trackButton;
	private ImageButton measureButton;
	public ProgressDialog progress;
	private GoogleMap map;
	private ImageButton myLocationButton;
	/**
	 * Zoom used by every camera move to a point; saving the layers dialog changes it to 19 for
	 * satellite and 15 for the normal map.
	 */
	private float zoomLevel = 16;
	private ZoomControls zoomControls;
	private TextView latitudeText;
	private TextView longitudeText;
	private ImageButton layersButton;
	private EditText searchField;
	private LinearLayout coordsLayout;
	private ImageButton coordsOverlayButton;
	/**
	 * While false the coordinate panel is visible, the map compass is enabled, and the sensor
	 * listener also writes the heading letter.
	 */
	private boolean coordsOverlayHidden = true;
	/**
	 * Flipped by every press of the measure button; while false, map taps show the tapped
	 * coordinates in touchLayout.
	 */
	private boolean routePanelHidden = true;
	private LinearLayout distanceLayout;
	private SQLiteDatabase database;
	private TextView distanceText;
	private String waypointName, routeName;
	/**
	 * Numeric id parsed from the marker title in showMarkerInfo; the delete confirmation uses it
	 * as the row key. A title with no numeric part after '#' leaves it at 0.
	 */
	int selectedPointId;
	/**
	 * Route coordinates as received from RoutesDialog: points separated by '#', each point written
	 * as 'lat,lon'. RouteLoadTask parses this string.
	 */
	private String routeId;
	private ImageButton touchOverlayButton;
	private ImageButton addWayPointButton;
	private ImageButton waypointsButton;
	/**
	 * Dialogs kept in fields so the nested save and cancel handlers can dismiss them after
	 * checking isShowing.
	 */
	public Dialog addNewDialog;
	public Dialog locDialog;
	public Dialog wayPointEditDialog;
	public Dialog warningDialog;
	/**
	 * Line between the two measurement markers; each change removes it and adds a new polyline
	 * instead of editing the points.
	 */
	Polyline measureLine = null;
	private TextView navPointValueText, totalDistanceText;
	private TextView distanceToWayPointText, courseText;
	private TextView headingText;
	private TextView speedText;
	private TextView latLonTouchText;
	private TextView navPointTitleText;
	private TextView routeTripText;
	private TextView headingDegreesText;
	private LinearLayout touchLayout;
	private LinearLayout routeInfoLayout;
	private ImageView nextButton, previousButton;
	private TextView waypointNameLabel;
	private TextView etaText;
	private TextView etaWpText;
	/**
	 * True while measure mode is on; map taps then place the two measure markers, and drags redraw
	 * the line between them.
	 */
	private boolean measuring;
	
	/**
	 * Built in buildGoogleApiClient once the map is ready; null until then, which the lifecycle
	 * methods check.
	 */
	protected GoogleApiClient mGoogleApiClient;
	protected LocationRequest mLocationRequest;
	/**
	 * routeLength is the sum of the route's leg lengths in metres, built by RouteLoadTask;
	 * totalDistance holds that sum converted to miles or km for display.
	 */
	double totalDistance, routeLength = 0;
	/**
	 * Latest fix, null until the first one arrives; updateSpeedText and updateNavigationInfo do
	 * nothing while it is null.
	 */
	Location currentLocation;
	/**
	 * geocoded makes reverse geocoding run once per activity instance; tracking makes each fix
	 * extend the track line.
	 */
	private boolean tracking = false, geocoded;
	private TextView speedTextView;
	
	/**
	 * Route state filled by RouteLoadTask. Index i in routePoints, routeLabels and routeMarkers
	 * refers to the same point, and routeTrail holds the points drawn so far. The list contents
	 * are cleared in onPreExecute.
	 */
	private ArrayList<Polyline> routeLines = new ArrayList<Polyline>();
	private ArrayList<Marker> routeMarkers = new ArrayList<Marker>();
	private ArrayList<Marker> waypointMarkers = new ArrayList<Marker>();
	private ArrayList<Marker> strikeMarkers = new ArrayList<Marker>();
	private ArrayList<String> routeLabels = new ArrayList<String>();
	private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
	private ArrayList<LatLng> routeTrail = new ArrayList<LatLng>();
	
	/**
	 * Index into routePoints of the point being navigated to; the next and previous buttons move
	 * it, and updateNavigationInfo measures to that point.
	 */
	private int routeIndex = 0;
	
	/**
	 * Last known position, seeded from CurrentLocation in onCreate and updated on every fix; the
	 * pair 0,0 is taken throughout as no fix yet.
	 */
	private Double currentLatitude = 0.0;
	private Double currentLongitude = 0.0;
	/**
	 * Builds a fresh LatLng from the two position fields each time it is called.
	 */
	private LatLng getCurrentLatLng() {
		return new LatLng(currentLatitude, currentLongitude);
	}
	
	/**
	 * Texts size
	 */
	private int textSize;
	
	/**
	 * Fix passed to the most recent updateLocation call from onConnected or onLocationChanged.
	 */
	protected Location mLastLocation;
	
	/**
	 * Fixes collected while tracking; updateLocation redraws trackLine through all of them, and
	 * starting or stopping a track empties the list.
	 */
	private ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();
	private Polyline trackLine;
	
	/**
	 * The two draggable measurement markers. onMapClick creates the start marker at the tap and
	 * the end marker at the last fix.
	 */
	private Marker measureStartMarker;
	private Marker measureEndMarker;
	private ImageButton rightButton, titleButton, leftButton;
	/**
	 * Layout around the map that lets the custom info window's icons receive touches; onMapReady
	 * initialises it with the map and a 45dp pixel value.
	 */
	MapWrapperLayout mapWrapper;
	/**
	 * One inflated view reused for every marker's info window; showMarkerInfo refills it before
	 * each display.
	 */
	private ViewGroup infoWindowView;
	private TextView popupNameText;
	private TextView coordsText;
	private ImageView deleteWayPointView, closeView;
	private ImageView editWayPointView;
	/**
	 * Created in onMapReady. The add, edit and delete handlers open a writable database from it
	 * and close both the database and the helper afterwards.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * waypointPrefs and strikerPrefs each hold one flag saying whether that marker kind is shown;
	 * the markers dialog writes the flags and onMapReady reads them.
	 */
	private SharedPreferences waypointPrefs;
	private SharedPreferences strikerPrefs;
	private SharedPreferences defaultPrefs;
	private SharedPreferences prefs;
	/**
	 * Unit codes read in onCreate and kept current by prefsListener. measurementUnit "201" and
	 * speedUnit "401" are the defaults and select miles and mph in the display code.
	 */
	private String measurementUnit;
	private String speedUnit;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
	 * kept in a local variable could be garbage-collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	/* Last compass azimuth in radians */
	private float heading = -1.0f;

	/**
	 * Fills the shared info-window view for one marker. It shows the name and the coordinates as
	 * direction, degrees, minutes and seconds, shows the edit and delete icons that suit the
	 * marker's kind, and then binds the touch listeners and mapWrapper to this marker.
	 * getInfoContents calls it every time a window opens.
	 */
	private void showMarkerInfo(Marker marker) {
		/* Get waypoint name from title (Title is set to waypoint name) */
		String title = marker.getTitle();
		
		// Strike titles are built as 'date#id'. The first part becomes the name and the second the
		// id, and any further parts are ignored. A route title such as 'Point 3' has no '#', so
		// the id text stays empty and selectedPointId becomes 0.
		String[] titleArray = title.split("#");
		String pointIdText = "";
		
		for(int i=0; i<titleArray.length; i++) {
			if(i==0) {
				waypointName = titleArray[0];
			}else if(i==1) {
				pointIdText = titleArray[i];
			}
		}
		// A waypoint's own name may hold '#', so its name and id come from its stored point.
		WayPointsData shownPoint = WayPointMarkerOptions.getAssociatedPoint(marker);
		if (shownPoint != null) {
			waypointName = shownPoint.getPointName();
			pointIdText = shownPoint.getPointId();
		}
		
		/* Set waypoint title */
		popupNameText.setText(waypointName);
		
		/* Put location coordinates in sexagesimal form */
		double latD, longD;
		// The hemisphere letter comes from the sign and only the absolute value is converted; for
		// example, -33.5 becomes S with 33.5, which is 33 degrees and 30 minutes.
		latD = marker.getPosition().latitude;
		longD = marker.getPosition().longitude;
		
		String latDir, longDir;
		
		if (latD < 0) {
			latD = (-latD);
			latDir = "S";
		}else{
			latDir = "N";
		}
		if (longD < 0) {
			longD = (-longD);
			longDir = "W";
		}else{
			longDir = "E";
		}
		
		// FORMAT_SECONDS gives 'degrees:minutes:seconds', with seconds possibly fractional;
		// splitLat and splitLongitude then break it at the colons.
		String location = Location.convert(latD, Location.FORMAT_SECONDS);
		String location2 = Location.convert(longD, Location.FORMAT_SECONDS);

		ArrayList<String> latitudeArray = new ArrayList<String>();
		ArrayList<String> longitudeArray = new ArrayList<String>();
		String tempLat = null, tempLong = null, latResult, longResult, result;
		
		latitudeArray = splitLat(location); 
		longitudeArray = splitLongitude(location2); 

		// Joins degrees, minutes and seconds with the degree sign, a right single quote and a
		// right double quote. Seconds are cut two characters past the dot, so '12.3456' becomes
		// '12.34' (truncated, not rounded); seconds without a dot are kept as they are.
		for (int i = 0; i < latitudeArray.size(); i++) {
			if (i == 0) {
				tempLat = latitudeArray.get(i) + "\u00B0 ";
			} else if (i == 1) {
				tempLat = tempLat + latitudeArray.get(i) + "\u2019 ";
			} else {
				String s = latitudeArray.get(i);
				int index = s.lastIndexOf(".");
				if (index != -1) {
					tempLat = tempLat
							+ s.substring(0, Math.min(s.length(), index + 3))
							+ "\u201d ";
				} else {
					tempLat = tempLat + latitudeArray.get(i) + "\u201d ";
				}
			}
		}

		for (int i = 0; i < longitudeArray.size(); i++) {
			if (i == 0) {
				tempLong = longitudeArray.get(i) + "\u00B0 ";
			} else if (i == 1) {
				tempLong = tempLong + longitudeArray.get(i) + "\u2019 ";
			} else {
				String s = longitudeArray.get(i);
				int index = s.lastIndexOf(".");
				if (index != -1) {
					tempLong = tempLong
							+ s.substring(0, Math.min(s.length(), index + 3))
							+ "\u201d ";
				} else {
					tempLong = tempLong + longitudeArray.get(i) + "\u201d ";
				}
			}
		}

		latResult = latDir + " " + tempLat;
		longResult = longDir + " " + tempLong;
		result = latResult + " " + longResult;
		
		
		// Route-point titles and malformed ids give 0 here instead of throwing.
		try {
			selectedPointId = Integer.parseInt(pointIdText);
		} catch (NumberFormatException e) {
			selectedPointId = 0;
		}
		
		// The list holding the marker decides the icons: route points get neither, strike markers
		// get delete only, and waypoints get both. A marker found in none of the lists keeps
		// whatever visibility the previous window left.
		if(routeMarkers.contains(marker))
        {
			editWayPointView.setVisibility(View.GONE);
			deleteWayPointView.setVisibility(View.GONE);

        }else if(strikeMarkers.contains(marker))
        {
        	editWayPointView.setVisibility(View.GONE);
			deleteWayPointView.setVisibility(View.VISIBLE);

        }else if(waypointMarkers.contains(marker))
        {
        	editWayPointView.setVisibility(View.VISIBLE);
			deleteWayPointView.setVisibility(View.VISIBLE);
        }
		
		coordsText.setText(result);
		
		// Each touch listener acts on the marker it was last given, so these calls must run before
		// the window is displayed.
		deleteTouchListener.setMarker(marker);
		editTouchListener.setMarker(marker);
		closeTouchListener.setMarker(marker);

		// Registers this marker and view with the wrapper so that touches on the window reach the
		// icons' listeners.
		mapWrapper.setMarkerWithInfoWindow(marker, infoWindowView);
	}
	
	/**
	 * @param content
	 * Separates degrees from minutes, and minutes from seconds.
	 * Params --> degrees:minutes:seconds 
	 */
	public ArrayList<String> splitLat(String content) {
		// Every branch of the loop adds the part unchanged, so the result is the ':'-separated
		// parts in order; for example, '33:30:15.5' gives [33, 30, 15.5].
		ArrayList<String> tempArray = new ArrayList<String>();
		String[] sepValues = content.split(":");
		
		for(int j=0; j<sepValues.length; j++){
			if(j==0){
				//set the Degrees in the array
				tempArray.add(sepValues[j]);
			}else if(j==1){
				//set the minutes in the array
				tempArray.add(sepValues[j]);
			}else{
				//set the seconds in the array
				tempArray.add(sepValues[j]);
			}
		}
		return tempArray;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel; at density 1.5, 45dp gives 67.5
	 * + 0.5 = 68, and at density 2.0 it gives 90.5, which truncates to 90.
	 */
	public static int getPixelsFromDp(Context context, final float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Reads every row of StrickMarkertbl and adds a blue pin for each row with non-empty
	 * coordinates. Each pin is titled 'date#id' so that showMarkerInfo can recover the row id.
	 * Only the list is cleared first, not pins already on the map, so the button handlers call
	 * clearStrikeMarkers before reloading.
	 */
	private void loadStrikeMarkers() {
		
		strikeMarkers.clear();
		ArrayList<WayPointsData> points = new ArrayList<WayPointsData>();
		/* get all strike markers data */
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("StrickMarkertbl", null, null, null, null, null, null);
		if (c != null) {
			// The loop runs only when the cursor has at least one row; an empty table yields no
			// markers.
			if ((c != null) && (c.moveToFirst())) {
				do {
					WayPointsData point = new WayPointsData();
					point.setLatitude(c.getString(c.getColumnIndex("Markerlat")));
					point.setPointId(c.getString(c.getColumnIndex("MarkerId")));
					point.setLongitude(c.getString(c.getColumnIndex("Markerlon")));
					point.setMarkerDate(c.getString(c.getColumnIndex("MarkerDate")));
					/* Add strike marker to list */
					points.add(point);
				} while (c.moveToNext());
			}
			c.close();
		}

		// Rows are copied into WayPointsData objects first, so the database and helper are closed
		// before any marker is built.
		db.close();
		dbHelper.close();

		for (int i = 0; i < points.size(); i++) {
			String latitude = points.get(i).getLatitude();
			String longitude = points.get(i).getLongitude();
			double lat = 0;
			double lon = 0;
			// Rows with an empty or null coordinate are skipped; a coordinate that fails to parse
			// sets both values to 0, and that pin is still drawn at 0,0.
			if (latitude != null && !latitude.equals("") && longitude != null
					&& !longitude.equals("")) {

				try {
					lat = Double.parseDouble(latitude);
					lon = Double.parseDouble(longitude);
				} catch (NumberFormatException e) {
					lat = 0;
					lon = 0;
				}

				LatLng location = new LatLng(lat, lon);

				Marker m = map.addMarker(new MarkerOptions()
						.position(location)
						.title(points.get(i).getMarkerDate()+"#"+points.get(i).getPointId())
						.icon(BitmapDescriptorFactory
				        .fromResource(R.drawable.maps_blue_pin)));
				strikeMarkers.add(m);

			}
		}
	}	
	
	
	/**
	 * Saved flag from the markers dialog; it is false when never set.
	 */
	private boolean isStrikeMarkerChecked(){
		return strikerPrefs.getBoolean("striker_marker_is_checked", false);
	}
	
	private boolean isWayPointChecked(){
		return waypointPrefs.getBoolean("waypoint_is_checked", false);
	}
	
	/**
	 * Rebuilds the waypoint markers from SingleWayPointtbl. The rows are copied out and the
	 * database closed first, then each row with both coordinates gets a marker from
	 * WayPointMarkerOptions. Callers remove the old markers from the map through
	 * clearWayPointMarkers, because this method only empties the list.
	 */
	private void loadWayPointMarkers() {
		
		ArrayList<WayPointsData> points = new ArrayList<WayPointsData>();
		/* Clear markers map */
		waypointMarkers.clear();
		/* get all way points data */
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("SingleWayPointtbl", null, null, null, null, null, null);
		if (c != null) {
			if ((c != null) && (c.moveToFirst())) {
				do {
					WayPointsData point = new WayPointsData();
					point.setPointName(c.getString(c.getColumnIndex("pointName")));
					point.setLatitude(c.getString(c.getColumnIndex("latitude")));
					point.setLongitude(c.getString(c.getColumnIndex("longitude")));
					point.setLatDir(c.getString(c.getColumnIndex("latitudeDirection")));
					point.setLonDir(c.getString(c.getColumnIndex("longitudeDirection")));
					point.setPointId(c.getString(c.getColumnIndex("PointId")));

					/* Add waypoint to list */
					points.add(point);
				} while (c.moveToNext());
			}
			c.close();
		}

		db.close();
		dbHelper.close();

		for (int i = 0; i < points.size(); i++) {
				String latitude = points.get(i).getLatitude();
				String longitude = points.get(i).getLongitude();
			
				// Both coordinate strings must be non-null and non-empty; otherwise the row gets
				// no marker.
				if ( (latitude != null && !latitude.equals("")) && (longitude != null && !longitude.equals("")) ) {
				
					/* Add marker */
					MarkerOptions options = WayPointMarkerOptions.setUpOptions(points.get(i));
					Marker m = map.addMarker(options);
					// Links the marker to its row data; showMarkerInfo and the edit save handler
					// read the name and PointId from this link rather than from the title.
					WayPointMarkerOptions.setAssociatedPoint(m, points.get(i));
					/* Add marker and way point data to maps data */
					waypointMarkers.add(m);
				
				}
		}
	}
	
	/**
	 * @param content
	 * Separates degrees from minutes, and minutes from seconds.
	 * Params --> degrees:minutes:seconds 
	 */
	public ArrayList<String> splitLongitude(String content) {
		// Same splitting as splitLat: the ':'-separated parts are returned in order.
		ArrayList<String> tempArray = new ArrayList<String>();
		String[] sepValues = content.split(":");
		
		for(int j=0; j<sepValues.length; j++){
			if(j==0){
				//set the Degrees in the array
				tempArray.add(sepValues[j]);
			}else if(j==1){
				//set the minutes in the array
				tempArray.add(sepValues[j]);
			}else{
				//set the seconds in the array
				tempArray.add(sepValues[j]);
			}
		}
		return tempArray;
	}

	/**
	 * Removes the pins from the map but leaves them in strikeMarkers; loadStrikeMarkers empties
	 * the list when it runs.
	 */
	private void clearStrikeMarkers(){
		for(int i = 0; i<strikeMarkers.size(); i++){
			strikeMarkers.get(i).remove();
		}
	}
	
	/**
	 * Unlike clearStrikeMarkers, this also empties the list, so the info-window lookup in
	 * showMarkerInfo no longer finds the removed markers.
	 */
	private void clearWayPointMarkers(){
		
		for(int i = 0; i<waypointMarkers.size(); i++){
			waypointMarkers.get(i).remove();
		}
		waypointMarkers.clear();
	}
	
	/**
	 * Called on every drag event. It does nothing unless measure mode is on; then it removes the
	 * old line and, if the dragged marker is one of the two measure markers, draws a new line from
	 * the other marker to it and updates the distance text.
	 */
	private void updateMeasureLine(Marker marker) {
		if (measuring) {
			if (measureLine != null) {
				measureLine.remove();
			}

			LatLng start = new LatLng(
					marker.getPosition().latitude,
					marker.getPosition().longitude);
			LatLng end = null;
			// Markers are compared with equals, so whichever measure marker is dragged, the fixed
			// end is the other one.
			if (marker.equals(measureEndMarker)) {
				end = new LatLng(
						measureStartMarker.getPosition().latitude,
						measureStartMarker.getPosition().longitude);
			}else if (marker.equals(measureStartMarker)){
				end = new LatLng(
						measureEndMarker.getPosition().latitude,
						measureEndMarker.getPosition().longitude);
			}
			
			if (end != null) {
				measureLine = map.addPolyline(new PolylineOptions()
						.add(end, start).color(Color.parseColor("#FFC400"))
						.width(4).geodesic(true));
				
				/* Show calculated distance between markers measureLine */
				boolean imperial = defaultPrefs
						.getString(
								getString(R.string.measurement_unit_key),
								"201")
						.equals("201");
				
				// The distance is in metres. Dividing by 1609.34 gives miles, and multiplying by
				// 1000, rounding and dividing back keeps three decimals: 2500 m gives 1.55343,
				// then 1553, then 1.553 miles.
				double distance = CalculationByDistance(end, start);
				
				if(imperial){
					double miles = distance/1609.34;
					miles = (Math.round(miles*1000));
					miles = miles / 1000;
					distanceText.setText("Distance : "+miles+"miles");

				}else{
					// The same three-decimal rounding in kilometres: 2500 m shows as 2.5km and
					// 1234.56 m shows as 1.235km.
					double km = distance/1000;
					km = (Math.round(km*1000));
					km = km / 1000;
					distanceText.setText("Distance : "+km+"km");
				}
			}
		}
	}
	
	/**
	 * Location speed is in metres per second; 2.23693629 converts it to mph and 3.6 to km/h, so 5
	 * m/s shows 11.18 mph or 18.00 kph. The unit "401", also the default, selects mph.
	 */
	private void updateSpeedText(){
		if (currentLocation != null) {
			if (speedUnit.equals("401")) {
				speedTextView.setText(String.format("Speed : %.2f mph",
						(float) (currentLocation.getSpeed() * 2.23693629)));
			} else {
				speedTextView.setText(String.format("Speed : %.2f kph",
						(float) (currentLocation.getSpeed() * 3.6)));
			}
		}
	}
	
	/**
	 * Parses routeId into points on a worker thread, then on the UI thread draws numbered pins and
	 * the route line, sums the leg lengths, and sets up the navigation panel. It reads and writes
	 * the activity's route fields directly, and the routes dialog starts a new instance for each
	 * chosen route.
	 */
	private class RouteLoadTask extends AsyncTask<String, Object, String> {
		
		ProgressDialog progressDialog;
		/**
		 * 1-based number drawn on each pin and used in its title, so the first point is titled
		 * 'Point 1'.
		 */
		private int pointNumber = 1;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LocationMapActivity.this, "", "Loading...");
			// Only the lists are emptied here; the previous route's polylines and markers are
			// removed from the map by the routes dialog's save listener before this task starts.
			routePoints.clear();
			routeLabels.clear();
			routeTrail.clear();
			routeLines.clear();
			routeMarkers.clear();
			routeLength = 0;
			routeIndex = 0;
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty route string leaves the lists empty, so onPostExecute draws nothing.
			if(routeId == null || routeId.equals(""))
				return null;
			
			// For example, '10.5,20.25#11,21' gives two points, (10.5, 20.25) and (11, 21), each
			// trimmed before parsing.
			String [] splittedRoute = routeId.split("#");         //To split the stored coordinates in database           
			for(int j=0;j<splittedRoute.length;j++){
		    String [] splittedCoordinates = splittedRoute[j].trim().split(",");  //To get each co-ordinates lat and long
		    double lat = 0;
		    double lon = 0;
		    // A component that fails to parse stays 0, so a bad latitude or longitude puts that
		    // point on the equator or the prime meridian.
		    try{
		    	lat = Double.parseDouble(splittedCoordinates[0].trim());
		    }catch (NumberFormatException e) {
			}
		    try{
		    	lon = Double.parseDouble(splittedCoordinates[1].trim());
		    }catch (NumberFormatException e) {
			}
		    
		    LatLng latLng = new LatLng(lat, lon);
		    routePoints.add(latLng);
		    // The label is the same direction, degree, minute and second text as the coordinate
		    // bar, and the navigation panel shows it for the next or previous point.
		    routeLabels.add("" + formatCoordinates(routePoints.get(j)));
		        		
		    }
		    
		    // Disabling the arrows touches views, so the change is posted to the UI thread from
		    // this worker method.
		    if(routePoints.size() <= 0){
				runOnUiThread(new Runnable() {
		        	
		            @Override
		            public void run() {
		            	nextButton.setClickable(false);
						previousButton.setClickable(false);
						nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_disabled);
						previousButton.setImageResource(R.drawable.maps_routeon_leftarrow_disabled);
		            }
		        });
				
			}
		    
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed before drawing, so the map is visible while the markers are
			// added.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}		
			
			Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop_pin_ic);
	
			Paint paint  = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Paint.Align.CENTER);
			// One ARGB bitmap of the pin's size is reused as the drawing surface for every marker;
			// each pass draws the pin and the number over the previous content before the marker's
			// icon is created from it.
			Bitmap finalBit = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(finalBit);
			
			/*Add markers to map*/
			
			for(int i=0;i<routePoints.size();i++)
			{
				tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop_pin_ic);

				/* Draw the pin with the point number on the shared marker bitmap */
				canvas.drawBitmap(tempBitmap, 0, 0, paint);
		        // Align.CENTER centres the number horizontally, and the y value is the text
		        // baseline, so the digits sit just above the bitmap's vertical middle.
		        canvas.drawText(""+pointNumber, tempBitmap.getWidth()/2, tempBitmap.getHeight()/2, paint);
		        
			Marker marker = map.addMarker(new MarkerOptions()
	        .position(routePoints.get(i))
	        .icon(BitmapDescriptorFactory.fromBitmap(finalBit))
	        .title("Point " + pointNumber));
			
			routeMarkers.add(marker);
			
			/* Routes trail */
			routeTrail.add(routePoints.get(i));
			// The list is never empty after the add, so each point adds a polyline through all
			// points so far. A route of n points leaves n overlapping lines in routeLines, and the
			// routes dialog removes all of them together.
			if (routeTrail.size() > 0) {
							Polyline routeLine = map.addPolyline(new PolylineOptions().addAll(routeTrail)
										.color(Color.parseColor("#FFC400"))
										.width(4).geodesic(true));
				
				routeLines.add(routeLine);
			}		
			
			pointNumber++;
			}
          			
			// With a single point, index 0 is already the last, so the next arrow is disabled;
			// otherwise the panel shows the label of the second point as the next target.
			if( routeIndex == routePoints.size()-1){
				nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_disabled);
				nextButton.setClickable(false);
			}
			else{
				nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_bg);
				nextButton.setClickable(true);
				navPointValueText.setText(" "+routeLabels.get(routeIndex+1));
			}
			
			// The camera moves to the first point at the current zoomLevel.
			if(routePoints.size()>0){
            CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(routePoints.get(0)).zoom(zoomLevel).build();
            map.animateCamera(CameraUpdateFactory
            .newCameraPosition(cameraPosition));
			}
			// Sums the leg lengths in metres: legs of 1200 m and 800 m give 2000 m, shown as
			// 1.24miles (2000 × 0.00062137) or 2.00km.
			for(int i=0;i<routePoints.size()-1;i++){
				routeLength += CalculationByDistance(routePoints.get(i), routePoints.get(i+1));
			}
			
            if(measurementUnit.equals("201")){
  			  totalDistance = routeLength*0.00062137;
  			  routeTripText.setText(String.format("%.2f", totalDistance) + "miles");
              }else{
              totalDistance = routeLength/1000;
              routeTripText.setText(String.format("%.2f", totalDistance) + "km");
              }
            
            // The label starts at the first point, matching routeIndex 0 set in onPreExecute.
            waypointNameLabel.setText("Point1");
				updateNavigationInfo();
	}
	}
	
	/**
	 * Refreshes the route panel from currentLocation: the speed, the distance and bearing to
	 * routePoints[routeIndex], the time to reach that point, the length of the leg leading into
	 * it, and the time to cover the whole route at the current speed. It returns at once before
	 * the first fix, and the per-point part is skipped while no route is loaded.
	 */
	private void updateNavigationInfo(){
		if (currentLocation != null) {
			
  		float speed = currentLocation.getSpeed();//Metres per second  
      if(speedUnit.equals("401")){
		 speedText.setText(String.format("%.2f",
            (float) (speed * 2.23693629)) + "mph");
	}else{
		speedText.setText(String.format("%.2f",
    		(float) (speed * 3.6)) + "kph");
	  }
	
	LatLng currentLatLng = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
	
	// The bounds check lets this run from updateLocation when no route has been loaded and
	// routePoints is empty.
	if (routeIndex < routePoints.size() && routePoints.get(routeIndex) != null) {
	
	LatLng tempRouteLatLng = routePoints.get(routeIndex);
	double distance = CalculationByDistance(currentLatLng, tempRouteLatLng);
	
      // The metre distance is shown as miles (× 0.000621371) when the unit is "201", otherwise as
      // km; for example, 1500 m shows 0.93miles or 1.50km.
      if(measurementUnit.equals("201")){
	      distanceToWayPointText.setText(String.format("%.2f", distance*0.000621371) + "miles");
      }else{
		  distanceToWayPointText.setText(String.format("%.2f", distance/1000) + "km");  
          }
	
	if(! currentLocation.hasBearing()){
		currentLocation.setBearing(heading);
	}
	
	Location tempRouteLocation  = new Location("");
	tempRouteLocation.setLatitude(tempRouteLatLng.latitude);
	tempRouteLocation.setLongitude(tempRouteLatLng.longitude);
	
	// bearingTo gives degrees east of true north in the range -180 to 180; adding 360 to negative
	// values maps the result to 0 to 360, so -90 becomes 270 and is shown as 270°.
	float bearingTo = currentLocation.bearingTo(tempRouteLocation);
	
	if(bearingTo < 0)
		bearingTo += 360;	
		
	bearingTo = Math.round(bearingTo);
	courseText.setText(bearingTo+"\u00B0");
	
	/* Time to reach the current route point */
	String eta = "0.0";
	double ttg = 0.0;
	// The time to go in seconds is distance over speed, split into unpadded hours, minutes and
	// seconds: 4000 m at 2 m/s is 2000 s, shown as 0:33:20, and 3725 s shows as 1:2:5. At zero
	// speed the text stays '0.0'.
	if (speed > 0) {
		ttg = (distance/speed);
		int s = (int) ((long) ttg);
		int hrs = s / 3600;
		int mins = (s - (hrs * 3600)) / 60;
		int sec = (s - (hrs * 3600 + mins * 60));
		eta = hrs + ":" + mins + ":" + sec;
	}
	etaWpText.setText("ETA-WP: " + eta);
	
	// This local hides the totalDistance field, which keeps the converted whole-route length.
	double totalDistance = 0.0;
	// The leg runs from the previous route point to the current target; at index 0 there is no
	// previous point, so 0 is shown.
	if (routeIndex != 0) {
		totalDistance = CalculationByDistance(routePoints.get(routeIndex-1), routePoints.get(routeIndex));
	}
	
	if(measurementUnit.equals("201")){
	totalDistanceText.setText(String.format("%.2f", totalDistance*0.000621371) + "miles");
	
     }else{
     totalDistanceText.setText(String.format("%.2f", totalDistance/1000) + "km");
     }
	}
	
	/* Time to travel the whole route */
	String eta = "0.0";
	// This uses the full route length whatever the progress: 9000 m at 2.5 m/s is 3600 s, shown as
	// 'ETA: 1:0:0'. It is written even when no route is loaded, using routeLength 0.
	double ttg = 0.0;
	if (speed > 0) {
		ttg = (routeLength/speed);
		int s = (int) ((long) ttg);
		int hrs = s / 3600;
		int mins = (s - (hrs * 3600)) / 60;
		int sec = (s - (hrs * 3600 + mins * 60));
		eta = hrs + ":" + mins + ":" + sec;
	}
	
	etaText.setText("ETA: " + eta);
			
	}
}
      
      /**
       * Returns the metre distance that Location.distanceTo computes on the WGS84 ellipsoid; the
       * float result is widened to double. The measurement, route-length and navigation code all
       * use it.
       */
      public double CalculationByDistance(LatLng StartP, LatLng EndP) {
    	    Location locationA = new Location("Point A");
    	    locationA.setLatitude(StartP.latitude);
    	    locationA.setLongitude(StartP.longitude);

    	    Location locationB = new Location("Point B");
    	    locationB.setLatitude(EndP.latitude);
    	    locationB.setLongitude(EndP.longitude);

    	    float distance = locationA.distanceTo(locationB);
    	    return distance; 
    	    }
      
      /**
       * Keeps the latest accelerometer and magnetometer readings. Once both exist, it derives the
       * azimuth, stores it in heading in radians, and shows it as whole degrees from 0 to 360. It
       * runs on every sensor event at game rate.
       */
      SensorEventListener sensorListener = new SensorEventListener() {
    	  
          float accelerometerValues[];
          float magnetometerValues[];
          float azimuth;

          @Override
          public void onSensorChanged(SensorEvent event) {
              if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                  magnetometerValues = event.values;
              
              if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                  accelerometerValues = event.values;

              if (magnetometerValues != null && accelerometerValues != null) {
                    float rotationMatrix[] = new float[16];
                    float inclinationMatrix[] = new float[16];

                    // getRotationMatrix returns false for unusable readings; azimuth then keeps
                    // its previous value, which is still stored and shown.
                    if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                            accelerometerValues, magnetometerValues)) {

                        // orientation contains azimuth, pitch and roll
                        float orientation[] = new float[3];
                        SensorManager.getOrientation(rotationMatrix, orientation);
                        azimuth = orientation[0];
                    }

                    heading = azimuth;
                    // The azimuth from getOrientation lies between -π and π; converting it to
                    // degrees and adding 360 to negative values gives 0 to 360, so -1.5708 rad
                    // becomes -90° and then 270°.
                    float azimuthDeg = azimuth * (180f / (float) Math.PI);
                    
                    float rotation = azimuthDeg<0 ? (360f + azimuthDeg) : azimuthDeg ;
                    
                    // The int cast truncates, so 270.9 shows as 270°.
                    headingDegreesText.setText((int)rotation + "\u00B0");
                    
                    // The heading letter is updated only while the coordinate panel is open; that
                    // text view is looked up in onMapReady, which runs before this branch can be
                    // reached.
                    if (!coordsOverlayHidden) {
                    	/* Show heading letter */
                    	if (rotation >= 0) {
                    		// LocationDirection converts the degrees to a compass letter; a null
                    		// result is shown as '/'.
                    		String headingText = LocationDirection.getDirectionByDegree(rotation);
                        	if(headingText == null)
                        		headingText="/";
    						
                    		/* Show heading text (N, S, E etc)*/
                    		LocationMapActivity.this.headingText.setText(getString(R.string.HDG) + " " + headingText);
                    	}
					}
              }
          }

          @Override
          public void onAccuracyChanged(Sensor sensor, int accuracy) {
        	  
          }
      };
      /**
       * Kept so that onDestroy knows whether a listener was registered.
       */
      private Sensor accelerometer;
      Sensor magnetometer;
      private SensorManager sensorManager;
	  
	/**
	 * Registers the one shared listener for each of the two sensors the device has, at game-rate
	 * delivery. onCreate calls it once, and onDestroy unregisters the listener.
	 */
	private void registerSensors() {
    	  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
          accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

          if (accelerometer != null) {
              sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
          }

          magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

          if (magnetometer != null) {
              sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
          }
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The client is built and first connected in onMapReady; here it reconnects after a stop.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Updates restart only when the client is already connected; on the first start, onConnected
	 * starts them instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The client is null until the map is ready, so a resume before then does nothing.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}
	}
	
	/**
	 * Inflates the info-window layout once and keeps its text and icon views; onMapReady calls
	 * this before creating the touch listeners that wrap the icons.
	 */
	private void inflateInfoWindow() {
		infoWindowView = (ViewGroup) getLayoutInflater().inflate(R.layout.waypoint_popup, null);
		popupNameText = (TextView) infoWindowView.findViewById(R.id.waypointNameText);
		coordsText = (TextView) infoWindowView.findViewById(R.id.waypointText);
		deleteWayPointView = (ImageView) infoWindowView.findViewById(R.id.deleteWayPoint);
		editWayPointView = (ImageView) infoWindowView.findViewById(R.id.EditWayPoint);
		closeView =(ImageView) infoWindowView.findViewById(R.id.BTN_CLOSE);

	}
	
	/**
	 * Stops location requests while the activity is not visible; onResume or onConnected starts
	 * them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
		}
	}
	
	@Override
	protected void onStop() {
		// Disconnecting the client invalidates it.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}
	
	/**
	 * A single unregister call removes the listener from every sensor it was registered with.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accelerometer != null || magnetometer != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}
	
	/**
	 * Only the SERVICE_DISABLED error code shows a dialog, which offers the system location
	 * settings or lets the user continue; other codes return without action. BadTokenException is
	 * caught because the dialog cannot be shown once the activity's window is gone.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		 if (ConnectionResult.SERVICE_DISABLED == result.getErrorCode()) {

		        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
		                this);
		            alertDialog.setTitle(R.string.GLOBAL_HEADING_GPS_SETTINGS);
		 
		            alertDialog
		                    .setMessage("This application requires GPS connection to work properly. Please make sure you enable this in your device settings")
		                    .setCancelable(false)
		                    .setPositiveButton(R.string.MENU_SETTINGS,
		                      new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,int id) {
		                            Intent myIntent = new Intent(
		                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		                            startActivity(myIntent);
		                        }
		                    })
		                    .setNegativeButton(R.string.GLOBAL_CONTINUE, new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,int id) {
		                        	
		                        dialog.cancel();
		                     }
		                    });
		                try {
						alertDialog.create().show();
		              } catch (BadTokenException e) {
					
				} 

		    Log.i("LocationMap", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		}
		}
	
	@Override
	public void onConnected(Bundle bundle) {
		// The last known fix is applied at once, so the map does not wait for the first periodic
		// update.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
		mGoogleApiClient);
		if (mLastLocation != null) {
			updateLocation(mLastLocation);
		}
		// Updates use mLocationRequest and call back onLocationChanged.
		startLocationUpdates();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Attempt to reconnect
		mGoogleApiClient.connect();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Kept before updating the view.
		mLastLocation = location;
		updateLocation(location);
	}
	
	/**
	 * Moves to the stored position at the current zoomLevel with tilt reset to 0; with no fix this
	 * is 0,0.
	 */
	private void moveToCurrentLocation() {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(getCurrentLatLng())
				.zoom(zoomLevel).tilt(0).build();
		map.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}
	
	/**
	 * Animates without a completion callback; the zoom buttons and the layers dialog use it.
	 */
	private void animateCamera(CameraUpdate up){
		animateCameraWithCallback(up, null);
	}
	private void animateCameraWithCallback(CameraUpdate up, CancelableCallback cancelable){
		map.animateCamera(up, cancelable);
	}
	
	/**
	 * Applies one fix. It falls back to the map's my-location dot when the argument is null, then
	 * stores the position, recentres the camera, refreshes the speed and navigation text, starts
	 * the one-time reverse geocode, and extends the track while tracking. It returns early while
	 * there is no location or no map.
	 */
	private void updateLocation(Location location) {
		if (location == null && map!= null && map.isMyLocationEnabled()) {
			location = map.getMyLocation();
		}
		// The map is null until onMapReady, so a fix that arrives earlier is dropped.
		if (location == null || map == null) {
			return;
		}
	
		currentLocation = location;
		// The Geocoder is created on every fix, but only the one-time lookup below uses it.
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		/* Move camera position */
		currentLatitude = location.getLatitude();
		currentLongitude = location.getLongitude();
		
		// Every fix recentres the camera, so panning away from the position is undone by the next
		// update.
		moveToCurrentLocation();
		
		updateSpeedText();
		
		updateNavigationInfo();
		
		// Reverse geocoding runs once per activity instance, on a background thread because the
		// lookup blocks on the network. The flag is set even when the lookup fails, so it is not
		// retried.
		if (!geocoded) {
			final Location fix = location;
			new Thread(new Runnable() {
				public void run() {
					try {
						// Asks for at most one address. Only the parts that the address has are
						// written to CurrentLocation; missing parts keep their earlier values.
						List<Address> listAddresses = geocoder.getFromLocation(
								fix.getLatitude(), fix.getLongitude(), 1);
						if (null != listAddresses && listAddresses.size() > 0) {
							if ( listAddresses.get(0).getLocality() != null ){
								CurrentLocation.setCurrentCityName(listAddresses.get(0)
										.getLocality());
							}
							if ( listAddresses.get(0).getAdminArea() != null ){
								CurrentLocation.setCurrentStateName(listAddresses.get(0)
										.getAdminArea());
							}
							if ( listAddresses.get(0).getCountryName() != null ){
								CurrentLocation.setCurrentCountryName(listAddresses.get(0)
										.getCountryName());
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}).start();
			geocoded = true;
		}
		
		// While tracking, each fix appends to trackPoints and redraws the track line through all
		// points so far.
		if (tracking) {

			LatLng target = new LatLng(location.getLatitude(),
					location.getLongitude());
			/* Add new location to tracking points (route) */
			trackPoints.add(target);
			/* Update tracking line to map */
			if (trackLine != null)
				trackLine.remove();
			trackLine = map.addPolyline(new PolylineOptions()
					.addAll(trackPoints).color(Color.parseColor("#F301DF"))
					.width(4).geodesic(true));
		}
	}
	
	/**
	 * The content view is set in onCreate with R.layout.map.
	 */
	@Override
	public int getLayoutXML() {
		return -1;
	}
		
	@Override
	public int getMenuId() {
		return 1;
	}

	
	/**
	 * Sets up the views, unit preferences, the preference listener and the sensors, then requests
	 * the map asynchronously if Play services are available. The buttons get their click handlers
	 * in onMapReady, so they do nothing until the map is ready.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);
		// Converts 14dp to pixels for the numbers on route pins; at density 2.0 this is 28.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());  
		mapWrapper = (MapWrapperLayout)findViewById(R.id.map_relative_layout); 
		routeInfoLayout = (LinearLayout)findViewById(R.id.LNL_INFO2_PARENT);
		nextButton = (ImageView)findViewById(R.id.nextButton);
		previousButton = (ImageView) findViewById(R.id.previousButton);
		// The route panel stays hidden until a route is chosen in the routes dialog.
		routeInfoLayout.setVisibility(View.GONE);
		// Starts from the position CurrentLocation already holds; 0,0 there means none is known.
		currentLatitude = CurrentLocation.getCurrentLat();
		currentLongitude = CurrentLocation.getCurrentLon();
		// Obtain the SharedPreferences.
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
		measurementUnit = prefs.getString(getString(R.string.measurement_unit_key), "201");
		speedUnit = prefs.getString(getString(R.string.speed_unit_key), "401");
		
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			 @Override
		    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
					// Reads through the prefs field rather than the p argument; the listener is
					// registered on prefs, so both are the same object.
					if (key.equals(getString(R.string.measurement_unit_key))) {
						measurementUnit = prefs.getString(
								getString(R.string.measurement_unit_key),
								"201");
					} else if (key.equals(getString(R.string.speed_unit_key))) {
						speedUnit = prefs.getString(
								getString(R.string.speed_unit_key),
								"401");
					}
		        }
		 };
		 prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		
		//register Accelerometer and Magnetometer
		registerSensors();
		
		rightButton = (ImageButton)findViewById(R.id.IMB_RIGHT);
		titleButton = (ImageButton)findViewById(R.id.IMB_TITLE);
		leftButton = (ImageButton)findViewById(R.id.IMB_LEFT);
		rightButton.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		waypointNameLabel = (TextView)findViewById(R.id.TXV_WP_NAME);
		etaText = (TextView) findViewById(R.id.TXV_ETA);
		etaWpText = (TextView) findViewById(R.id.TXV_ETA_WP);
        headingDegreesText = (TextView) findViewById(R.id.TXV_ROUTE_HEADING);
        courseText = (TextView) findViewById(R.id.txt_course);
		speedText = (TextView) findViewById(R.id.TXV_ROUTE_SPEED);
		distanceToWayPointText = (TextView) findViewById(R.id.TXV_DISTANCE_WP);
		totalDistanceText = (TextView) findViewById(R.id.TXV_DISTANCE_TOTAL);
		routeTripText =  (TextView) findViewById(R.id.TXV_ROUTE_TRIP);
		navPointTitleText = (TextView) findViewById(R.id.TXV_ROUTE_NAV_POINT_TITLE);
		navPointValueText = (TextView) findViewById(R.id.TXV_ROUTE_NAV_POINT_VAL);
		speedTextView = (TextView) findViewById(R.id.TXV_MAP_SPEED);
		touchLayout = (LinearLayout)findViewById(R.id.touchLayout);
		latLonTouchText = (TextView) findViewById(R.id.LatLonTouchDetails);
		
		// Only a SUCCESS result loads the map; any other code shows a message dialog instead.
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		new MapUtils(this);
		
		Log.d("FishingMobile", "Google Play Available?"+statusCode);
		if(statusCode == ConnectionResult.SUCCESS){
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			// The callback runs on the UI thread once the map exists, and all map-dependent setup
			// is inside it.
			fragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					// Connecting leads to onConnected, which applies the last fix and starts
					// periodic updates.
					buildGoogleApiClient();
					mGoogleApiClient.connect();
					map.getUiSettings().setZoomControlsEnabled(false);
					map.getUiSettings().setTiltGesturesEnabled(true);
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					if (map != null) {
						// The my-location layer supplies map.getMyLocation, which
						// initLocationFromMap and updateLocation read.
						map.setMyLocationEnabled(true);
						map.getUiSettings().setMyLocationButtonEnabled(true);
						animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
						// Fills the position from the map only when none is known yet.
						initLocationFromMap();
					}
					
					// The built-in button is turned off again; the layout's own myLocationButton,
					// wired below, moves the camera instead.
					map.getUiSettings().setMyLocationButtonEnabled(false);
					moveToCurrentLocation();
					
					// The wrapper needs the map before info windows can receive touches, so this
					// runs before the marker listeners are set.
					mapWrapper.init(map, getPixelsFromDp(LocationMapActivity.this, 45));
					map.setOnMapClickListener(LocationMapActivity.this);
			    	map.setOnMarkerClickListener(LocationMapActivity.this);
			    	map.setOnMarkerDragListener(LocationMapActivity.this);
			    	map.setOnMapLongClickListener(LocationMapActivity.this);
			    	
			    	//MARKER EVENT HANDLERS
					inflateInfoWindow();

					// Setting custom OnTouchListener which deals with the pressed state
			        // so it shows up
			        deleteTouchListener = new OnInfoWindowElemTouchListener(deleteWayPointView) {
						
						// Confirming deletes the row matching selectedPointId from the strike or
						// waypoint table, chosen by which list holds the marker, then removes the
						// marker from the map. The dialog text names waypointName as set by
						// showMarkerInfo.
						@Override
						protected void onClickConfirmed(View v, final Marker marker) {
						
							warningDialog = new Dialog(LocationMapActivity.this, R.style.CustomDialog);
		    				
		    				warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    				warningDialog.setCancelable(true);
		    		        warningDialog.setContentView(R.layout.map_attention);
		    		        TextView deleteText = (TextView) warningDialog.findViewById(R.id.TXV_TEXT_RETURN);
		    		        deleteText.setText("This action will permanently delete the waypoint '"+ waypointName +"' Are you sure you want to delete this waypoint?");
		    				
		    				Button yesButton = (Button) warningDialog.findViewById(R.id.BTN_SAVE);
		    				Button noButton = (Button) warningDialog.findViewById(R.id.BTN_CANCEL);
		    				warningDialog.show();
		    				yesButton.setOnClickListener(new View.OnClickListener() {
		    					
		    					@Override
		    					public void onClick(View v) {
		    						
		    						// markerId is only a flag: 0 when a strike row was deleted, 1
		    						// for a waypoint. Only waypoints are also dropped from
		    						// waypointMarkers.
		    						final int markerId;
		    						
		    						// selectedPointId was set when showMarkerInfo filled this
		    						// marker's window, just before the icon was tapped.
		    						database = dbHelper.getWritableDatabase();
									/* Delete from database */
									if (strikeMarkers.contains(marker)) {
										database.delete("StrickMarkertbl",
												"MarkerId = "
														+ selectedPointId, null);
										markerId = 0;
									} else {
										markerId = 1;
										database.delete("SingleWayPointtbl",
												"PointId = " + selectedPointId,
												null);
									}

									database.close();
									dbHelper.close();
									
									if(warningDialog!=null && warningDialog.isShowing())
										warningDialog.dismiss();

									if (markerId != 0) {
										waypointMarkers.remove(marker);
									}

									marker.remove();
		    					}
		    				});
		    				
		    				noButton.setOnClickListener(new View.OnClickListener() {
		    					
		    					@Override
		    					public void onClick(View v) {
		    						
		    						if(warningDialog!=null && warningDialog.isShowing())
										warningDialog.dismiss();
		    					}
		    				});
							
						}
					};
					
					deleteWayPointView.setOnTouchListener(deleteTouchListener);		

					// Edit opens a form prefilled with the marker's name and its coordinates split
					// into direction, degrees, minutes and seconds. The Check* watchers are
					// attached only after the prefill, so they see only the user's own edits.
					editTouchListener = new OnInfoWindowElemTouchListener(editWayPointView) {
						
						@Override
						protected void onClickConfirmed(View v, final Marker marker) {
							
							wayPointEditDialog = new Dialog(LocationMapActivity.this, R.style.CustomDialog);
							wayPointEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							wayPointEditDialog.setCancelable(true);
							wayPointEditDialog.setContentView(R.layout.waypoint_edit);
							wayPointEditDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

							final EditText pointName = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_WAYPOINT_NAME);
							final EditText latDir = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LAT_DIR);
							final EditText latDgrs = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LAT_DEGREE);
							final EditText latMins = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LAT_MIN);
							final EditText latSecs = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LAT_SEC);
							final EditText longDir = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LONG_DIR);
							final EditText longDgrs = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LONG_DEGREE);
							final EditText longMins = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LONG_MIN);
							final EditText longSecs = (EditText) wayPointEditDialog
									.findViewById(R.id.EDT_LONG_SEC);

							Button saveButton = (Button) wayPointEditDialog
									.findViewById(R.id.BTN_SAVE);
							Button cancelButton = (Button) wayPointEditDialog
									.findViewById(R.id.BTN_CANCEL);

							pointName.setText(waypointName); // as showMarkerInfo found it for this window

							/* Get this way point coordinates */

							double latD, longD;

							// Coordinates come from the marker's map position, with the sign
							// turned into N/S or E/W as in showMarkerInfo.
							latD = marker.getPosition().latitude;
							longD = marker.getPosition().longitude;

							if (latD < 0) {
								latD = (-latD);
								latDir.setText("S");
							} else {
								latDir.setText("N");
							}
							if (longD < 0) {
								longD = (-longD);
								longDir.setText("W");
							} else {
								longDir.setText("E");
							}

							String latitude = Location.convert(latD,
									Location.FORMAT_SECONDS);
							String longitude = Location.convert(longD,
									Location.FORMAT_SECONDS);

							String[] latArray = latitude.split(":");
							String[] longArray = longitude.split(":");

							for (int j = 0; j < latArray.length; j++) {
								if (j == 0) {
									latDgrs.setText(latArray[j]);
								} else if (j == 1) {
									latMins.setText(latArray[j]);
								} else {
									latSecs.setText(latArray[j]);
								}
							}

							for (int j = 0; j < longArray.length; j++) {

								if (j == 0) {
									longDgrs.setText(longArray[j]);
								} else if (j == 1) {
									longMins.setText(longArray[j]);
								} else {
									longSecs.setText(longArray[j]);
								}
							}
							latDgrs.addTextChangedListener(new CheckLatitudeDegree(
									latDgrs));
							latMins.addTextChangedListener(new CheckLatitudeMinutes(
									latMins));
							latSecs.addTextChangedListener(new CheckLatitudeSeconds(
									latSecs));
							longDgrs.addTextChangedListener(new CheckLongitudeDegree(
									longDgrs));
							longMins.addTextChangedListener(new CheckLongitudeMinutes(
									longMins));
							longSecs.addTextChangedListener(new CheckLongitudeSeconds(
									longSecs));
							wayPointEditDialog.show();

							saveButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// The returned list is read by position: 0 is the latitude as
									// a Double, 1 its direction string, 2 the longitude, and 3 its
									// direction.
									MapUtils utils = new MapUtils(getApplicationContext());
									double latDegrees = 0, longDegrees = 0;
									String latDirection=null, longDirection=null;

									List<Object> coordinates = utils.getCoordinates(latDir, latDgrs, latMins, latSecs, longDir, longDgrs, longMins, longSecs);
									
									latDegrees = (Double) coordinates.get(0);
									latDirection = (String) coordinates.get(1);
									longDegrees = (Double) coordinates.get(2);
									longDirection = (String) coordinates.get(3);

									String wayPointName = pointName.getText().toString().trim();

									// The row to update is found through the point linked to the
									// marker; a marker with no linked point shows a toast and
									// saves nothing.
									WayPointsData dbWayPoint = WayPointMarkerOptions.getAssociatedPoint(marker);
									if (dbWayPoint == null) {
										Toast.makeText(LocationMapActivity.this,
												"Could not find point",
												Toast.LENGTH_LONG).show();
										return;
									}

									// An empty name leaves the dialog open with a toast, and
									// nothing is written.
									if (wayPointName.length() > 0) {
										database = dbHelper.getWritableDatabase();

										/* Values are bound as arguments */
										String query = "UPDATE SingleWayPointtbl SET pointName=?, latitude=?, longitude=?, latitudeDirection=?, longitudeDirection=? WHERE PointId=?;";
										database.execSQL(query, new Object[] {
												wayPointName,
												String.valueOf(latDegrees),
												String.valueOf(longDegrees),
												String.valueOf(latDirection),
												String.valueOf(longDirection),
												String.valueOf(dbWayPoint.getPointId()) });
										
										// After the update, every waypoint marker is rebuilt from
										// the table, which replaces the edited marker and its
										// linked point.
										database.close();
										dbHelper.close();
										/* Clear all waypoint markers */
										clearWayPointMarkers();
										/* Load all waypoints to map */
										loadWayPointMarkers();
										/* Close waypoint edit dialog */
										if (wayPointEditDialog != null && wayPointEditDialog.isShowing()) {
											wayPointEditDialog.dismiss();
										}
									} else {
										Toast.makeText(LocationMapActivity.this,
												"Please Enter the Name of Point",
												Toast.LENGTH_LONG).show();
									}

								}
							});

							cancelButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (wayPointEditDialog != null && wayPointEditDialog.isShowing()) {
										wayPointEditDialog.dismiss();
									}

								}
							});
							
						}
					};
					
					editWayPointView.setOnTouchListener(editTouchListener);
					
					closeTouchListener = new OnInfoWindowElemTouchListener(closeView) {
						
						@Override
						protected void onClickConfirmed(View v, Marker marker) {
							// Closing only hides the window; the marker stays on the map.
							marker.hideInfoWindow();
						}
					};

					closeView.setOnTouchListener(closeTouchListener);
			        
			        //END MARKER EVENT HANDLERS

			    	
			        map.setInfoWindowAdapter(new InfoWindowAdapter() {
						
						// Returning null here keeps the default window frame and makes the map ask
						// getInfoContents for the body.
						@Override
						public View getInfoWindow(Marker marker) {
							
							return null;
						}
						
						@Override
						public View getInfoContents(Marker marker) {
							// The same view object is returned for every marker after being
							// refilled for this one.
							showMarkerInfo(marker);
							return infoWindowView;
						}
					});
								
				    rightButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(LocationMapActivity.this, LogFishActivity.class));
								// The map activity finishes when the log screen opens, so going
								// back does not return here.
								finish();
							}
						});
				    
				    titleButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				    
				    leftButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent gotoSettings = new Intent(LocationMapActivity.this, SettingsActivity.class);
				            // NO_HISTORY keeps the settings screen off the back stack once the
				            // user leaves it.
				            gotoSettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				            startActivity(gotoSettings);
						}
					});
				    
				    // Markers are shown at start according to the saved checkbox flags; a flag
				    // that was never set counts as off.
				    waypointPrefs = getSharedPreferences("waypoint_prefs", 0);
				    if(isWayPointChecked()){
				    	/* Load waypoint markers to current map */
				    	loadWayPointMarkers();
				    }
				    strikerPrefs = getSharedPreferences("striker_marker_prefs", 0);
				    if(isStrikeMarkerChecked()){
				    	/* Load strike markers to current map */
						loadStrikeMarkers();
				    }
				    // dbHelper is created after the initial loads, which open their own helpers.
				    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(LocationMapActivity.this);
					/* Create database helper */
					dbHelper = new DatabaseHelper(LocationMapActivity.this);
				    
				    routesButton = (Button) findViewById(R.id.BTN_ROUTES);
				    trackButton = (Button) findViewById(R.id.BTN_TRACK);
					measureButton = (ImageButton) findViewById(R.id.IMB_MEASURE);
					latitudeText = (TextView) findViewById(R.id.TXV_LATITUDE);
					longitudeText = (TextView) findViewById(R.id.TXV_LONGITUDE);
					headingText = (TextView) findViewById(R.id.hdg);
					searchField = (EditText) findViewById(R.id.EDT_SEARCH);
					distanceLayout = (LinearLayout)findViewById(R.id.distanceLayout);
					distanceText = (TextView)findViewById(R.id.distanceTextView);
					coordsLayout = (LinearLayout) findViewById(R.id.LNL_INFO);
					coordsOverlayButton = (ImageButton) findViewById(R.id.IMB_COORD_OVERLAY);
					// Opening the coordinate panel switches off measure mode and removes its line
					// and markers. It also hides the distance and tap-coordinate panels, enables
					// the compass, and fills the two coordinate fields from the last fix. Closing
					// it hides the panel and the compass.
					coordsOverlayButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (coordsOverlayHidden) {
								
								sendEvent("Location map", "Heading");

								if (measuring) {
									
									// The measure markers are removed only together with the line.
									if (measureLine != null) {
										measureLine.remove();
										measureEndMarker.remove();
										measureStartMarker.remove();
									}
								}
								
								map.getUiSettings().setCompassEnabled(true);
								distanceLayout.setVisibility(View.GONE);
								routePanelHidden = true;
								touchLayout.setVisibility(View.GONE);
								measureButton.setImageResource(R.drawable.maps_bottombar_measure_bg);
								measuring = false;
								coordsOverlayHidden = false;
								coordsOverlayButton.setImageResource(R.drawable.maps_bottombar_coordinates_on_bg);
								coordsLayout.setVisibility(View.VISIBLE);
								// formatCoordinates joins latitude and longitude with ', ', so
								// splitting on that separator gives the latitude text and the
								// longitude text.
								LatLng currentPosition = new LatLng(currentLatitude, currentLongitude);
								String formattedCoords = formatCoordinates(currentPosition);
								String[] coords = formattedCoords.split(", ");
								latitudeText.setText(String.valueOf(coords[0]));
								longitudeText.setText(String.valueOf(coords[1]));
							}else{
								coordsOverlayHidden = true;
								map.getUiSettings().setCompassEnabled(false);
								coordsOverlayButton.setImageResource(R.drawable.maps_bottombar_coordinates_bg);
								coordsLayout.setVisibility(View.GONE);
							}
						}
					});
					
					touchOverlayButton = (ImageButton) findViewById(R.id.IMB_COORD_TOUCH_OVERLAY);
					touchOverlayButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					// Logs a strike marker at the last fix, with the current time as its date,
					// then redraws all strike pins. It is refused while the position is still 0,0.
					sendEvent("Location map", "Strike marker");
					
					// 0,0 means no position is known yet
					if (currentLatitude == 0 && currentLongitude == 0) {
						Toast.makeText(LocationMapActivity.this, R.string.DASHBOARD_MESSAGE_NO_FIX, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The format is month/day/year with a 12-hour clock and AM/PM marker, in the
					// device's default locale.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm aa");
					Calendar c = Calendar.getInstance();// Get the time according to the system time
					String date = sdf.format(c.getTime());
					
					database = dbHelper.getWritableDatabase();
					// MarkerId is left out of the insert; the date becomes the first part of the
					// pin's 'date#id' title.
					String query = "INSERT INTO StrickMarkertbl (Markerlat,Markerlon,MarkerDate)VALUES ('"
					+ String.valueOf(currentLatitude) + "','"
					+ String.valueOf(currentLongitude)+ "','"
					+ date+"');";
					database.execSQL(query);
					
					database.close();
					dbHelper.close();

					/* Display toast message */
					Toast.makeText(LocationMapActivity.this,
							R.string.DASHBOARD_MESSAGE_LOG_STRIKE_SUCC_2,
							Toast.LENGTH_LONG).show();
					
					// The pins are reloaded whether or not strike markers are switched on in the
					// markers dialog.
					clearStrikeMarkers();
					loadStrikeMarkers();
					}
					});
					
					addWayPointButton = (ImageButton)findViewById(R.id.IMB_ADD_WAYPOINT);
					// The add dialog offers two paths: the current location, which opens a form
					// prefilled with the last fix, or typed GPS coordinates, which opens an empty
					// form with range watchers.
					addWayPointButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							addNewDialog = new Dialog(LocationMapActivity.this, R.style.CustomDialog);
							
							addNewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							addNewDialog.setCancelable(true);
					        addNewDialog.setContentView(R.layout.waypoint_add_start);
					        addNewDialog.show();
					        
					        LinearLayout location = (LinearLayout) addNewDialog.findViewById(R.id.myLocationLayout);
					        LinearLayout gpsCoords = (LinearLayout) addNewDialog.findViewById(R.id.myGPScordLayout);
					        // This TextView hides the currentLocation field inside the handler; it
					        // only shows the last fix as text.
					        TextView currentLocation = (TextView) addNewDialog.findViewById(R.id.currentLocation);
					        Button cancelButton = (Button) addNewDialog.findViewById(R.id.BTN_CANCEL);
					        
					        String latSDir, longSDir;
					        
					        if (currentLatitude < 0){
					        	latSDir = "S";
					        }else{
					        	latSDir = "N";
					        }
					        if (currentLongitude < 0){
					        	longSDir = "W";
					        }else{
					        	longSDir = "E";
					        }
					        String tempLat=null, tempLong=null;
					        // Math.abs drops the sign, because the direction letter computed above
					        // already carries it.
					        String latitude = Location.convert(Math.abs(currentLatitude), Location.FORMAT_SECONDS);
					        String longitude = Location.convert(Math.abs(currentLongitude), Location.FORMAT_SECONDS);
					        
					        String[] latArray = latitude.split(":");
					        String[] longArray = longitude.split(":");
					        
				        for(int j=0; j<latArray.length; j++){
				    		if(j==0){
				    			tempLat = latSDir+" "+latArray[j]+"\u00B0 ";
				    		}else if(j==1){
				    			tempLat = tempLat+latArray[j]+"\u2019 ";
				    		}else{
					    		String s = latArray[j];
								int index = s.lastIndexOf(".");
								if(index != -1){
									tempLat = tempLat+s.substring(0,Math.min(s.length(),index+3))+"\u201d ";
								}else{
									tempLat = tempLat+latArray[j]+"\u201d ";
								}
				    		}
				    	}
				        
				    	for(int j=0; j<longArray.length; j++){
				    		if(j==0){
				    			tempLong = longSDir+" "+longArray[j]+"\u00B0 ";
				    		}else if(j==1){
				    			tempLong = tempLong+longArray[j]+"\u2019 ";
				    		}else{
						    	String s = longArray[j];
								int index = s.lastIndexOf(".");
								if(index != -1){
									tempLong = tempLong+s.substring(0,Math.min(s.length(),index+3))+"\u201d ";
								}else{
									tempLong = tempLong+longArray[j]+"\u201d ";
								}
				    		}
				    	}
				        
				        currentLocation.setText(tempLat+" "+tempLong);
				        
				        cancelButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(addNewDialog!=null && addNewDialog.isShowing())
									addNewDialog.dismiss();
							}
						});
				        
				        // The current-location form is prefilled from the last fix and, unlike the
				        // typed-coordinates form, gets no Check* watchers.
				        location.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								locDialog = new Dialog(LocationMapActivity.this, R.style.CustomDialog);    
						    	 
						        locDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						        locDialog.setCancelable(true);
						        locDialog.setContentView(R.layout.waypoint_add);
						        
						        final EditText pointNameField = (EditText) locDialog.findViewById(R.id.EDT_LOC_DESC);
						        final EditText latDir = (EditText) locDialog.findViewById(R.id.EDT_LAT_DIR);
						        final EditText latDgrs = (EditText) locDialog.findViewById(R.id.EDT_LAT_DEGREE);
						        final EditText latMins = (EditText) locDialog.findViewById(R.id.EDT_LAT_MIN);
						        final EditText latSecs = (EditText) locDialog.findViewById(R.id.EDT_LAT_SEC);
						        final EditText longDir = (EditText) locDialog.findViewById(R.id.EDT_LONG_DIR);
						        final EditText longDgrs = (EditText) locDialog.findViewById(R.id.EDT_LONG_DEGREE);
						        final EditText longMins = (EditText) locDialog.findViewById(R.id.EDT_LONG_MIN);
						        final EditText longSecs = (EditText) locDialog.findViewById(R.id.EDT_LONG_SEC);
						        
						        Button saveButton = (Button) locDialog.findViewById(R.id.BTN_SAVE);
						        Button cancelButton = (Button) locDialog.findViewById(R.id.BTN_CANCEL);
						        
						      //Set the current GPS coordinates in Degrees, minutes and seconds in latDir,latDgrs,latMins,latSecs,longDir,longDgrs,longMins,longSecs
						        double latD, longD;
						        
						        // Zero counts as N and E here, matching the >= test in
						        // onMapLongClick.
						        if (currentLatitude >= 0){
						        	latDir.setText("N");
						        	latD = currentLatitude;
						        }else{
						        	latDir.setText("S");
						        	latD = currentLatitude*(-1);
						        }
						        if (currentLongitude >= 0){
						        	longDir.setText("E");
						        	longD = currentLongitude;
						        }else{
						        	longDir.setText("W");
						        	longD = currentLongitude*(-1);
						        }
						        
						        String latitude = Location.convert(latD, Location.FORMAT_SECONDS);
						        String longitude = Location.convert(longD, Location.FORMAT_SECONDS);
						        
						        String[] latArray = latitude.split(":");
						        String[] longArray = longitude.split(":");
						        
						        for(int j=0; j<latArray.length; j++){
						        	if(j==0){
						        		latDgrs.setText(latArray[j]);
						        	}else if(j==1){
						        		latMins.setText(latArray[j]);
						        	}else{
						        		latSecs.setText(latArray[j]);
						        	}
						        }
						        
						        for(int j=0; j<longArray.length; j++){
						        	if(j==0){
						        		longDgrs.setText(longArray[j]);
						        	}else if(j==1){
						        		longMins.setText(longArray[j]);
						        	}else{
						        		longSecs.setText(longArray[j]);
						        	}
						        }
						        
						        locDialog.show();
						        
						        saveButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String wayPointName = pointNameField.getText().toString().trim();
										
										MapUtils utils = new MapUtils(getApplicationContext());
										
										double latDegrees=0, longDegrees=0;
										String latDirection=null, longDirection=null;
										
										// The typed or prefilled fields are converted into decimal
										// degrees and direction strings by MapUtils, read by
										// position as in the edit form.
										List<Object> coordinates = utils.getCoordinates(latDir, latDgrs, latMins, latSecs, longDir, longDgrs, longMins, longSecs);
										latDegrees = (Double) coordinates.get(0);
										latDirection = (String) coordinates.get(1);
										longDegrees = (Double) coordinates.get(2);
										longDirection = (String) coordinates.get(3);
										
										if(wayPointName.length()>0 ){
											database = dbHelper.getWritableDatabase();
											/* Values are bound as arguments */
											String query = "INSERT INTO SingleWayPointtbl (pointName,latitude,longitude,latitudeDirection,longitudeDirection) VALUES (?,?,?,?,?);";
											database.execSQL(query, new Object[] {
													wayPointName,
													String.valueOf(latDegrees),
													String.valueOf(longDegrees),
													String.valueOf(latDirection),
													String.valueOf(longDirection) });

											database.close();
											dbHelper.close();

											/* Close dialog */
											if (locDialog != null && locDialog.isShowing()) {
												locDialog.dismiss();
											}
											// Both the form and the choice dialog close after a
											// successful save.
											if (addNewDialog != null && addNewDialog.isShowing()) {
												addNewDialog.dismiss();
											}
											/* Add single waypoints to map */
											clearWayPointMarkers();
											loadWayPointMarkers();
										}else{
											Toast.makeText(LocationMapActivity.this,
											"Please enter valid values",
											Toast.LENGTH_LONG).show();
										}
									}
								});
								          
								cancelButton.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if(locDialog!=null && locDialog.isShowing())
												locDialog.dismiss();
											
										}
								});
							}
								
						});
						
						// The typed-coordinates form starts empty, and each field gets a Check*
						// watcher for its range.
						gpsCoords.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
						
								locDialog = new Dialog(LocationMapActivity.this, R.style.CustomDialog);    
						    	
						        locDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						        locDialog.setCancelable(true);
						        locDialog.setContentView(R.layout.waypoint_add);
						        
						        final EditText pointNameField = (EditText) locDialog.findViewById(R.id.EDT_LOC_DESC);
						        final EditText latDir = (EditText) locDialog.findViewById(R.id.EDT_LAT_DIR);
						        final EditText latDgrs = (EditText) locDialog.findViewById(R.id.EDT_LAT_DEGREE);
						        final EditText latMins = (EditText) locDialog.findViewById(R.id.EDT_LAT_MIN);
						        final EditText latSecs = (EditText) locDialog.findViewById(R.id.EDT_LAT_SEC);
						        final EditText longDir = (EditText) locDialog.findViewById(R.id.EDT_LONG_DIR);
						        final EditText longDgrs = (EditText) locDialog.findViewById(R.id.EDT_LONG_DEGREE);
						        final EditText longMins = (EditText) locDialog.findViewById(R.id.EDT_LONG_MIN);
						        final EditText longSecs = (EditText) locDialog.findViewById(R.id.EDT_LONG_SEC);
						        
						        Button saveButton = (Button) locDialog.findViewById(R.id.BTN_SAVE);
						        Button cancelButton = (Button) locDialog.findViewById(R.id.BTN_CANCEL);
						        
						        locDialog.show();
						        
						        latDgrs.addTextChangedListener(new CheckLatitudeDegree(latDgrs));
								latMins.addTextChangedListener(new CheckLatitudeMinutes(latMins));
								latSecs.addTextChangedListener(new CheckLatitudeSeconds(latSecs));
								longDgrs.addTextChangedListener(new CheckLongitudeDegree(longDgrs));
								longMins.addTextChangedListener(new CheckLongitudeMinutes(longMins));
								longSecs.addTextChangedListener(new CheckLongitudeSeconds(longSecs));

							
								saveButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String wayPointName = pointNameField.getText().toString().trim();
										
										MapUtils utils = new MapUtils(getApplicationContext());
										
										double latDegrees=0, longDegrees=0; 
										String latDirection=null, longDirection=null;
										
										List<Object> coordinates = utils.getCoordinates(latDir, latDgrs, latMins, latSecs, longDir, longDgrs, longMins, longSecs);
									
										latDegrees = (Double) coordinates.get(0);
										latDirection = (String) coordinates.get(1);
										longDegrees = (Double) coordinates.get(2);
										longDirection = (String) coordinates.get(3);
										
										// The same insert and reload as the current-location path;
										// only the toast wording differs.
										if(wayPointName.length()>0 ){
											database = dbHelper.getWritableDatabase();
											/* Values are bound as arguments */
											String query = "INSERT INTO SingleWayPointtbl (pointName,latitude,longitude,latitudeDirection,longitudeDirection) VALUES (?,?,?,?,?);";
											database.execSQL(query, new Object[] {
													wayPointName,
													String.valueOf(latDegrees),
													String.valueOf(longDegrees),
													String.valueOf(latDirection),
													String.valueOf(longDirection) });

											database.close();
											dbHelper.close();

											/* Close dialog */
											if (locDialog != null && locDialog.isShowing()) {
												locDialog.dismiss();
											}
											if (addNewDialog != null && addNewDialog.isShowing()) {
												addNewDialog.dismiss();
											}
											/* Add single waypoints to map */
											clearWayPointMarkers();
											loadWayPointMarkers();
										}else{
											Toast.makeText(LocationMapActivity.this,
											"Please Enter the valid of Point",
											Toast.LENGTH_LONG).show();
										}
									}
								});
								          
								cancelButton.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if(locDialog!=null && locDialog.isShowing())
												locDialog.dismiss();
										}
								});
							}
						});
					}
				});
					
					layersButton = (ImageButton) findViewById(R.id.IMB_LAYERS);
					waypointsButton = (ImageButton) findViewById(R.id.IMB_WAYPOINTS);
					// Opens the markers dialog with one checkbox per marker kind and an arrow for
					// each that opens the list of saved entries. The checkbox choices are applied
					// and saved only when Close is pressed.
					waypointsButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
							final Dialog dialog = new Dialog(LocationMapActivity.this, R.style.CustomDialog);
							
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					        dialog.setCancelable(true);
					        dialog.setContentView(R.layout.map_markers);
							dialog.show();
							
							final Button closeButton = (Button) dialog.findViewById(R.id.BTN_CLOSE);
							ImageView wayPointArrow = (ImageView) dialog.findViewById(R.id.IMV_ARROW);
							ImageView strikerArrow = (ImageView) dialog.findViewById(R.id.strikeMarker);
							final CheckBox waypointChkBox = (CheckBox)dialog.findViewById(R.id.waypointsCheckBox);
							final CheckBox strikerChkBox = (CheckBox)dialog.findViewById(R.id.strikeMarkerCheckBox);
							
							if(isWayPointChecked()){
								waypointChkBox.setChecked(true);
							}
							if(isStrikeMarkerChecked()){
								strikerChkBox.setChecked(true);
							}
							
							wayPointArrow.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// The list dialog is given the markers dialog as well, in the
									// WayPoint list mode.
									WayPointsListDialog wayPointsListDialog = new WayPointsListDialog(LocationMapActivity.this,WayPointsListDialog.LocationList.WayPoint,dialog);
									
									WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
									
									// The attributes are copied from the dialog's window, widened
									// to full width, and set again after show.
									dialogLayoutParams.copyFrom(wayPointsListDialog.getWindow().getAttributes());
									dialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
									dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

									wayPointsListDialog.show();
									wayPointsListDialog.getWindow().setAttributes(dialogLayoutParams);
									
									wayPointsListDialog.setOnSaveListener(new OnSaveListener() {
										
										@Override
										public void onValueSave(String... values) {
											// values[0] is 'Edit' or 'Delete' after a change in
											// the list, and then all waypoint markers are rebuilt.
											// Any other value is taken as a PointId, and that one
											// point is loaded, shown, and centred on.
											if(values != null){
												if (values[0].equals("Edit")
														|| values[0]
																.equals("Delete")) {
													clearWayPointMarkers();
													loadWayPointMarkers();
												} else {
													/* Load single way point data according to it's id */
													DatabaseHelper dbHelper = new DatabaseHelper(LocationMapActivity.this);
													SQLiteDatabase db = dbHelper.getReadableDatabase();
													WayPointsData point = new WayPointsData();
													// values[0] goes straight into the WHERE clause as
													// the PointId.
													Cursor c = db.rawQuery("SELECT * FROM SingleWayPointtbl WHERE pointId="
																	+ values[0], null);

													if (c != null) {
														if (c.moveToFirst()) {
															do {
																point.setPointName(c.getString(c.getColumnIndex("pointName")));
																point.setLatitude(c.getString(c.getColumnIndex("latitude")));
																point.setLongitude(c.getString(c.getColumnIndex("longitude")));
																point.setLatDir(c.getString(c.getColumnIndex("latitudeDirection")));
																point.setLonDir(c.getString(c.getColumnIndex("longitudeDirection")));
																point.setPointId(c.getString(c.getColumnIndex("PointId")));

															}while (c.moveToNext());
														}
														c.close();
													}
													db.close();
													dbHelper.close();

													String latitude = point.getLatitude();
													String longitude = point.getLongitude();

													// When no row matched, the coordinates stay null and
													// nothing is drawn.
													if (latitude != null && !latitude.equals("")
															&& longitude != null
															&& !longitude.equals("")) {
														/* Setup waypoint marker options */
														MarkerOptions options = WayPointMarkerOptions.setUpOptions(point);

														/* Create new way point marker */
														Marker marker = map
																.addMarker(options);

														WayPointMarkerOptions
																.setAssociatedPoint(
																		marker,
																		point);
														/* Add marker and way point data to maps data */
														if (waypointMarkers.contains(marker)) {
															waypointMarkers.remove(marker);
															marker.remove();
														}else{
															waypointMarkers.add(marker);
														}
														// The camera moves to the chosen point at the
														// current zoomLevel with no tilt.
														CameraPosition cameraPosition = new CameraPosition.Builder()
																.target(marker.getPosition())
																.zoom(zoomLevel).tilt(0).build();
														map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
													}
												}
											}
											
										}
									});
								}
							});
							
							strikerArrow.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// The same list dialog in Striker mode, so values[0] is a
									// strike row's MarkerId.
									WayPointsListDialog wayPointsListDialog = new WayPointsListDialog(LocationMapActivity.this,WayPointsListDialog.LocationList.Striker,dialog);
									
									WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
									
									dialogLayoutParams.copyFrom(wayPointsListDialog.getWindow().getAttributes());
									dialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
									dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
									
									wayPointsListDialog.show();
									wayPointsListDialog.getWindow().setAttributes(dialogLayoutParams);
									
									wayPointsListDialog.setOnSaveListener(new OnSaveListener() {
										
										@Override
										public void onValueSave(String... values) {
											
											if(values != null){
												
												/* Load single strike marker data according to it's id */
												DatabaseHelper dbHelper = new DatabaseHelper(
														LocationMapActivity.this);
												SQLiteDatabase db = dbHelper.getReadableDatabase();
												WayPointsData point = new WayPointsData();
												Cursor c = db.rawQuery("SELECT * FROM StrickMarkertbl WHERE MarkerId="
														+ values[0], null);
												if (c != null) {
													if (c.moveToFirst()) {
														do {
															
															// The date is stored as the point name, giving the
															// pin the same 'date#id' title that
															// loadStrikeMarkers builds.
															point.setPointName(c.getString(c.getColumnIndex("MarkerDate")));
															point.setLatitude(c.getString(c.getColumnIndex("Markerlat")));
															point.setLongitude(c.getString(c.getColumnIndex("Markerlon")));
															point.setPointId(c.getString(c.getColumnIndex("MarkerId")));
															
														} while (c.moveToNext());
													}
													c.close();
												}
												
												db.close();
												dbHelper.close();

												String latitude = point.getLatitude();
												String longitude = point.getLongitude();
												
											
										if (latitude != null && !latitude.equals("")
												&& longitude != null && !longitude.equals("")) {
											
											double lat = 0;
											double lon = 0;											
											// A value that fails to parse stays 0.
											try{
												lat = Double.parseDouble(latitude);
											}catch(NumberFormatException ne){}
											
											try{
												lon = Double.parseDouble(longitude);
											}catch(NumberFormatException ne){}
											/* Define location */
											LatLng location = new LatLng(lat, lon);

											/* Create new strike marker */
											Marker marker = map.addMarker(new MarkerOptions().position(location)
													.title(point.getPointName()+"#"+point.getPointId())
													.icon(BitmapDescriptorFactory
							                    			.fromResource(R.drawable.maps_blue_pin)));
											
											if (strikeMarkers.contains(marker)) {
												strikeMarkers.remove(marker);	
											}else{
												strikeMarkers.add(marker);
											}
											CameraPosition cameraPosition = new CameraPosition.Builder()
													.target(location).zoom(zoomLevel).tilt(0).build();
											map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));																		
											
										}
											}
										}
									});
										
								}
							});
							

							closeButton.setOnClickListener(new OnClickListener() {
										
									@Override
									public void onClick(View v) {
										closeButton.requestFocus();
										// Each kind is cleared and, if ticked, reloaded; commit
										// writes the flag before returning, so onMapReady sees it
										// on the next start.
										if (((strikerChkBox.isChecked()))) {
											Editor editor = strikerPrefs.edit();
											editor.putBoolean("striker_marker_is_checked", true);
											editor.commit();
											/* Add strike markers */
											clearStrikeMarkers();
											loadStrikeMarkers();
										} else {
											Editor editor = strikerPrefs.edit();
											editor.putBoolean("striker_marker_is_checked", false);
											editor.commit();
											/* Clear all striker markers */
											clearStrikeMarkers();
										}
										if (waypointChkBox.isChecked()) {
											Editor editor = waypointPrefs.edit();
											editor.putBoolean("waypoint_is_checked", true);
											editor.commit();
											/* Clear all waypoint markers */
											clearWayPointMarkers();
											/* Load markers to map */
											loadWayPointMarkers();
										} else {
											Editor editor = waypointPrefs.edit();
											editor.putBoolean("waypoint_is_checked", false);
											editor.commit();
											/* Clear waypoints */
											clearWayPointMarkers();
										}
										
										if(dialog!=null && dialog.isShowing())
											dialog.dismiss();
									}
								});
							
						}
					});
					
				layersButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							
		    				// The layers dialog offers satellite or normal map as two checkboxes
		    				// that behave like radio buttons.
		    				AlertDialog.Builder builder = new AlertDialog.Builder(LocationMapActivity.this);
		    				LayoutInflater inflater = getLayoutInflater();
		    				View view = inflater.inflate(R.layout.map_layers, null);
		    				builder.setView(view);
		    				final AlertDialog mapTypeDialog = builder.create();
		    		        mapTypeDialog.show();
		    		        
		    		        Button saveButton = (Button) mapTypeDialog.findViewById(R.id.BTN_SAVE_LOC_LAYER);
		    		        Button cancelButton = (Button) mapTypeDialog.findViewById(R.id.BTN_CANCEL_LOC_LAYER);
		    		        satelliteCheckBox = (CheckBox) mapTypeDialog.findViewById(R.id.CHB_SATELLITE);
		    		        final CheckBox mapViewCheckBox = (CheckBox) mapTypeDialog.findViewById(R.id.CHB_MapView);
		    		        
		    		        if(satelliteEnabled){
		    		        	satelliteCheckBox.setChecked(true);
		    		        }else{
		    		        	mapViewCheckBox.setChecked(true);
		    		        }
		    		        
		    		        // Each listener sets both boxes so exactly one stays ticked.
		    		        // setChecked on the other box re-enters that box's listener, which
		    		        // only repeats the same state, and setChecked with an unchanged value
		    		        // does not notify, so the calls stop there.
		    		        satelliteCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									
									if (!isChecked) {
										mapViewCheckBox.setChecked(true);
										satelliteCheckBox.setChecked(false);
									}else{
										mapViewCheckBox.setChecked(false);
										satelliteCheckBox.setChecked(true);
									}	
								}
							});
		    		        
		    		        mapViewCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									
									if (!isChecked) {
										mapViewCheckBox.setChecked(false);
										satelliteCheckBox.setChecked(true);
									}else{
										satelliteCheckBox.setChecked(false);
										mapViewCheckBox.setChecked(true);
									}	
								}
							});
		    		        
		    		        saveButton.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// Satellite zooms in to 19 and the normal map to 15, and
									// zoomLevel keeps that value for later camera moves.
									if (satelliteCheckBox.isChecked()) {
										if (map != null) {
											map.setMapType(
													GoogleMap.MAP_TYPE_SATELLITE);
											satelliteEnabled = true;
											animateCamera(CameraUpdateFactory.zoomTo(19));
											zoomLevel = 19;
										}
									}else{
										if(mapViewCheckBox.isChecked()){
											if (map != null) {
												map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
												satelliteEnabled = false;
												animateCamera(CameraUpdateFactory.zoomTo(15));
												zoomLevel = 15;
											}	
										}
									}
									if(mapTypeDialog!=null && mapTypeDialog.isShowing())
					    				mapTypeDialog.dismiss();
								}
							});
		    		        
		    		        cancelButton.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									if(mapTypeDialog!=null && mapTypeDialog.isShowing())
					    				mapTypeDialog.dismiss();
								}
							});
						}
					});
					
				myLocationButton = (ImageButton) findViewById(R.id.IMB_MYLOCATION);
				myLocationButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The move is skipped only when there is no fix and the my-location layer
						// is on; otherwise the camera goes to the stored position.
						if ((currentLatitude == 0 && currentLongitude == 0)
								&& map.isMyLocationEnabled()) {
							return;
						}

						moveToCurrentLocation();
					}
				});

				zoomControls = (ZoomControls) findViewById(R.id.ZOOM_CONTROLS);
				zoomControls.setOnZoomInClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The zoom controls change only the camera; zoomLevel is not updated, so
						// the next move to a point uses the earlier zoom.
						if (map != null) {
							animateCamera(CameraUpdateFactory.zoomIn());
						}
					}
				});

				zoomControls.setOnZoomOutClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (map != null) {
							animateCamera(CameraUpdateFactory.zoomOut());
						}
					}
				});
				
				trackButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starting clears earlier points and any old line, and updateLocation then
						// adds each new fix; stopping goes through stopTracking.
						if (tracking) {			
							stopTracking();
						} else {
							sendEvent("Location map", "Track");

							tracking = true;
							trackButton
									.setBackgroundResource(R.drawable.maps_bottombar_track_on);
							trackPoints.clear();
							if (trackLine != null) {
								trackLine.remove();
							}
						}
					}
				});
				
				measureButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Entering measure mode closes the coordinate panel. Leaving it hides the
						// distance panel and removes both measure markers and the line.
						if(! measuring){
							sendEvent("Location map", "Distance measurement");
							coordsOverlayHidden = true;
							coordsOverlayButton.setImageResource(R.drawable.maps_bottombar_coordinates_bg);
							coordsLayout.setVisibility(View.GONE);
							measureButton.setImageResource(R.drawable.maps_bottombar_measure_on_bg);
							measuring = true;
						}
						else{
							distanceLayout.setVisibility(View.GONE);
							measureButton.setImageResource(R.drawable.maps_bottombar_measure_bg);
							measuring = false;
							if (measureStartMarker != null) {
								measureStartMarker.remove();
							}
							if (measureEndMarker != null) {
								measureEndMarker.remove();
							}
							if (measureLine != null) {
								measureLine.remove();
							}
						}
						// routePanelHidden flips on every press, separately from measuring; when
						// it becomes true, the tap-coordinates panel is hidden.
						if(routePanelHidden){
							
							routePanelHidden = false;
						}else{
							routePanelHidden = true;
							touchLayout.setVisibility(View.GONE);
						}
					}
				});

				routesButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						/* Open routes dialog */
						RoutesDialog routes = new RoutesDialog(
								LocationMapActivity.this, routeId, routeName);

						// The routes dialog receives the current route string and name, and its
						// window is sized to its content after show.
						WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
						dialogLayoutParams.copyFrom(routes.getWindow()
								.getAttributes());
						dialogLayoutParams.width = LayoutParams.WRAP_CONTENT;
						dialogLayoutParams.height = LayoutParams.WRAP_CONTENT;

						// values[0] is the route's coordinate string and values[1] its name.
						routes.setOnSaveListener(new OnSaveListener() {

							@Override
							public void onValueSave(String... values) {

								/* Clear routes */
								if (routeLines.size() > 0) {
									for (int i = 0; i < routeLines.size(); i++) {
										routeLines.get(i).remove();
									}
								}

								/* Clear route markers */
								if (routeMarkers.size() > 0) {
									for (int i = 0; i < routeMarkers.size(); i++) {
										routeMarkers.get(i).remove();
									}
								}
								routeInfoLayout.setVisibility(LinearLayout.VISIBLE);
								routeId = values[0];
								routeName = values[1];

								// With an empty route or name, the panel is hidden again and the
								// old route stays cleared.
								if (routeId == null || routeId.equals("")
										|| routeName == null
										|| routeName.equals("")) {
									routeInfoLayout.setVisibility(LinearLayout.GONE);
									return;
								}

								// Tracking is stopped first, which removes the track line.
								if (tracking) {
									stopTracking();
								}

								// A new task instance is started for each load, because an
								// AsyncTask can be executed only once.
								new RouteLoadTask().execute();

							}
						});
						routes.show();
						routes.getWindow().setAttributes(dialogLayoutParams);
					}
				});
				
				searchField.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						// Searching starts on Enter key release, only when NetworkConnection
						// reports a connection; the progress dialog is dismissed in
						// SearchLocationTask.onPostExecute.
						if ((keyCode == KeyEvent.KEYCODE_ENTER)
								&& (event.getAction() == KeyEvent.ACTION_UP)) {
							if (searchField != null) {

								boolean hasInternet = NetworkConnection.checkInternetConnection(LocationMapActivity.this);

								if (hasInternet) {									
									progress = ProgressDialog.show(LocationMapActivity.this, "", "Searching...");									
									new SearchLocationTask().execute(searchField.getText().toString().trim());
								}else{
									Toast toast = Toast.makeText(LocationMapActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 5, 5);
									toast.show();
								}
							}
						}

						// Returning false lets the key event continue to the field's default
						// handling.
						return false;
					}
				});
				
				nextButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// This moves routeIndex forward, recentres on that point, and updates the
						// labels. With three points, a press at index 1 gives index 2, the last
						// one: the next arrow is disabled and 'Prev:' shows the second point's
						// label.
						if(routeIndex <= routePoints.size()-1){
						    routeIndex++;
						    // The label is 1-based, so index 2 is shown as 'Point3'.
						    waypointNameLabel.setText("Point"+(routeIndex+1));
						    CameraPosition cameraPosition = new CameraPosition.Builder()
				    		.target(routePoints.get(routeIndex)).zoom(zoomLevel).build();
				    		map.animateCamera(CameraUpdateFactory
				    		.newCameraPosition(cameraPosition));
				    		
						    if(routeIndex >= routePoints.size()-1){
							    nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_disabled);
							    nextButton.setClickable(false);
							    navPointTitleText.setText("Prev: ");
							    navPointValueText.setText(""+routeLabels.get(routeIndex-1));
							    previousButton.setImageResource(R.drawable.maps_routeon_leftarrow_bg);
							    previousButton.setClickable(true);
						    }	
						    else{
						    	navPointTitleText.setText("Next: ");
						    	navPointValueText.setText(""+routeLabels.get(routeIndex+1));
						    }
						    // After any forward step the previous arrow is enabled.
						    if(routeIndex >= 0 && routeIndex <= routePoints.size()-1){
						    	previousButton.setImageResource(R.drawable.maps_routeon_leftarrow_bg);
							    previousButton.setClickable(true);
						    }
						    
						    updateNavigationInfo();
						}else{
						    nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_disabled);
						    nextButton.setClickable(false);
					    }	
					}
				});
				
				previousButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					// The label is set before the decrement, so from index 2 it becomes 'Point2'
					// at index 1, matching the 1-based numbering.
					if(routeIndex >  0){
					    waypointNameLabel.setText("Point"+routeIndex);
						routeIndex--;
					    CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(routePoints.get(routeIndex)).zoom(zoomLevel).build();
						map.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
					    
					    // Back at the first point, the previous arrow is disabled and the panel
					    // again shows the second point as 'Next:'.
					    if(routeIndex <=  0 ){
						    previousButton.setImageResource(R.drawable.maps_routeon_leftarrow_disabled);
						    previousButton.setClickable(false);
						    navPointTitleText.setText("Next: ");
						    navPointValueText.setText(""+routeLabels.get(routeIndex+1));
						    nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_bg);
					  	    nextButton.setClickable(true);
					    }	
					    else{
					    	navPointTitleText.setText("Prev: ");
					    	navPointValueText.setText(""+routeLabels.get(routeIndex-1));
					    }
						    
					     if(routeIndex >= 0 && routeIndex <= routePoints.size()-1){
					        nextButton.setImageResource(R.drawable.maps_routeon_rightarrow_bg);
					  	    nextButton.setClickable(true);
					    }
					     
					     updateNavigationInfo();
					  }else {
					  	previousButton.setImageResource(R.drawable.maps_routeon_leftarrow_disabled);
					  	previousButton.setClickable(false);
					  	navPointTitleText.setText("Next: ");
					  }
						
					}
				});
				}
			});
		}else{
			// Without Play services the map is never requested and only this message is shown.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LocationMapActivity.this);
			alertBuilder.setMessage("Google Play Services are required");
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}
	
		
		/* App Usage pinging system */
		AppUsagePingingSystem appUsagePingingSystem = new AppUsagePingingSystem(this);
		// The usage ping runs on each creation of the activity, whether or not Play services are
		// available.
		appUsagePingingSystem.execute("");
	}
		
		/**
		 * Fills the position only when none is known (0,0), reading the map's my-location dot. The
		 * fix is stored in CurrentLocation and saved to tidal_prefs. SharedPreferences has no
		 * double type, so each coordinate is stored as its raw long bits, and readers need
		 * Double.longBitsToDouble to get it back.
		 */
		private void initLocationFromMap() {
			if(currentLatitude != 0 || currentLongitude != 0){
				return;
			}
			Location location = map.getMyLocation();
			if (location != null) {
				currentLocation = location;

				currentLatitude = location.getLatitude();
				currentLongitude = currentLocation.getLongitude();
				CurrentLocation.setCurrentLat(currentLatitude);
				CurrentLocation.setCurrentLon(currentLongitude);
				//Save location for tidal data to preferences.
				
				SharedPreferences prefs = getSharedPreferences(
						"tidal_prefs", Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putLong("tidal_latitude", Double.doubleToLongBits(currentLatitude));
				editor.putLong("tidal_longitude", Double.doubleToLongBits(currentLongitude));
				editor.putBoolean("is_tidal_key", true);
				editor.commit();
			}
		}
		
		/**
		 * Builds the client with this activity as its connection and failure callbacks and the
		 * LocationServices API, then prepares the request that startLocationUpdates uses.
		 */
		protected synchronized void buildGoogleApiClient() {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
			.build();
			createLocationRequest();
		}
		
		/**
		 * Requests high-accuracy fixes about every 10 s, no faster than every 5 s, and only after
		 * the device has moved at least 50 m.
		 */
		protected void createLocationRequest() {
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(10000);
			mLocationRequest.setFastestInterval(5000);
			mLocationRequest.setSmallestDisplacement(50.0f);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}
		
		protected void startLocationUpdates() {
			// This activity is the LocationListener, so each fix arrives in onLocationChanged; the
			// client must be connected, which is why the callers check isConnected or run from
			// onConnected.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
		
		protected void stopLocationUpdates() {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
		
	/**
	 * 
	 * @return formatted GPS coordinates (latitude and longitude) as presented
	 *         on location bar
	 */
	private String formatCoordinates(LatLng coordinates) {
		// Produces the text used on the coordinate bar and for route labels: a direction letter,
		// degrees, minutes, and seconds truncated to two decimals, with latitude and longitude
		// joined by ', '. For example, (-33.5, 151.25) gives S 33° 30’ and E 151° 15’, each with
		// zero seconds.
		double latD, longD;
		String tempLat = null, tempLong = null, latResult, longResult, result, latSDir, longSDir;
		String latArray[], longArray[];

		latD = coordinates.latitude;
		longD = coordinates.longitude;

		if (latD < 0) {
			latSDir = "S";
		} else {
			latSDir = "N";
		}

		if (longD < 0) {
			longSDir = "W";
		} else {
			longSDir = "E";
		}

		/* Convert degrees to seconds */
		String latitude = Location.convert(Math.abs(latD), Location.FORMAT_SECONDS);
		String longitude = Location.convert(Math.abs(longD), Location.FORMAT_SECONDS);

		latArray = latitude.split(":");
		longArray = longitude.split(":");

		for (int j = 0; j < latArray.length; j++) {
			if (j == 0) {
				tempLat = latSDir + " " + latArray[j] + "\u00B0 ";
			} else if (j == 1) {
				tempLat = tempLat + latArray[j] + "\u2019 ";
			} else {
				String s = latArray[j];
				int index = s.lastIndexOf(".");
				if (index != -1) {
					tempLat = tempLat + s.substring(0, Math.min(s.length(), index + 3));
					tempLat = tempLat + "\u201d ";
				} else {
					tempLat = tempLat + latArray[j] + "\u201d ";
				}
			}
		}

		for (int j = 0; j < longArray.length; j++) {
			if (j == 0) {
				tempLong = longSDir + " " + longArray[j] + "\u00B0 ";
			} else if (j == 1) {
				tempLong = tempLong + longArray[j] + "\u2019 ";
			} else {
				String s = longArray[j];
				int index = s.lastIndexOf(".");
				if (index != -1) {
					tempLong = tempLong + s.substring(0, Math.min(s.length(), index + 3));
					tempLong = tempLong + "\u201d ";
				} else {
					tempLong = tempLong + longArray[j] + "\u201d ";
				}
			}
		}

		latResult = tempLat;
		longResult = tempLong;
		result = latResult + ", " + longResult;

		return result;
	}
	
	/**
	 * Removes only the track line; markers, routes and measurements stay on the map.
	 */
	private void stopTracking() {
		// The points are cleared as well, so the next start begins a new track.
		tracking = false;
		trackButton
				.setBackgroundResource(R.drawable.maps_bottombar_track_bg);
		trackPoints.clear();
		if (trackLine != null) {
			trackLine.remove();
		}
	}

	@Override
	public void onMapClick(LatLng location) {
		
		// In measure mode a tap restarts the measurement: a start marker goes at the tap and an
		// end marker at the last fix, or at the camera centre without a fix, joined by a line and
		// labelled with the distance.
		if(measuring){
			
		double latD = 0, longD = 0;
			
		if(measureLine != null) {
			measureLine.remove();
		}	
		if (measureStartMarker != null) {
			measureStartMarker.remove();
		}
		if (measureEndMarker != null) {
			measureEndMarker.remove();
		}	
		
		measureStartMarker = map.addMarker(new MarkerOptions().position(location)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_measure_point))
				.draggable(true).anchor(0.5f, 0.5f));
		
		LatLng start = new LatLng(
				measureStartMarker.getPosition().latitude,
				measureStartMarker.getPosition().longitude);
		
		LatLng currentPosition = map.getCameraPosition().target;
		boolean hasFix = false;
		// Here a fix needs both coordinates to be non-zero, so a position exactly on the equator
		// or the prime meridian falls back to the camera centre.
		if(currentLatitude != 0 && currentLongitude != 0){
			hasFix = true;
			latD = currentLatitude;
			longD = currentLongitude;
		}
		
		measureEndMarker = map.addMarker(new MarkerOptions()
		.position(hasFix?new LatLng(latD, longD): currentPosition)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_measure_point_mylocation))
		.draggable(true).anchor(0.5f, 0.5f));
		
		LatLng end = new LatLng(measureEndMarker.getPosition().latitude, measureEndMarker.getPosition().longitude);
		
		measureLine = map.addPolyline(new PolylineOptions()
				.add(start, end).color(Color.parseColor("#FFC400"))
				.width(4).geodesic(true));
		

		/* get the preference for measurement unit */
		boolean imperial = defaultPrefs
				.getString(
						getString(R.string.measurement_unit_key),
						"201")
				.equals("201");
		
		if(imperial){
			// The same three-decimal rounding as updateMeasureLine: 5000 m is 3.10686 miles, which
			// shows as 3.107.
			double miles = Math.round(CalculationByDistance(start, end)/ 1609.34*1000)/1000.0;
			distanceLayout.setVisibility(View.VISIBLE);
			distanceText.setText("Distance : "+miles+"miles");

		}else{
			double km = Math.round(CalculationByDistance(start, end)/1000*1000)/1000.0;
			distanceLayout.setVisibility(View.VISIBLE);
			distanceText.setText("Distance : "+km+"km");
		}	
		  
		
		}
		
		// While routePanelHidden is false, every tap also shows its coordinates, with direction
		// letters placed before the degrees.
		if(! routePanelHidden ){
			
			touchLayout.setVisibility(View.VISIBLE);
		    double latD, longD;
        	String latSDir, longSDir;
        	
        	latD = location.latitude;
        	longD = location.longitude;

        	if (latD < 0) {
        		latD = (-latD);
        		latSDir = "S";
        	}else{
        		latSDir = "N";
        	}
        	if (longD < 0) {
        		longD = (-longD);
        		longSDir = "W";
        	}else{
        		longSDir = "E";
        	}

        	String latitude = Location.convert(latD, Location.FORMAT_SECONDS);
        	String longitude = Location.convert(longD, Location.FORMAT_SECONDS);

        	ArrayList<String> latitudeArray = new ArrayList<String>();
        	ArrayList<String> longitudeArray = new ArrayList<String>();
        	String tempLat = null, tempLong = null, latResult, longResult, result;
        	latitudeArray = splitLat(latitude); 
        	longitudeArray = splitLongitude(longitude); 

        	for(int p=0; p<latitudeArray.size(); p++){
        		if(p==0){
        			tempLat = latitudeArray.get(p)+"\u00B0 ";
        		}else if(p==1){
        			tempLat = tempLat+latitudeArray.get(p)+"\u2019 ";
        		}else{
        			String s = latitudeArray.get(p);
        			int index = s.lastIndexOf(".");
        			if(index != -1){
        				tempLat = tempLat+s.substring(0,Math.min(s.length(),index+3))+"\u201d ";
        			}else{
        				tempLat = tempLat+latitudeArray.get(p)+"\u201d ";
        			}
        		}
        	}

        	for(int p=0; p<longitudeArray.size(); p++){
        		if(p==0){
        			tempLong = longitudeArray.get(p)+"\u00B0 ";
        		}else if(p==1){
        			tempLong = tempLong+longitudeArray.get(p)+"\u2019 ";
        		}else{
        			String s = longitudeArray.get(p);
        			int index = s.lastIndexOf(".");
        			if(index != -1){
        				tempLong = tempLong+s.substring(0,Math.min(s.length(),index+3))+"\u201d ";
        			}else{
        				tempLong = tempLong+longitudeArray.get(p)+"\u201d ";
        			}
        		}
        	}

        	latResult = latSDir + " " + tempLat;
        	longResult = longSDir + " " + tempLong;
        	result = latResult+", " + longResult;
        	latLonTouchText.setText(""+result);
           }

		
	}
	
	/**
	 * Opens the add-waypoint form prefilled with the pressed point; the save handler inserts the
	 * row and rebuilds all waypoint markers. No Check* watchers are attached to this form.
	 */
	@Override
	public void onMapLongClick(LatLng location) {
		locDialog = new Dialog(this, R.style.CustomDialog);
		locDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		locDialog.setCancelable(true);
		locDialog.setContentView(R.layout.waypoint_add);
		
		final EditText pointNameField = (EditText) locDialog.findViewById(R.id.EDT_LOC_DESC);
		final EditText latDir = (EditText) locDialog.findViewById(R.id.EDT_LAT_DIR);
		final EditText latDgrs = (EditText) locDialog.findViewById(R.id.EDT_LAT_DEGREE);
		final EditText latMins = (EditText) locDialog.findViewById(R.id.EDT_LAT_MIN);
		final EditText latSecs = (EditText) locDialog.findViewById(R.id.EDT_LAT_SEC);
		final EditText longDir = (EditText) locDialog.findViewById(R.id.EDT_LONG_DIR);
		final EditText longDgrs = (EditText) locDialog.findViewById(R.id.EDT_LONG_DEGREE);
		final EditText longMins = (EditText) locDialog.findViewById(R.id.EDT_LONG_MIN);
		final EditText longSecs = (EditText) locDialog.findViewById(R.id.EDT_LONG_SEC);
		
		Button saveButton = (Button) locDialog.findViewById(R.id.BTN_SAVE);
		Button cancelButton = (Button) locDialog.findViewById(R.id.BTN_CANCEL);
		
		/* Fill the dialog with the touched coordinates */
		double latD = location.latitude;
		double longD = location.longitude;
		
		// Zero counts as N and E; negative values are flipped, so the fields hold only positive
		// degrees, minutes and seconds.
		if (latD >= 0) {
			latDir.setText("N");
		} else {
			latDir.setText("S");
			latD = -latD;
		}
		if (longD >= 0) {
			longDir.setText("E");
		} else {
			longDir.setText("W");
			longD = -longD;
		}
		
		String latitude = Location.convert(latD, Location.FORMAT_SECONDS);
		String longitude = Location.convert(longD, Location.FORMAT_SECONDS);
		
		String[] latArray = latitude.split(":");
		String[] longArray = longitude.split(":");
		
		for(int j=0; j<latArray.length; j++){
			if(j==0){
				latDgrs.setText(latArray[j]);
			}else if(j==1){
				latMins.setText(latArray[j]);
			}else{
				latSecs.setText(latArray[j]);
			}
		}
		
		for(int j=0; j<longArray.length; j++){
			if(j==0){
				longDgrs.setText(longArray[j]);
			}else if(j==1){
				longMins.setText(longArray[j]);
			}else{
				longSecs.setText(longArray[j]);
			}
		}
		
		locDialog.show();
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String wayPointName = pointNameField.getText().toString().trim();
				
				// The database is opened only once a name has been entered; an empty name only
				// shows a toast and keeps the form open.
				if(wayPointName.length()>0 ){
					database = dbHelper.getWritableDatabase();
					
					MapUtils utils = new MapUtils(getApplicationContext());
					List<Object> coordinates = utils.getCoordinates(latDir, latDgrs, latMins, latSecs, longDir, longDgrs, longMins, longSecs);
					double latDegrees = (Double) coordinates.get(0);
					String latDirection = (String) coordinates.get(1);
					double longDegrees = (Double) coordinates.get(2);
					String longDirection = (String) coordinates.get(3);
					
					/* Values are bound as arguments */
					String query = "INSERT INTO SingleWayPointtbl (pointName,latitude,longitude,latitudeDirection,longitudeDirection) VALUES (?,?,?,?,?);";
					database.execSQL(query, new Object[] {
							wayPointName,
							String.valueOf(latDegrees),
							String.valueOf(longDegrees),
							String.valueOf(latDirection),
							String.valueOf(longDirection) });
					
					database.close();
					dbHelper.close();
					
					/* Close dialog */
					if (locDialog != null && locDialog.isShowing()) {
						locDialog.dismiss();
					}
					/* Add single waypoints to map */
					clearWayPointMarkers();
					loadWayPointMarkers();
				}else{
					Toast.makeText(LocationMapActivity.this,
					"Please Enter the Name of Point",
					Toast.LENGTH_LONG).show();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(locDialog!=null && locDialog.isShowing())
					locDialog.dismiss();
			}
		});
	}
	
	/**
	 * Geocodes the typed text off the UI thread and moves the camera to the first match. When
	 * there is no match, a toast is posted from the worker through runOnUiThread, and
	 * onPostExecute shows a second error toast.
	 */
	class SearchLocationTask extends AsyncTask<String, Object, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; found stays false on an empty
		 * result or an IOException.
		 */
		double resultLatitude, resultLongitude;
		boolean found = false;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			
			String query = params[0];

			Geocoder geocoder = new Geocoder(LocationMapActivity.this);
			List<Address> pl;

			try {
				// Asks for at most one match.
				pl = geocoder.getFromLocationName(query, 1);
				if (pl != null && pl.size() > 0) {

					Address place = pl.get(0);
					resultLatitude = place.getLatitude();
					resultLongitude = place.getLongitude();
					found = true;
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							/* not found, show message */
							Toast.makeText(LocationMapActivity.this, "Could not find location.", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						/* Service error, show message */
						Toast.makeText(LocationMapActivity.this, "Internet connection error! Please try again.", Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (found) {
				// Display location
				LatLng coordinates = new LatLng(resultLatitude, resultLongitude);
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(coordinates).zoom(zoomLevel).tilt(0).build();
				map.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}else{
				Toast.makeText(LocationMapActivity.this, "Error, Location not found", Toast.LENGTH_LONG).show();
			}
			
			// Closes the progress dialog that the search field opened, whether or not a match was
			// found.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}
		
	@Override
	public boolean onMarkerClick(Marker marker) {
        // Returning true consumes taps on the two measure markers, so they neither open an info
        // window nor move the camera; other markers get the default behaviour, which shows their
        // window through the adapter.
        return marker.equals(measureStartMarker) || marker.equals(measureEndMarker);
	}
	
	@Override
	public void onMarkerDragStart(Marker marker) {
		// All three drag phases redraw, so the line and the distance follow the marker while it is
		// dragged and after it is released.
		updateMeasureLine(marker);
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		updateMeasureLine(marker);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		updateMeasureLine(marker);
	}
}
