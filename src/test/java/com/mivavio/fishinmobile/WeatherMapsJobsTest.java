/*
 * Robolectric tests that drive the Weather screen's map and its options screen, the maps engine's
 * styles, the map layer handlers, the notification job service and the nearby observations list.
 * Before each test, setUp starts the test server, grants permissions and fixes the current
 * location. Observation values are not hard-coded: temperatures and place names come from a fresh
 * "closest" observations request, so the assertions hold whatever the server returns. Markers,
 * polylines, polygons and some view state are private, so helpers read them by reflection. Layer
 * handlers get canned JSON replies on a standalone map view instead of server data.
 */
package com.mivavio.fishinmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.maps.AerisMapContainerView;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.maps.handlers.DroughtMonitorHandler;
import com.lannebex.aeris.maps.handlers.FireOutlookHandler;
import com.lannebex.aeris.maps.handlers.RecordsPointHandler;
import com.lannebex.aeris.maps.handlers.StormCellPointHandler;
import com.lannebex.aeris.maps.handlers.TropicalCycloneErrorConeHandler;
import com.lannebex.aeris.maps.markers.AerisMarkerType;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.tiles.AerisPolygonData;
import com.mivavio.fishinmobile.aeris.fromdemo.MapOptionsLocalActivity;
import com.mivavio.fishinmobile.aeris.service.NotificationJobService;
import com.mivavio.fishinmobile.core.fragments.InteractiveMapsFragment;
import com.mivavio.fishinmobile.core.fragments.NearbyObservationsFragment;
import com.mivavio.fishinmobile.utils.CurrentLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Weather-maps library: the Weather screen's map and options, engine, layer handlers, notifications, nearby list. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapsJobsTest {

    /**
     * The Robolectric application, used for system services and shared preferences throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server must be up before any activity or service makes a request.
        TestSupport.startServer();
        TestSupport.grantAll();
        // Every map test expects the camera and the place marker at these coordinates, e.g.
        // "lat/lng: (42.36,-71.06)".
        CurrentLocation.setCurrentLat(42.36);
        CurrentLocation.setCurrentLon(-71.06);
    }

    /**
     * Copies the keys of the map's private "markers" map into a list. The tests index it with the
     * place marker first and any added marker after it.
     */
    private static List<Marker> pins(GoogleMap map) {
        return new ArrayList<>(ReflectionHelpers.<Map<Marker, ?>>getField(map, "markers").keySet());
    }

    /** Weather screen, Map button: the map fragment's map view. */
    private static AerisMapView openMap(WeatherActivity a) throws Exception {
        a.findViewById(R.id.BTN_MAP).performClick();
        // The map view only exists once the fragment is in the container, so looking it up earlier
        // would return null.
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.map_frame_container) instanceof InteractiveMapsFragment);
        return ((AerisMapContainerView) a.findViewById(R.id.mapView)).getAerisMapView();
    }

    /** The map once set up: it has its place marker. */
    private static GoogleMap readyMap(AerisMapView view) throws Exception {
        // The first marker is what marks setup as done, so the map is polled until it is non-null
        // and has at least one marker.
        TestSupport.waitFor(() -> view.getMap() != null && !pins(view.getMap()).isEmpty());
        return view.getMap();
    }

    /**
     * Sends a touch down at (20,20), then advances the main looper by one second so the long-press
     * timeout fires before the matching up event at 1000 ms. Without the idle, the gesture is only
     * a tap.
     */
    private static void longPress(View surface) {
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    private static AerisResponse closest(double lat, double lon, int limit) {
        // Builds the same query for every expected value, e.g. lat 42.36, lon -71.06, limit 1
        // gives "p=42.36,-71.06&limit=1".
        return AerisCommunicationTask.request(EndpointType.OBSERVATIONS, "closest", "p=" + lat + "," + lon + "&limit=" + limit);
    }

    @Test
    public void mapAsksForLocationThenShowsDefaultLayersAtTheGivenPlace() throws Exception {
        // With fine location denied, opening the map has to ask for it rather than go straight to
        // the map.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        AerisMapView view = openMap(a);
        TestSupport.waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        TestSupport.grantAll();
        // A fresh int array is all zeros, which equals PERMISSION_GRANTED for every requested
        // permission, so this reports a full grant.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        GoogleMap map = readyMap(view);
        assertEquals("lat/lng: (42.36,-71.06)", map.getCameraPosition().target.toString());
        // The camera starts at zoom 9, and the place marker sits exactly on the camera target.
        assertEquals(9f, map.getCameraPosition().zoom, 0);
        assertEquals(map.getCameraPosition().target, pins(map).get(0).getPosition());
        SharedPreferences saved = a.getSharedPreferences("aeris_map_options", 0);
        // The first map setup stores its default options: radar as the only layer, no point data,
        // and tropical cyclone error cones as polygon data.
        assertEquals("radar", saved.getString("amp_layers", null));
        assertEquals("None", saved.getString("point_data", null));
        assertEquals(AerisPolygonData.TROPICAL_CYCLONE_ERROR_CONES, ReflectionHelpers.getField(view, "polygonData"));
    }

    @Test
    public void longPressShowsClosestObservationElseFailureToast() throws Exception {
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        AerisMapView view = openMap(a);
        GoogleMap map = readyMap(view);
        longPress(view.getChildAt(0));
        // The long press adds one observation marker next to the place marker, so the count goes
        // from 1 to 2.
        TestSupport.waitFor(() -> pins(map).size() == 2);
        Marker ob = pins(map).get(1);
        assertTrue(ob.isInfoWindowShown());
        // The info window's second child holds the temperature. It must match the closest
        // observation to the marker's own position, with "°F" appended.
        TextView temp = (TextView) ((ViewGroup) ReflectionHelpers.getField(map, "infoWindowView")).getChildAt(1);
        String tempF = closest(ob.getPosition().latitude, ob.getPosition().longitude, 1).getFirstResponse().ob.get("tempF").getAsString();
        assertEquals(tempF + "°F", temp.getText().toString());

        String server = System.getProperty("fishinmobile.server");
        // An unreachable port forces the observation request to fail, so the toast path runs. The
        // finally block restores the server so later requests work.
        System.setProperty("fishinmobile.server", "https://localhost:1/");
        try {
            longPress(view.getChildAt(0));
            TestSupport.waitFor(() -> "Failed to load observation at that point".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("fishinmobile.server", server);
        }
    }

    @Test
    public void optionsScreenSavesOnBackAndTheMapTakesThem() throws Exception {
        ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).setup();
        WeatherActivity a = c.get();
        GoogleMap map = readyMap(openMap(a));
        a.findViewById(R.id.BTN_MAP_OPTIONS).performClick();
        MapOptionsLocalActivity o = Robolectric.buildActivity(MapOptionsLocalActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        LinearLayout layers = o.findViewById(R.id.llMapOptionsAmpLayers);
        // The layer rows are built asynchronously, and six must be present before rows can be
        // indexed by position.
        TestSupport.waitFor(() -> layers.getChildCount() == 6);

        RadioGroup types = o.findViewById(R.id.optMapOptionsMapType);
        // The map type radio group is only shown after its label is tapped.
        o.findViewById(R.id.txtMapOptionsMapTypeLabel).performClick();
        assertEquals(View.VISIBLE, types.getVisibility());
        ((RadioButton) types.getChildAt(2)).setChecked(true);
        SeekBar speed = o.findViewById(R.id.sbMapOptionsAnimationSpeed);
        // Only the listener is called, so the label update and the saved speed come from its
        // handling. Progress 2 shows "Fast" and is saved as 250.
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 2, true);
        assertEquals("Fast", ((TextView) o.findViewById(R.id.txtAnimationSpeed)).getText().toString());
        ((Spinner) o.findViewById(R.id.spinnerAnimationStartTime)).setSelection(3);
        ((RadioButton) ((RadioGroup) o.findViewById(R.id.optMapOptionsPointData)).getChildAt(3)).setChecked(true);
        ViewGroup satellite = (ViewGroup) layers.getChildAt(1);
        // A layer row's third child stays disabled until the row's checkbox is checked.
        assertFalse(satellite.getChildAt(2).isEnabled());
        ((CheckBox) satellite.getChildAt(0)).setChecked(true);
        assertTrue(satellite.getChildAt(2).isEnabled());
        // Pending main-thread work is flushed so every change is applied before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing back both saves the options and finishes the screen.
        o.onBackPressed();
        assertTrue(o.isFinishing());

        SharedPreferences saved = a.getSharedPreferences("aeris_map_options", 0);
        assertEquals(250f, saved.getFloat("animation_speed", 0), 0);
        // Spinner position 3 is stored as 43200, the third radio button as "Storm Cells", and the
        // layers as a comma-separated list in row order.
        assertEquals(43200, saved.getInt("animation_start_offset", 0));
        assertEquals("Storm Cells", saved.getString("point_data", null));
        assertEquals("radar,satellite", saved.getString("amp_layers", null));
        // Pausing and resuming makes the map read the saved options again. The third map type
        // radio button becomes the satellite map type.
        c.pause().resume();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The layers menu item opens the same options screen as the button.
        shadowOf(a).clickMenuItem(R.id.menu_weather_layers);
        assertEquals(MapOptionsLocalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void engineStylesLoadedAtAppStart() {
        AerisMapsEngine engine = AerisMapsEngine.getInstance(app);
        // Colours are compared against the app's own colour resources, so the engine must have
        // loaded them by application start.
        assertEquals(app.getColor(R.color.aerismaps_hail_cone_fill_color), engine.getHailInfo().coneFillColor);
        assertEquals(app.getColor(R.color.aerismaps_drought_exceptional_line_color), engine.getDroughtMonitorExceptional().lineColor);
        assertEquals(app.getColor(R.color.aerismaps_fire_outlook_critical_fill_color), engine.getFireOutlookCritical().fillColor);
        assertEquals(2f, engine.getFireOutlookCritical().strokeWidth, 0);
        assertEquals(2f, engine.getTropicalCycloneErrorConeGeneral().strokeWidth, 0);
        assertEquals(0.7f, engine.getDefaultTileOpacity(), 1e-6);
        assertTrue(engine.isForecastConeShown() && engine.getTornadicInfo().showLine);
        assertNotNull(engine.getDefaultPointParameters());
        assertEquals(R.drawable.aeris_marker_records_rain, engine.getDrawableForMarker(AerisMarkerType.RECORDS_RAIN));
        // Overrides the drawable for one marker type, after which lookups return the new resource.
        engine.initMarkerDrawable(AerisMarkerType.RECORDS_SNOW, R.drawable.sunny);
        assertEquals(R.drawable.sunny, engine.getDrawableForMarker(AerisMarkerType.RECORDS_SNOW));
        // Same instance, not just an equal object: the map options share the communication
        // engine's permissions.
        assertSame(com.lannebex.aeris.communication.AerisEngine.getInstance().getPermissions(), engine.getAerisMapOptionsPermissions());
    }

    /** A map view with its map, as the library makes one; handlers get replies as the map view hands them on. */
    private AerisMapView mapView() throws Exception {
        AerisMapView view = new AerisMapView(app);
        // Passing init as the map callback sets the view up the same way the library does once the
        // map is ready.
        view.getMapAsync(view::init);
        TestSupport.waitFor(() -> view.getMap() != null);
        return view;
    }

    private static void reply(AerisCallback handler, String entries) {
        // Wraps the entries in a successful response and turns single quotes into double quotes,
        // so test JSON needs no escapes. Entries therefore cannot hold a literal apostrophe. The
        // handler gets a null task.
        handler.onResult(null, AerisCommunicationTask.GSON.fromJson("{\"success\":true,\"response\":[" + entries.replace('\'', '"') + "]}", AerisResponse.class));
    }

    private static List<AerisPolygon> polygons(AerisMapView view, String field) {
        // Reads a private polygon list by field name, e.g. "polygons" or "markerPolygons".
        return ReflectionHelpers.getField(view, field);
    }

    @Test
    public void stormCellsGetTypedMarkersConesAndTracks() throws Exception {
        AerisMapView view = mapView();
        // The shared tail closes each cell's ob, then adds a forecast with a wide cone and one
        // track point, and closes the entry.
        String rest = "'movement':{'dirTo':'NE','speedMPH':25}},'forecast':{'cone':{'wide':[{'lat':42,'lon':-71},{'lat':42.2,'lon':-70.8}]},"
                + "'locs':[{'lat':42.1,'lon':-70.9}]}}";
        // Three cells: a tornado, a cell with tvs 0 and mda 5, and a cell with no location.
        reply(new StormCellPointHandler(view), "{'loc':{'lat':42,'lon':-71},'traits':{'type':'tornado'},"
                + "'ob':{'dateTimeISO':'2024-03-05T14:30:00-05:00','tvs':1,'mda':0," + rest
                + ",{'loc':{'lat':41,'lon':-72},'ob':{'tvs':0,'mda':5,'hail':{'prob':90}," + rest + ",{'ob':{'mda':1}}");
        List<Marker> cells = pins(view.getMap());
        // The cell without a location gets no marker, so only two are shown.
        assertEquals(2, cells.size());
        assertEquals("Type: Tornado", cells.get(0).getTitle());
        // The snippet joins the formatted observation time with the movement direction and speed.
        assertEquals("3/5/2024 2:30 PM, NE at 25mph", cells.get(0).getSnippet());
        AerisMapsEngine engine = AerisMapsEngine.getInstance(app);
        // Cone styles follow the cell kind. The tornado cell gets the tornadic fill, and the mda
        // cell gets the rotating line colour.
        assertEquals(engine.getTornadicInfo().coneFillColor, polygons(view, "markerPolygons").get(0).getFillColor());
        assertEquals(engine.getRotatingInfo().coneLineColor, polygons(view, "markerPolygons").get(1).getStrokeColor());
        // One track polyline for each marked cell.
        assertEquals(2, ReflectionHelpers.<Map<?, ?>>getField(view.getMap(), "polylines").size());
    }

    @Test
    public void dailyRecordsTitledByTypeWithValueAndPlace() throws Exception {
        AerisMapView view = mapView();
        String at = "{'loc':{'lat':42.36,'lon':-71.06},'place':{'name':'boston','city':'Boston','state':'ma'},'report':{'dateTimeISO':'2024-07-05T00:00:00-04:00',";
        // Three records at one place: a tied high temperature, rainfall and a hail record with
        // empty details.
        reply(new RecordsPointHandler(view), at + "'type':'hightemp','tied':true,'details':{'tempF':99}}}," + at
                + "'type':'rain','details':{'rainIN':2.75}}}," + at + "'type':'hail','details':{}}}");
        List<Marker> records = pins(view.getMap());
        // The hail record has no value, so it gets no marker.
        assertEquals(2, records.size());
        assertEquals("High Temp(tied) - 99°", records.get(0).getTitle());
        // The state is upper-cased and the date is written as month/day/year.
        assertEquals("7/5/2024 - Boston, MA", records.get(0).getSnippet());
        assertEquals("Rainfall - 2.75 in", records.get(1).getTitle());
    }

    /**
     * A closed ring in longitude,latitude order, with the last point repeating the first.
     */
    private static final String RING = "'geoPoly':{'coordinates':[[[-71,42],[-70,42],[-70,43],[-71,42]]]}";

    @Test
    public void fireOutlookPolygonsStyledByRisk() throws Exception {
        AerisMapView view = mapView();
        reply(new FireOutlookHandler(view), "{'details':{'risk':{'type':'critical'}}," + RING + "},"
                + "{'details':{'risk':{'type':'unknown'}}," + RING + "},{'details':{'risk':{'type':'extreme'}}}");
        List<AerisPolygon> shown = polygons(view, "polygons");
        assertEquals(2, shown.size());
        assertEquals(app.getColor(R.color.aerismaps_fire_outlook_critical_fill_color), shown.get(0).getFillColor());
        // Point 2 of the ring is [-70,43], and its latitude reads 43, so coordinates are swapped
        // into latitude/longitude order.
        assertEquals(43, shown.get(0).getPoints().get(2).latitude, 0);
        // An unknown risk type falls back to a translucent red stroke with width 4.
        assertEquals(Color.argb(90, 255, 0, 0), shown.get(1).getStrokeColor());
        assertEquals(4f, shown.get(1).getStrokeWidth(), 0);
    }

    @Test
    public void droughtPolygonsColouredByLevel() throws Exception {
        AerisMapView view = mapView();
        // D0 is styled as abnormal drought and D4 as exceptional drought.
        reply(new DroughtMonitorHandler(view), "{'details':{'risk':{'type':'D0'}}," + RING + "},{'details':{'risk':{'type':'D4'}}," + RING + "}");
        List<AerisPolygon> shown = polygons(view, "polygons");
        assertEquals(app.getColor(R.color.aerismaps_drought_abnormal_fill_color), shown.get(0).getFillColor());
        assertEquals(app.getColor(R.color.aerismaps_drought_exceptional_line_color), shown.get(1).getStrokeColor());
    }

    @Test
    public void cycloneErrorConesWhiteTranslucent() throws Exception {
        AerisMapView view = mapView();
        // One cone with two rings, plus an entry without errorCone that adds nothing.
        reply(new TropicalCycloneErrorConeHandler(view), "{'errorCone':{'coordinates':[[[-71,42],[-71,42]],[[-60,20],[-61,21],[-60,20]]]}},{'id':'x'}");
        List<AerisPolygon> shown = polygons(view, "polygons");
        // Each ring becomes its own polygon. That includes a degenerate two-point ring, which
        // still counts.
        assertEquals(2, shown.size());
        assertEquals(Color.argb(80, 255, 255, 255), shown.get(1).getFillColor());
        // The second ring's point 1 is [-61,21], which gives latitude 21.
        assertEquals(21, shown.get(1).getPoints().get(1).latitude, 0);
    }

    private void place(double lat, double lon) {
        // Saves a place the way the tidal preferences hold it: a flag, plus each coordinate stored
        // as the raw long bits of the double.
        app.getSharedPreferences("tidal_prefs", 0).edit().putBoolean("is_tidal_key", true)
                .putLong("tidal_latitude", Double.doubleToLongBits(lat)).putLong("tidal_longitude", Double.doubleToLongBits(lon)).commit();
    }

    private void notifications(boolean on) {
        // The notification switch lives in the default preferences, under a key taken from a
        // string resource.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_ntf_enabled), on).commit();
    }

    @Test
    public void notificationJobScheduledAtStartPostsConditionsWhileOn() throws Exception {
        // The job must already be pending from application start: at least 15 minutes' latency, at
        // most 20 minutes' delay, any network.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(FishingMobileApplication.NOTIFICATION_JOB_ID);
        assertEquals(15 * 60000, job.getMinLatencyMillis());
        assertEquals(20 * 60000, job.getMaxExecutionDelayMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        place(42.36, -71.06);
        notifications(true);
        NotificationJobService service = Robolectric.setupService(NotificationJobService.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // With notifications on and a saved place, the job reports that it continues, then posts
        // one notification.
        assertTrue(service.onStartJob(null));
        TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getNotification(FishingMobileApplication.PRIMARY_FOREGROUND_NOTIF_SERVICE_ID);
        // The greedy pattern strips everything up to the last ", ", leaving only the temperature,
        // e.g. "Boston, 72°F" becomes "72°F".
        assertEquals(closest(42.36, -71.06, 1).getFirstResponse().ob.get("tempF").getAsString() + "°F",
                n.extras.getString(Notification.EXTRA_TEXT).replaceAll(".*, ", ""));

        notifications(false);
        // With notifications off, the job returns false and no notification remains.
        assertFalse(service.onStartJob(null));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void nearbyObservationsListedForThePlaceAndRefreshedElseError() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NearbyObservationsFragment f = new NearbyObservationsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // No place has been saved yet, so the first load fails and reports it by toast.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load nearby observations"));

        for (double[] p : new double[][] {{42.36, -71.06}, {43.66, -70.26}}) {
            place(p[0], p[1]);
            // Detaching and re-attaching rebuilds the fragment's view, which makes it load again
            // for the newly saved place.
            host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            ListView list = (ListView) f.getView();
            AerisResponse nearby = closest(p[0], p[1], 10);
            // The list is ready when its row count equals the size of a closest request limited to
            // 10, and its first row starts with the first result's place name.
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == nearby.getListOfResponse().size()
                    && ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString()
                    .startsWith(nearby.getFirstResponse().place.name));
        }
    }
}
