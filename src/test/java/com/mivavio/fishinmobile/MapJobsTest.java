/*
 * Robolectric checks for the location map screen, the route editor, the catch-location dialog in
 * the fish log, and the location and coordinate helpers. Each test feeds GPS positions through the
 * shadowed LocationManager, then drives the screens by clicking views, dialogs and list rows. The
 * private map, marker, polyline and info-window objects are read by reflection. Results are
 * checked against toasts, view text, SharedPreferences and rows queried from the app's SQLite
 * database. Helpers that open an activity first set the last known location, so the screen has a
 * position as soon as it starts.
 */
package com.mivavio.fishinmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.*;
import android.location.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.mivavio.fishinmobile.utils.*;
import com.mivavio.fishinmobile.utils.map.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

/** The location map, waypoints, routes, the catch-location dialog and the location helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.Geo.class)
public class MapJobsTest {

    /** The device geocoder: one known place, "Harbour" at -33.5, 151.25. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Reporting a geocoder as present lets code that checks availability go on to call it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Builds the one address every successful lookup returns, so city, state and country text
         * in the tests all come from here.
         */
        static List<Address> place() {
            Address a = new Address(Locale.US);
            a.setLocality("Harbour");
            a.setAdminArea("NSW");
            a.setCountryName("Australia");
            a.setLatitude(-33.5);
            a.setLongitude(151.25);
            return Collections.singletonList(a);
        }

        /**
         * Any coordinates reverse-geocode to the same place, whatever the position or the
         * requested maximum.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return place();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Only the exact name "Harbour" resolves; any other name yields an empty list, which
            // placeSearch expects to surface as a not-found toast.
            return name.equals("Harbour") ? place() : new ArrayList<Address>();
        }
    }

    /** A device without Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context c) {
            // A result other than success (0) makes the activity treat Play services as missing;
            // noPlayServices expects a dialog and no map.
            return 1;
        }
    }

    /**
     * Callers append a parenthesised values tuple for the five columns in this order.
     */
    private static final String WP = "INSERT INTO SingleWayPointtbl (pointName,latitude,longitude,latitudeDirection,longitudeDirection) VALUES ";
    /**
     * Column order matches the comma-joined output of rows, e.g. "Reef,-33.5,151.25,S,E;".
     */
    private static final String WPS = "SELECT pointName, latitude, longitude, latitudeDirection, longitudeDirection FROM SingleWayPointtbl";
    /**
     * Three "lat,lon" pairs separated by '#', the format the route table stores in PointsValue.
     */
    private static final String ROUTE = "-33.5,151.25#-33.51,151.25#-33.52,151.26";
    /**
     * Static so each reading made by fix is newer than the last one, even across tests in one run.
     */
    private static long time = System.currentTimeMillis();
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Positions, provider switches and GNSS events are all injected through this shadow.
     */
    private final ShadowLocationManager gps = shadowOf(lm);

    @Before
    public void setUp() throws Exception {
        // Grants the runtime permissions the map and location code ask for before any screen
        // starts.
        TestSupport.grantAll();
        // Resets the shared current position and the access token, so a value left by an earlier
        // test does not leak into this one.
        CurrentLocation.setCurrentLat(0);
        CurrentLocation.setCurrentLon(0);
        AccessToken.getInstance(app).setAccessToken("");
    }

    private static Location fix(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Advances the clock by 60 s per reading and stores the same instant in nanoseconds, so
        // each new reading is strictly newer than the one before.
        l.setElapsedRealtimeNanos((time += 60000) * 1000000);
        l.setTime(time);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        return l;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationMapActivity open(double lat, double lon) {
        // Must run before open, because the activity reads the last known location as it starts.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon, 0));
        return open();
    }

    private static LocationMapActivity open() {
        // setup drives the activity through create, start and resume; idle then runs what it
        // posted to the main looper.
        LocationMapActivity a = Robolectric.buildActivity(LocationMapActivity.class).setup().get();
        idle();
        return a;
    }

    private static GoogleMap map(Object a) {
        // Reads the activity's private map field; it stays null when Play services are missing.
        return ReflectionHelpers.getField(a, "map");
    }

    private static LatLng camera(Object a) {
        return map(a).getCameraPosition().target;
    }

    private static List<Marker> pins(Object a) {
        // Takes the keys of the map object's markers field, which are the markers currently shown;
        // the copy keeps later map changes out of the list.
        return new ArrayList<>(ReflectionHelpers.<Map<Marker, ?>>getField(map(a), "markers").keySet());
    }

    private static View view(Object h, int id) {
        // Resolves the id against a dialog, an activity or a plain view, whichever the holder is.
        return h instanceof Dialog ? ((Dialog) h).findViewById(id) : h instanceof Activity ? ((Activity) h).findViewById(id) : ((View) h).findViewById(id);
    }

    private static String text(Object h, int id) {
        return ((TextView) view(h, id)).getText().toString();
    }

    private static void tap(Object h, int id) {
        view(h, id).performClick();
        // Idling runs work the click posted, so callers can assert right after tapping.
        idle();
    }

    private static Dialog top() {
        // The newest dialog Robolectric has seen, which is the one just opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the dialog it clicked, so a caller keeps a handle after that click opens another
     * dialog on top.
     */
    private static Dialog click(int id) {
        Dialog d = top();
        tap(d, id);
        return d;
    }

    private static void type(Object h, int id, String s) {
        ((TextView) view(h, id)).setText(s);
    }

    /**
     * Field order used by fill: description, then latitude direction, degrees, minutes and
     * seconds, then the same for longitude.
     */
    private static final int[] DMS = {R.id.EDT_LOC_DESC, R.id.EDT_LAT_DIR, R.id.EDT_LAT_DEGREE, R.id.EDT_LAT_MIN, R.id.EDT_LAT_SEC,
            R.id.EDT_LONG_DIR, R.id.EDT_LONG_DEGREE, R.id.EDT_LONG_MIN, R.id.EDT_LONG_SEC};

    /** Types name, N/S, degrees, minutes, seconds, E/W, degrees, minutes, seconds; null leaves a field as it is. */
    private static void fill(String... v) {
        // A null entry skips its field, so a caller can change only some parts of a coordinate.
        for (int i = 0; i < v.length; i++)
            if (v[i] != null)
                type(top(), DMS[i], v[i]);
    }

    /**
     * Works on the topmost dialog, where the layer and mode checkboxes live.
     */
    private static void check(int id, boolean on) {
        ((CheckBox) top().findViewById(id)).setChecked(on);
    }

    /**
     * Runs each statement in order on one writable handle, then closes it.
     */
    private void sql(String... statements) {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        for (String q : statements)
            db.execSQL(q);
        db.close();
    }

    /**
     * Flattens a query into text: columns joined by ',' and each row ended by ';', so an empty
     * result is "".
     */
    private String rows(String sql) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext())
                for (int i = 0; i < c.getColumnCount(); i++)
                    b.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? "," : ";");
        }
        db.close();
        return b.toString();
    }

    /** A finger press on a view of a marker's info window. */
    private static void touch(View v) {
        // Sends a press and a release at (1,1), then advances the main looper 200 ms so handlers
        // scheduled by the touch get to run.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static ListView list(Dialog d, int id) throws InterruptedException {
        ListView list = d.findViewById(id);
        // The adapter is attached after the dialog opens, so this waits until it exists before
        // rows are read.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so clicks on its
        // children go to the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static void pick(ListView list, int position) {
        // Passes the position as the row id as well as the position.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /**
     * Sets the text, then sends Enter down and up, which starts a place search on the search
     * fields.
     */
    private static void enter(Object h, int id, String text) {
        type(h, id, text);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            view(h, id).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void livePosition() throws Exception {
        // Opening with a known position also stores it for the tide feature.
        LocationMapActivity a = open(-33.5, 151.25);
        SharedPreferences tidal = app.getSharedPreferences("tidal_prefs", 0);
        // The tidal latitude is kept as the raw bits of a double in a long preference.
        assertEquals(-33.5, Double.longBitsToDouble(tidal.getLong("tidal_latitude", 0)), 0);
        assertTrue(tidal.getBoolean("is_tidal_key", false));
        // The city name is filled in by a reverse-geocode that finishes later, hence the wait.
        TestSupport.waitFor(() -> "Harbour".equals(CurrentLocation.getCurrentCityName()));
        gps.simulateLocation(fix(-33.6, 151.3, 5));
        idle();
        // 5 m/s is about 11.18 mph (5 × 2.2369).
        assertEquals("Speed : 11.18 mph", text(a, R.id.TXV_MAP_SPEED));
        assertEquals(new LatLng(-33.6, 151.3), camera(a));
        // Following a new position recentres the camera on it at zoom 16.
        assertEquals(16, map(a).getCameraPosition().zoom, 0);
    }

    @Test
    public void compass() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors must be registered before the activity starts, or it has none to listen to.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        LocationMapActivity a = open();
        tap(a, R.id.IMB_COORD_OVERLAY);
        // With gravity along +z (device flat) and the field along −x, the rotation matrix gives an
        // azimuth of atan2(1, 0) = 90°, shown as E below.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{-20, 0, -40}).build());
        assertEquals("90\u00B0", text(a, R.id.TXV_ROUTE_HEADING));
        assertEquals(a.getString(R.string.HDG) + " E", text(a, R.id.hdg));
    }

    @Test
    public void coordinatesPanel() {
        // A negative longitude makes the panel show W instead of E.
        LocationMapActivity a = open(-33.5, -151.25);
        tap(a, R.id.IMB_MEASURE);
        // Measuring adds a second pin besides the position one.
        a.onMapClick(new LatLng(-33.51, -151.25));
        assertEquals(2, pins(a).size());
        // Opening the coordinates panel ends the measure mode, hides its distance row and removes
        // its pins.
        tap(a, R.id.IMB_COORD_OVERLAY);
        // −33.5 in degrees, minutes and seconds: 33°, 0.5 × 60 = 30′, 0″, with S for the negative
        // sign.
        assertEquals("S 33\u00B0 30\u2019 0\u201d ", text(a, R.id.TXV_LATITUDE));
        assertEquals("W 151\u00B0 15\u2019 0\u201d ", text(a, R.id.TXV_LONGITUDE));
        assertEquals(View.GONE, a.findViewById(R.id.distanceLayout).getVisibility());
        assertEquals(0, pins(a).size());
        // A second tap closes the panel again.
        tap(a, R.id.IMB_COORD_OVERLAY);
        assertEquals(View.GONE, a.findViewById(R.id.LNL_INFO).getVisibility());
    }

    @Test
    public void strikeMarker() {
        // With no position known, logging a strike gives a toast and writes no row.
        tap(open(), R.id.IMB_COORD_TOUCH_OVERLAY); // no position known yet
        assertEquals(app.getString(R.string.DASHBOARD_MESSAGE_NO_FIX), ShadowToast.getTextOfLatestToast());
        assertEquals("", rows("SELECT Markerlat FROM StrickMarkertbl"));
        LocationMapActivity a = open(-33.5, 151.25);
        // Two taps log two strike markers at the same spot.
        tap(a, R.id.IMB_COORD_TOUCH_OVERLAY);
        tap(a, R.id.IMB_COORD_TOUCH_OVERLAY);
        assertEquals(a.getString(R.string.DASHBOARD_MESSAGE_LOG_STRIKE_SUCC_2), ShadowToast.getTextOfLatestToast());
        String rows = rows("SELECT Markerlat, Markerlon, MarkerDate FROM StrickMarkertbl");
        // Both rows hold the position and a time stamp as month-style digits, a 12-hour time and
        // AM or PM.
        assertTrue(rows, rows.matches("(-33\\.5,151\\.25,\\d\\d/\\d\\d/\\d{4} \\d+:\\d\\d [AP]M;){2}"));
        assertEquals(2, pins(a).size());
    }

    @Test
    public void addWaypoint() {
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.IMB_ADD_WAYPOINT);
        // The start dialog shows the current position in degrees, minutes and seconds.
        assertEquals("S 33\u00B0 30\u2019 0\u201d  E 151\u00B0 15\u2019 0\u201d ", text(top(), R.id.currentLocation));
        // Choosing "my location" opens the add dialog prefilled with the current position.
        Dialog start = click(R.id.myLocationLayout);
        // Saving without a name is refused with a toast, and the dialog stays open.
        Dialog add = click(R.id.BTN_SAVE);
        assertEquals("Please enter valid values", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(add, R.id.EDT_LAT_MIN));
        type(add, R.id.EDT_LOC_DESC, "Reef");
        click(R.id.BTN_SAVE);
        // A successful save closes both the add dialog and the dialog that opened it.
        assertFalse(add.isShowing() || start.isShowing());
        tap(a, R.id.IMB_ADD_WAYPOINT);
        click(R.id.myGPScordLayout);
        // N 9° 7′ 30″ = 9 + 7/60 + 30/3600 = 9.125; W 19° 7′ 0″ = −(19 + 7/60) ≈ −19.1167, as
        // stored below.
        fill("Buoy", "N", "9", "7", "30", "W", "19", "7", "0");
        click(R.id.BTN_SAVE);
        // A long press on the map opens the add dialog for the pressed point.
        a.onMapLongClick(new LatLng(-34.25, 150.5));
        type(top(), R.id.EDT_LOC_DESC, "Point");
        click(R.id.BTN_SAVE);
        assertEquals("Reef,-33.5,151.25,S,E;Buoy,9.125,-19.116666666666667,N,W;Point,-34.25,150.5,S,E;", rows(WPS));
        assertEquals(3, pins(a).size());
    }

    @Test
    public void markerLayers() {
        // Seeds one waypoint and one strike marker, so each layer has exactly one pin.
        sql(WP + "('Reef','-33.5','151.25','S','E')", "INSERT INTO StrickMarkertbl (Markerlat,Markerlon,MarkerDate) VALUES ('-33.6','151.3','01/02/2024 6:30 AM')");
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.IMB_WAYPOINTS);
        check(R.id.waypointsCheckBox, true);
        check(R.id.strikeMarkerCheckBox, true);
        click(R.id.BTN_CLOSE);
        assertEquals(2, pins(a).size());
        tap(a, R.id.IMB_WAYPOINTS);
        check(R.id.waypointsCheckBox, false);
        click(R.id.BTN_CLOSE);
        assertEquals(1, pins(a).size());
        // With only strike markers shown, the remaining pin's title is its stored date text
        // followed by "#" and a number.
        assertEquals("01/02/2024 6:30 AM#1", pins(a).get(0).getTitle());
        // The waypoint layer choice is kept in preferences, so it applies the next time the map
        // opens.
        assertFalse(app.getSharedPreferences("waypoint_prefs", 0).getBoolean("waypoint_is_checked", true));
    }

    @Test
    public void waypointAndStrikeLists() throws Exception {
        sql(WP + "('Reef','-33.5','151.25','S','E')", WP + "('Wreck','-34.25','-150.5','S','W')",
                "INSERT INTO StrickMarkertbl (Markerlat,Markerlon,MarkerDate) VALUES ('-33.6','151.3','01/02/2024 6:30 AM')");
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.IMB_WAYPOINTS);
        // The arrow opens the waypoint list on top of the layers dialog; both are kept to check
        // that they close together.
        Dialog layers = click(R.id.IMV_ARROW), points = top();
        ListView list = list(points, R.id.LSV_WAYPOINTS);
        // Rows come out in insertion order, so Wreck is the second row.
        assertEquals("Wreck", text(row(list, 1), R.id.waypointText));
        tap(row(list, 1), R.id.EditWayPoint);
        // The edit dialog shows degrees without a sign; the direction field carries the
        // hemisphere.
        assertEquals("34", text(top(), R.id.EDT_LAT_DEGREE));
        type(top(), R.id.EDT_WAYPOINT_NAME, "Old wreck");
        click(R.id.BTN_SAVE);
        // Deletes Reef, then confirms in the dialog that follows.
        tap(row(list, 0), R.id.deleteWayPoint);
        click(R.id.BTN_SAVE);
        assertEquals("Old wreck,-34.25,-150.5,S,W;", rows(WPS));
        // The list reloads after a delete, so this waits for the shorter count.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Choosing a row closes both dialogs and centres the map on that waypoint.
        row(list, 0).performClick();
        assertFalse(points.isShowing() || layers.isShowing());
        assertEquals(new LatLng(-34.25, -150.5), camera(a));
        tap(a, R.id.IMB_WAYPOINTS);
        // The same list dialog then lists strike markers under its own title.
        click(R.id.strikeMarker);
        assertEquals("Strikemarkers", text(top(), R.id.TXV_TITLE));
        row(list(top(), R.id.LSV_WAYPOINTS), 0).performClick();
        assertEquals(new LatLng(-33.6, 151.3), camera(a));
    }

    @Test
    public void markerInfoWindow() {
        sql(WP + "('Reef #2','-33.5','151.25','S','E')", WP + "('Wreck','47.65','-122.35','N','W')");
        // Turns the waypoint layer on before opening, so both stored waypoints are pinned at
        // start.
        app.getSharedPreferences("waypoint_prefs", 0).edit().putBoolean("waypoint_is_checked", true).commit();
        LocationMapActivity a = open(-33.5, 151.25);
        Marker reef = pins(a).get(0);
        // Returning false lets the map's default marker handling go ahead.
        assertFalse(a.onMarkerClick(reef));
        reef.showInfoWindow();
        View popup = ReflectionHelpers.getField(a, "infoWindowView");
        // The full name is shown even with '#' in it.
        assertEquals("Reef #2", text(popup, R.id.waypointNameText)); // a '#' in the name is no id
        assertEquals("S 33\u00B0 30\u2019 0\u201d  E 151\u00B0 15\u2019 0\u201d ", text(popup, R.id.waypointText));
        // Deleting through the info window asks for confirmation, then removes the pin.
        touch(popup.findViewById(R.id.deleteWayPoint));
        click(R.id.BTN_SAVE);
        assertEquals(1, pins(a).size());
        pins(a).get(0).showInfoWindow();
        // Editing renames the waypoint but keeps its stored coordinates and pin position.
        touch(popup.findViewById(R.id.EditWayPoint));
        type(top(), R.id.EDT_WAYPOINT_NAME, "Old wreck");
        click(R.id.BTN_SAVE);
        assertEquals("Old wreck,47.65,-122.35,N,W;", rows(WPS));
        assertEquals(new LatLng(47.65, -122.35), pins(a).get(0).getPosition());
        pins(a).get(0).showInfoWindow();
        // The close button hides the info window.
        touch(popup.findViewById(R.id.BTN_CLOSE));
        assertFalse(pins(a).get(0).isInfoWindowShown());
    }

    @Test
    public void mapTypeAndZoom() {
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.IMB_LAYERS);
        check(R.id.CHB_SATELLITE, true);
        click(R.id.BTN_SAVE_LOC_LAYER);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(a).getMapType());
        // Saving the layer choice also leaves the camera at zoom 19.
        assertEquals(19, map(a).getCameraPosition().zoom, 0);
        ((ViewGroup) a.findViewById(R.id.ZOOM_CONTROLS)).getChildAt(0).performClick();
        // The first zoom control zooms out one level, 19 to 18.
        assertEquals(18, map(a).getCameraPosition().zoom, 0);
        // Moves the camera away so the my-location button has something to undo.
        map(a).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(1, 1)).build()));
        tap(a, R.id.IMB_MYLOCATION);
        assertEquals(new LatLng(-33.5, 151.25), camera(a));
    }

    @Test
    public void track() {
        LocationMapActivity a = open(-33.5, 151.25);
        // Logs one strike marker first; its pin should survive the track being cleared.
        tap(a, R.id.IMB_COORD_TOUCH_OVERLAY);
        tap(a, R.id.BTN_TRACK);
        // Three positions, each 0.01° further south, moving at 2 m/s.
        for (int i = 1; i <= 3; i++) {
            gps.simulateLocation(fix(-33.5 - i * 0.01, 151.25, 2));
            idle();
        }
        Map<?, PolylineOptions> lines = ReflectionHelpers.getField(map(a), "polylines");
        assertEquals(1, lines.size());
        // All recorded points go into one polyline.
        assertEquals(3, new ArrayList<>(lines.values()).get(0).getPoints().size());
        // Stopping the track removes its line but keeps the strike marker.
        tap(a, R.id.BTN_TRACK);
        assertTrue(lines.isEmpty());
        assertEquals(1, pins(a).size()); // the strike marker stays
    }

    @Test
    public void measure() {
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.IMB_MEASURE);
        // The expected figures fit a distance from the current position (−33.5, 151.25): 0.1° of
        // latitude is about 6.9 miles.
        a.onMapClick(new LatLng(-33.6, 151.25));
        assertTrue(text(a, R.id.distanceTextView).matches("Distance : 6\\.8\\d*miles"));
        assertEquals("S 33\u00B0 36\u2019 0\u201d , E 151\u00B0 15\u2019 0\u201d ", text(a, R.id.LatLonTouchDetails));
        Marker start = ReflectionHelpers.getField(a, "measureStartMarker");
        // After the drag the two points differ by 0.01° of longitude at about 33.5° S, roughly
        // 0.58 miles.
        start.setPosition(new LatLng(-33.5, 151.26));
        a.onMarkerDrag(start);
        assertTrue(text(a, R.id.distanceTextView).matches("Distance : 0\\.5\\d*miles"));
        // Tapping measure again closes the touch panel and removes the measure pins.
        tap(a, R.id.IMB_MEASURE);
        assertEquals(View.GONE, a.findViewById(R.id.touchLayout).getVisibility());
        assertEquals(0, pins(a).size());
    }

    @Test
    public void routesListAndFollow() throws Exception {
        // Trip B uses the same '#'-separated format with short numbers.
        sql("INSERT INTO WayPointtbl (PointName,PointsValue) VALUES ('Trip A','" + ROUTE + "'), ('Trip B','1,2#3,4')");
        LocationMapActivity a = open(-33.49, 151.25);
        tap(a, R.id.BTN_ROUTES);
        ListView list = list(top(), R.id.routeListView);
        // Rows 0 and 1 are fixed entries and saved routes start at row 2, so row 3 is Trip B.
        tap(row(list, 3), R.id.DeleteRoute);
        assertEquals("Trip A;", rows("SELECT PointName FROM WayPointtbl"));
        // Row 2 is Trip A; following it pins its three points.
        pick(list, 2);
        TestSupport.waitFor(() -> pins(a).size() == 3);
        assertEquals("Point1", text(a, R.id.TXV_WP_NAME));
        assertEquals(" S 33\u00B0 30\u2019 36\u201d , E 151\u00B0 15\u2019 0\u201d ", text(a, R.id.TXV_ROUTE_NAV_POINT_VAL));
        // The trip total is the sum of the two legs: about 0.69 + 0.90 = 1.59 miles.
        assertEquals("1.59miles", text(a, R.id.TXV_ROUTE_TRIP));
        gps.simulateLocation(fix(-33.49, 151.25, 10));
        idle();
        // Moving south at 10 m/s (22.37 mph) from −33.49 gives course 180°, about 0.69 miles to
        // the next point, and an ETA under two minutes.
        assertEquals("0.69miles 180.0\u00B0 22.37mph ETA-WP: 0:1:50", text(a, R.id.TXV_DISTANCE_WP) + " " + text(a, R.id.txt_course)
                + " " + text(a, R.id.TXV_ROUTE_SPEED) + " " + text(a, R.id.TXV_ETA_WP));
        // Next moves to the second point and centres the camera on it.
        tap(a, R.id.nextButton);
        assertEquals("Point2 0.69miles", text(a, R.id.TXV_WP_NAME) + " " + text(a, R.id.TXV_DISTANCE_TOTAL));
        assertEquals(new LatLng(-33.51, 151.25), camera(a));
        tap(a, R.id.previousButton);
        assertEquals("Point1", text(a, R.id.TXV_WP_NAME));
        pins(a).get(0).showInfoWindow();
        tap(a, R.id.BTN_ROUTES);
        list(top(), R.id.routeListView);
        // Cancelling the route list leaves the followed route in place.
        click(R.id.BTN_CANCEL_DATE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.LNL_INFO2_PARENT).getVisibility());
        tap(a, R.id.BTN_ROUTES);
        // Row 1 ends route following, hiding its panel and removing the route pins.
        pick(list(top(), R.id.routeListView), 1);
        assertEquals(View.GONE, a.findViewById(R.id.LNL_INFO2_PARENT).getVisibility());
        assertEquals(0, pins(a).size());
    }

    @Test
    public void placeSearch() throws Exception {
        // A start far from Harbour shows the camera really moved.
        LocationMapActivity a = open(-30, 150);
        enter(a, R.id.EDT_SEARCH, "Nowhere");
        // The unmatched name gets an empty geocoder result and a toast.
        TestSupport.waitFor(() -> "Error, Location not found".equals(ShadowToast.getTextOfLatestToast()));
        enter(a, R.id.EDT_SEARCH, "Harbour");
        TestSupport.waitFor(() -> new LatLng(-33.5, 151.25).equals(camera(a)));
    }

    @Test
    public void headerAndLocationOff() {
        // With location off, the activity asks to open the location settings.
        gps.setLocationEnabled(false);
        LocationMapActivity a = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        tap(a, R.id.IMB_LEFT);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opens with no-history as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, settings.getFlags());
        tap(a, R.id.IMB_RIGHT);
        // The right header button opens the fish log and finishes the map.
        assertEquals(LogFishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = NoPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void noPlayServices() {
        LocationMapActivity a = open();
        assertEquals("Google Play Services are required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(map(a));
    }

    @Test
    public void saveRoute() throws Exception {
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.BTN_ROUTES);
        Dialog routes = top();
        // Row 0 starts a new route and opens the save dialog.
        pick(list(routes, R.id.routeListView), 0);
        // Saving without a name is refused.
        Dialog save = click(R.id.BTN_YES_ALERT);
        assertEquals("Please Enter the Name of Route", ShadowToast.getTextOfLatestToast());
        ListView fields = save.findViewById(R.id.newRoute);
        // Field row 0 asks for the name; a blank name is refused again.
        pick(fields, 0);
        Dialog name = click(R.id.BTN_YES_ALERT);
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed, so "Trip C" is shown.
        type(name, R.id.nameEditText, " Trip C ");
        click(R.id.BTN_YES_ALERT);
        assertEquals("Trip C", text(row(fields, 0), R.id.TXV_CONTENT));
        pick(fields, 1);
        // Field row 1 opens the points editor; a new route passes an empty "points" extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("", intent.getStringExtra("points"));
        RoutesActivity editor = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
        idle();
        assertEquals("New Route - Set Points", text(editor, R.id.pointsTitle));
        // Each long press adds a route point.
        editor.onMapLongClick(new LatLng(-33.5, 151.25));
        editor.onMapLongClick(new LatLng(-33.6, 151.5));
        // Confirming closes the editor, and the save dialog then holds its points.
        tap(editor, R.id.BTN_YES_ALERT);
        assertTrue(editor.isFinishing());
        tap(save, R.id.BTN_YES_ALERT);
        assertEquals("Waypoint saved", ShadowToast.getTextOfLatestToast());
        // Points are stored as "lat,lon" joined by '#'.
        assertEquals("Trip C,-33.5,151.25#-33.6,151.5;", rows("SELECT PointName, PointsValue FROM WayPointtbl"));
        // Two fixed rows plus the new route make three.
        TestSupport.waitFor(() -> ((ListView) routes.findViewById(R.id.routeListView)).getAdapter().getCount() == 3);
    }

    @Test
    public void routePointsEditor() throws Exception {
        sql("INSERT INTO WayPointtbl (PointName,PointsValue) VALUES ('Trip A','47.65,-122.35#-33.51,151.25#-33.52,151.26')");
        LocationMapActivity a = open(-33.5, 151.25);
        tap(a, R.id.BTN_ROUTES);
        // Opens the stored route for editing from its row.
        tap(row(list(top(), R.id.routeListView), 2), R.id.EditRoute);
        Dialog save = top();
        pick((ListView) save.findViewById(R.id.newRoute), 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RoutesActivity editor = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> pins(editor).size() == 3);
        assertEquals("Edit Route - Set Points", text(editor, R.id.pointsTitle));
        editor.onMapLongClick(new LatLng(-33.6, 151.5));
        // A long press appends a point, numbered after the three loaded ones.
        assertEquals("Point 4", pins(editor).get(3).getTitle());
        View popup = ReflectionHelpers.getField(editor, "infoWindowView");
        pins(editor).get(1).showInfoWindow();
        // Deleting the second point renumbers the rest, so the last is "Point 3" again.
        touch(popup.findViewById(R.id.deleteWayPoint));
        click(R.id.BTN_SAVE);
        assertEquals("Point 3", pins(editor).get(2).getTitle());
        assertEquals(3, pins(editor).size());
        pins(editor).get(0).showInfoWindow();
        // Saving an edit with no changes keeps the point as it is.
        touch(popup.findViewById(R.id.EditWayPoint));
        assertEquals("Edit Route Waypoint", text(top(), R.id.TXV_TITLE));
        click(R.id.BTN_SAVE);
        pins(editor).get(2).showInfoWindow();
        touch(popup.findViewById(R.id.EditWayPoint));
        // Changes latitude to 5° 6′ 0″ = 5.1; the S direction stays, so it is stored as −5.1.
        fill(null, null, "5", "6", "0");
        click(R.id.BTN_SAVE);
        tap(editor, R.id.IMB_LAYERS);
        check(R.id.CHB_SATELLITE, true);
        click(R.id.BTN_SAVE_LOC_LAYER);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(editor).getMapType());
        tap(editor, R.id.IMB_MYLOCATION);
        // My location in the editor uses zoom 14.
        assertEquals(14, map(editor).getCameraPosition().zoom, 0);
        enter(editor, R.id.EDT_SEARCH, "Harbour");
        TestSupport.waitFor(() -> new LatLng(-33.5, 151.25).equals(camera(editor)));
        tap(editor, R.id.BTN_YES_ALERT);
        tap(save, R.id.BTN_YES_ALERT);
        // Expected: the first point unchanged, the deleted point gone, and the edited point last.
        assertEquals("Trip A,47.65,-122.35#-33.52,151.26#-5.1,151.5;", rows("SELECT PointName, PointsValue FROM WayPointtbl"));
    }

    @Test
    public void catchLocationDialog() throws Exception {
        // Starts the local server the log screen calls.
        TestSupport.startServer();
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-33.5, 151.25, 0));
        CurrentLocation.setCurrentLat(-33.5);
        CurrentLocation.setCurrentLon(151.25);
        LogFishActivity log = Robolectric.buildActivity(LogFishActivity.class).setup().get();
        ListView rows = log.findViewById(R.id.LSV_LOG);
        // The last row of the log list opens the catch-location dialog.
        int last = rows.getAdapter().getCount() - 1;
        row(rows, last).performClick();
        Dialog d = top();
        assertEquals("S 33\u00B0 30' 0\u201D", text(d, R.id.TXV_GPS_LAT));
        // The description is filled from the reverse-geocoded city, state and country.
        assertEquals("Harbour, NSW, Australia", text(d, R.id.EDT_LOC_DESC));
        // Turning GPS off and back on restarts the position updates.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        gps.simulateLocation(fix(-33.75, 151.25, 0));
        idle();
        assertEquals("S 33\u00B0 45' 0\u201D", text(d, R.id.TXV_GPS_LAT)); // fixes come again once GPS is back on
        // A first GNSS satellite lock sets the dialog status to "connected".
        gps.simulateGnssStatusFirstFix(1000);
        idle();
        assertEquals("connected", text(d, R.id.TXV_GPS_STATUS));
        click(R.id.BTN_SAVE);
        FishLogData data = ReflectionHelpers.getField(log, "logData");
        // The saved latitude is kept as "degrees:minutes:seconds" plus a separate direction.
        assertEquals("S 33:30:0 Harbour, NSW, Australia", data.getCaughtGPSDirectionLat() + " " + data.getCaughtGPSLat() + " " + data.getCaughtLocDesc());
        row(rows, last).performClick();
        // In manual mode an empty seconds field is refused with a toast.
        check(R.id.CHB_STAY_IN_MAN_MODE, true);
        type(d, R.id.EDT_LAT_SEC, "");
        click(R.id.BTN_SAVE);
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        // Keeps the direction and degrees from before, setting minutes 15 and seconds 36.
        fill("Point", null, null, "15", "36");
        click(R.id.BTN_SAVE);
        assertFalse(d.isShowing());
        // The log data stores degrees and minutes separately in manual mode.
        assertEquals("S 33 15 Point", data.getCaughtGPSDirectionLat() + " " + data.getCaughtGPSDegreeLat() + " " + data.getCaughtGPSFeetLat() + " " + data.getCaughtLocDesc());
    }

    @Test
    public void locationHelpers() throws Exception {
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-33.5, 151.25, 0));
        // LocationOnDemand returns the last known location right away.
        assertEquals(-33.5, new LocationOnDemand(app).getLocation().getLatitude(), 0);
        SharedPreferences main = app.getSharedPreferences("main", 0);
        // Its reverse-geocode stores "city,country" in preferences later, hence the wait.
        TestSupport.waitFor(() -> "Harbour,Australia".equals(main.getString("current_location", null)));
        gps.simulateLocation(fix(-34, 150, 0));
        idle();
        // Later positions are saved too, with the latitude kept as text.
        TestSupport.waitFor(() -> "-34.0".equals(main.getString("savedLocationLat", null)));
        String[] result = {null};
        LocationUpdateHandler handler = new LocationUpdateHandler(open(), new LocationUpdateHandler.LocationUpdate() {
            public void onLocationFindError(String error) {
                result[0] = error;
            }

            public void onLocationFindSuccess() {
                result[0] = "found " + CurrentLocation.getCurrentLat() + " " + CurrentLocation.getCurrentCityName();
            }
        });
        // Success reports go through the shared current position, so each new position appears
        // there.
        handler.requestForLocation();
        TestSupport.waitFor(() -> "found -34.0 Harbour".equals(result[0]));
        gps.simulateLocation(fix(-35, 150, 0));
        TestSupport.waitFor(() -> "found -35.0 Harbour".equals(result[0]));
        // With both providers off, the request fails with the not-found error.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        handler.requestForLocation();
        assertEquals(LocationUpdateHandler.ERROR_PROVIDER_NOT_FOUND, result[0]);
        // With no provider, LocationOnDemand falls back to a stored location whose provider reads
        // "restored".
        assertEquals("restored", new LocationOnDemand(app).getLocation().getProvider());
    }

    @Test
    public void waypointSync() throws Exception {
        TestSupport.startServer();
        LocationMapActivity host = open();
        // Logs in against the test server to get a user id and a session for the sync call.
        JSONObject login = new JSONObject(new NetworkConnection(host).webServiceCallURL(ConstantURL.LOGIN_URL,
                new String[]{"username", "pwd"}, new String[]{"angler@example.com", "fish1234"}, false));
        app.getSharedPreferences("login_prefs", 0).edit().putString("userId_key", login.getString("Userid")).commit();
        AccessToken.getInstance(app).setAccessToken(login.getString("IDSession"));
        // Lower-case directions are seeded on purpose; the sync is expected to leave them
        // upper-case.
        sql(WP + "('Reef','-33.5','151.25','s','e')", "INSERT INTO WayPointtbl (PointName,PointsValue) VALUES ('Trip A','1.5,2.5#3.5,4.5')");
        new DatabaseHelper(host).updateTablesFromServer(host, new AbstractUpdateTables() {
            // The background task does nothing, so only the sync behaviour is checked.
            protected Integer doInBackground(String... s) {
                return 0;
            }
        }, false);
        assertEquals("Reef,-33.5,151.25,S,E;", rows(WPS));
        assertEquals("Trip A,1.5,2.5#3.5,4.5;", rows("SELECT PointName, PointsValue FROM WayPointtbl"));
    }

    @Test
    public void coordinateHelpers() {
        EditText[] f = new EditText[8];
        // Lower-case "s" is still read as south.
        String[] v = {"s", "25", "30", "36", "W", "73", "15", "0"};
        for (int i = 0; i < 8; i++) {
            f[i] = new EditText(app);
            f[i].setText(v[i]);
        }
        List<?> c = new MapUtils(app).getCoordinates(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        // 25 + 30/60 + 36/3600 = 25.51 south; 73 + 15/60 = 73.25 west; the regex cuts both to two
        // decimals.
        assertEquals("[-25.51, s, -73.25, W]", c.toString().replaceAll("(\\.\\d\\d)\\d+", "$1"));
        // 200° falls in the SSW sector, 191.25° to 213.75°.
        assertEquals("SSW", LocationDirection.getDirectionByDegree(200));
        f[1].addTextChangedListener(new CheckLatitudeDegree(f[1]));
        f[2].addTextChangedListener(new CheckLatitudeMinutes(f[2]));
        f[5].addTextChangedListener(new CheckLongitudeDegree(f[5]));
        f[7].addTextChangedListener(new CheckLongitudeSeconds(f[7]));
        // Each pair is typed text and the text kept: latitude degrees above 90, minutes and
        // seconds of 60 or more, and longitude degrees above 180 are cleared, while "180" becomes
        // "18".
        String[][] typed = {{"9", "9"}, {"95", ""}, {"7", "7"}, {"75", ""}, {"19", "19"}, {"180", "18"}, {"190", ""}, {"8", "8"}, {"60", ""}};
        // Field index per case: 1 latitude degrees, 2 latitude minutes, 5 longitude degrees, 7
        // longitude seconds.
        int[] field = {1, 1, 2, 2, 5, 5, 5, 7, 7};
        for (int i = 0; i < typed.length; i++) {
            f[field[i]].setText(typed[i][0]);
            assertEquals(typed[i][0], typed[i][1], f[field[i]].getText().toString());
        }
    }
}
