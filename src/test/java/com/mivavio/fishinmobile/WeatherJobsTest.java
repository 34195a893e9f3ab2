/*
 * Robolectric tests that drive the weather, solunar calendar and list, solunar times, tide chart
 * and dashboard screens for a place set to Boston's coordinates before each test. Every test opens
 * real activities through Robolectric, waits on TestSupport.waitFor until background loads fill
 * the views, and then checks the rendered text, drawables, preferences and database rows. Tests
 * switch the network off with offline() to check that each screen falls back to what it cached on
 * an earlier online load. They change units by writing shared preferences, and move the place with
 * at(). A shadow geocoder stands in for the device geocoder in the place-search test.
 */
package com.mivavio.fishinmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.*;
import android.hardware.*;
import android.location.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.mivavio.fishinmobile.core.fragments.InteractiveMapsFragment;
import com.mivavio.fishinmobile.dialogs.*;
import com.mivavio.fishinmobile.utils.*;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

/** Weather, solunar, tides and dashboard against the replacement server; the place is Boston. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    /**
     * Expected dates are formatted in the place's zone, so a device default in another zone still
     * gives Boston's weekday and calendar date.
     */
    private static final TimeZone BOSTON = TimeZone.getTimeZone("America/New_York");
    /**
     * One day in milliseconds, added to the current time to get the expected date of later rows
     * (for example i * DAY for the i-th weekday).
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the server up, all permissions granted
        // and the current place named Boston at 42.36, -71.06.
        TestSupport.startServer();
        TestSupport.grantAll();
        at(42.36, -71.06);
        CurrentLocation.setCurrentLocationName("Boston");
    }

    private static void at(double lat, double lon) {
        // Only the shared current-location coordinates change here; tests that move the place open
        // new activities afterwards, so the new coordinates are read when the screen loads.
        CurrentLocation.setCurrentLat(lat);
        CurrentLocation.setCurrentLon(lon);
    }

    /** Home opens each of these screens with a plain Intent. */
    private static <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before the caller reads them.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity a, int id) {
        // Searches the whole decor view, so ids that sit anywhere in the window's hierarchy can be
        // found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the id is absent.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int id(Context c, String name) {
        // Looks ids up by name so numbered views such as TXV_WEATHER_WEEKDAY_3 can be built in a
        // loop; an unknown name gives 0.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static String date(String pattern, long time) {
        // Formats in the JVM default time zone with US month and day names, so it matches screens
        // that format in the same default zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static void offline() {
        // Marks the active network as disconnected Wi-Fi, which the screens are expected to detect
        // and then answer with their cached data and an offline toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
    }

    private static void setPref(Context c, int key, String value) {
        // commit() writes synchronously, so the activity's next read of the preference already
        // sees the new unit.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(key), value).commit();
    }

    /** Placeholder art: one solid colour per picture. */
    private static int color(Drawable d) {
        // Any drawable that is neither a ColorDrawable nor a GradientDrawable fails with
        // ClassCastException, which makes the assertion fail.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((GradientDrawable) d).getColor().getDefaultColor();
    }

    private static int color(Context c, String drawable) {
        // Resolves the drawable by name, for example "moon_nh_" plus a moon age, so a day's
        // expected picture can be compared by colour with what a cell shows.
        return color(c.getDrawable(c.getResources().getIdentifier(drawable, "drawable", c.getPackageName())));
    }

    private static void savePlace(Context c, String name, double lat, double lon) {
        // Latitude and longitude are stored as strings, matching the form the chooser and later
        // queries read back.
        new DatabaseHelper(c).getWritableDatabase().execSQL("INSERT INTO tbl_location (Address, Latitude, Longitude) VALUES (?, ?, ?)",
                new Object[] {name, "" + lat, "" + lon});
    }

    private static WeatherActivity openWeather() throws Exception {
        WeatherActivity a = open(WeatherActivity.class);
        // The seventh weekday is the last of the seven-day outlook to be written, so a non-empty
        // value means the screen has finished loading.
        TestSupport.waitFor(() -> text(a, R.id.TXV_WEATHER_WEEKDAY_7).length() > 0);
        return a;
    }

    private static ListView placeList(Activity a) {
        // The location button opens the place chooser; row 0 is the current location, saved places
        // follow, and the last row opens the add-place dialog.
        a.findViewById(R.id.BTN_LOCATION).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeatherLocationDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.LSV_LOCATIONS);
    }

    private static SolunarActivity openCalendar() throws Exception {
        SolunarActivity a = open(SolunarActivity.class);
        // Waits for both the loading flag to clear and the grid data to arrive, since loading
        // alone is false before the fetch starts.
        TestSupport.waitFor(() -> !a.loading && !a.solunarDataList.isEmpty());
        return a;
    }

    @Test
    public void outlookNowAndSevenDaysInSetUnitsCachedForOffline() throws Exception {
        WeatherActivity a = openWeather();
        // The place name is the one the weather response gives for the coordinates, not the
        // "Boston" name set in setUp.
        assertEquals("Boston, MA, US", text(a, R.id.TXV_WEATHER_LOC));
        assertTrue(text(a, R.id.TXV_WEATHER_TEMP).matches("-?\\d+°F"));
        assertTrue(text(a, R.id.TXV_WEATHER_WIND).matches("\\d+ mph from \\w+"));
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
        weekday.setTimeZone(BOSTON);
        for (int i = 0; i < 7; i++) {
            // Row i must show the weekday i days from now in Boston, so the outlook starts today
            // in the place's zone.
            assertEquals(weekday.format(new Date(System.currentTimeMillis() + i * DAY)), text(a, id(a, "TXV_WEATHER_WEEKDAY_" + (i + 1))));
        }
        // Writing "302" as the temperature unit must redraw the current temperature in °C while
        // the screen stays open.
        setPref(a, R.string.temperature_unit_key, "302");
        assertTrue(text(a, R.id.TXV_WEATHER_TEMP).matches("-?\\d+°C"));

        offline();
        // Opening a second weather screen with no network must still show the place, so the first
        // online load must have saved its response.
        WeatherActivity cached = open(WeatherActivity.class);
        TestSupport.waitFor(() -> text(cached, R.id.TXV_WEATHER_LOC).equals("Boston, MA, US"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are offline now"));
    }

    @Test
    public void hourlyRowsUnderDayHeadersRedrawnOnUnitChange() throws Exception {
        WeatherActivity a = openWeather();
        a.findViewById(R.id.BTN_HOURLY).performClick();
        ListView list = a.findViewById(R.id.LSV_WEATHER);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Position 0 is a day header row carrying today's date and the day's high, which must
        // equal the first day's high in the seven-day outlook.
        View header = list.getAdapter().getView(0, null, list);
        SimpleDateFormat day = new SimpleDateFormat("E, MM/dd/yyyy", Locale.US);
        day.setTimeZone(BOSTON);
        assertEquals(day.format(new Date()), text(header, R.id.TXV_DATE));
        assertEquals(text(a.findViewById(R.id.LNL_WEATHER_ITEM_1), R.id.TXV_WEATHER_TEMP_HIGH), text(header, R.id.TXV_TEMP_HIGH_HEAD));
        View hour = list.getAdapter().getView(1, null, list);
        // Hour rows reuse the header layout with the header part hidden, so only the time and
        // weather fields are visible.
        assertEquals(View.GONE, hour.findViewById(R.id.llHeaderRow).getVisibility());
        assertTrue(text(hour, R.id.TXV_TIME).matches("\\d+ [AP]M"));
        // Writing "402" as the speed unit must change the wind text of hour rows, built freshly
        // after the write, to kph.
        setPref(a, R.string.speed_unit_key, "402");
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.TXV_WIND).matches("\\d+ kph from \\w+"));
        // The hourly data is cached in the activity's own preferences under "weather7DayHourly".
        assertFalse(a.getPreferences(0).getString("weather7DayHourly", "").isEmpty());
    }

    @Test
    public void mapTabAndItsOptions() throws Exception {
        WeatherActivity a = openWeather();
        a.findViewById(R.id.BTN_MAP).performClick();
        // The map fragment is attached to map_frame_container after the tab is tapped, so the test
        // waits for it rather than checking at once.
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.map_frame_container) instanceof InteractiveMapsFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.Weather_Map_View).getVisibility());
        a.findViewById(R.id.BTN_MAP_OPTIONS).performClick();
        // The options button starts an activity whose class name contains "MapOptions"; the test
        // checks only that an activity was started.
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().contains("MapOptions"));
    }

    @Test
    public void chosenPlaceSavedAndScreenRefetched() throws Exception {
        WeatherActivity a = openWeather();
        savePlace(a, "Portland, Maine, US", 43.6591, -70.2568);
        // Item 1 is the first saved place, because item 0 is always the current location row.
        shadowOf(placeList(a)).performItemClick(1);
        // The screen reloads for the saved coordinates and shows the server's name for them,
        // "Portland, ME, US", instead of the stored address text.
        TestSupport.waitFor(() -> text(a, R.id.TXV_WEATHER_LOC).equals("Portland, ME, US"));
        // The chosen latitude is also stored for the tide screen as the raw bits of a double in a
        // long, so it is decoded with Double.longBitsToDouble.
        assertEquals(43.6591, Double.longBitsToDouble(a.getSharedPreferences("tidal_prefs", 0).getLong("tidal_latitude", 0)), 0);
        SolunarListActivity list = open(SolunarListActivity.class);
        TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.LSV_SOLUNAR)).getAdapter().getCount() > 1);
        // A newly opened solunar list uses the place chosen on the weather screen, so the choice
        // is shared across screens.
        assertEquals("Portland, ME, US", text(list, R.id.BTN_LOCATION));
        CurrentLocation.setCurrentLocationName(""); // the weather has not named it yet
        // With no location name set, picking the current location row must label the button with
        // the fixed text "Current Location".
        shadowOf(placeList(list)).performItemClick(0);
        assertEquals("Current Location", text(list, R.id.BTN_LOCATION));
        TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.LSV_SOLUNAR)).getAdapter().getCount() > 1);
    }

    @Test
    public void monthGridMoonsTodayMarkedCachedForOffline() throws Exception {
        SolunarActivity a = openCalendar();
        GregorianCalendar first = new GregorianCalendar();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells are the blanks before day 1 (DAY_OF_WEEK minus 1, Sunday giving 0) plus the
        // month's days; a month starting Saturday with 31 days needs 6 + 31 = 37 cells, more than
        // 35, so six rows of 42.
        assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(Calendar.DAY_OF_MONTH) > 35 ? 42 : 35, a.solunarDataList.size());
        assertEquals(date("MMMM y", first.getTimeInMillis()), text(a, R.id.TXV_CURRENT_MONTH));
        int today = 0;
        for (int i = 0; i < a.solunarDataList.size(); i++) {
            View cell = a.calendarGrid.getAdapter().getView(i, null, a.calendarGrid);
            // Each cell's moon picture must be the northern-hemisphere drawable for that day's
            // moon age, compared by colour.
            assertEquals(color(a, "moon_nh_" + a.solunarDataList.get(i).getMoonAge()), color(cell.findViewById(R.id.IMV_MOONPHASE).getBackground()));
            Drawable d = cell.findViewById(R.id.TXV_DAY).getBackground();
            // Counts cells whose day label has the blue background; exactly one, today, must be
            // marked.
            today += d != null && color(d) == a.getColor(R.color.color_blue) ? 1 : 0;
        }
        assertEquals(1, today);

        // A southern latitude must switch the moon pictures to the "moon_sh_" set for the same
        // ages.
        at(-33.87, 151.21);
        SolunarActivity south = openCalendar();
        assertEquals(color(a, "moon_sh_" + south.solunarDataList.get(3).getMoonAge()),
                color(south.calendarGrid.getAdapter().getView(3, null, south.calendarGrid).findViewById(R.id.IMV_MOONPHASE).getBackground()));

        offline();
        SolunarActivity cached = open(SolunarActivity.class);
        TestSupport.waitFor(() -> !cached.loading);
        // The offline calendar must show the same number of days as the last online load, the
        // southern one, so the cache keeps the latest fetch.
        assertEquals(south.solunarDataList.size(), cached.solunarDataList.size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are offline now"));
    }

    @Test
    public void tappedDayFillsTheInspector() throws Exception {
        SolunarActivity a = openCalendar();
        // Index 10 lies past the at most six blank cells that lead a month, so it always falls on
        // a day of the shown month.
        shadowOf(a.calendarGrid).performItemClick(10);
        SolunarData day = a.solunarDataList.get(10);
        assertEquals(date("MMMM d, y", day.getDateTimeISO().getTime()), text(a, R.id.TXV_INSPECTOR_HEAD));
        assertEquals(day.getMoonPhase(), text(a, R.id.TXV_INSPECTOR_PHASE_DESC));
        // The sunrise pattern assumes a Boston morning between 5 and 7 AM, which holds all year at
        // that place.
        assertTrue(text(a, R.id.TXV_INSPECTOR_SUNRISE).matches("[5-7]:\\d\\d AM"));
        assertEquals(day.getMoonRise(), text(a, R.id.TXV_INSPECTOR_MOONRISE));
        // The star picture must be the "solunar_star_" drawable for the day's fish rate, compared
        // by colour.
        assertEquals(color(a, "solunar_star_" + day.getFishRate()), color(((ImageView) a.findViewById(R.id.IMV_RATING)).getDrawable()));
    }

    @Test
    public void arrowsChangeMonthOnlineAndTodayReturns() throws Exception {
        SolunarActivity a = openCalendar();
        GregorianCalendar next = new GregorianCalendar();
        next.add(Calendar.MONTH, 1);
        a.findViewById(R.id.IMB_ARROW_RIGHT).performClick();
        TestSupport.waitFor(() -> !a.loading);
        // The right arrow fetches the next month, and both the title and a day inside the grid
        // must belong to it.
        assertEquals(date("MMMM y", next.getTimeInMillis()), text(a, R.id.TXV_CURRENT_MONTH));
        assertEquals(date("MMMM y", next.getTimeInMillis()), date("MMMM y", a.solunarDataList.get(10).getDateTimeISO().getTime()));
        a.findViewById(R.id.IMB_TODAY).performClick();
        TestSupport.waitFor(() -> !a.loading);
        assertEquals(date("MMMM y", System.currentTimeMillis()), text(a, R.id.TXV_CURRENT_MONTH));
        offline();
        a.findViewById(R.id.IMB_ARROW_LEFT).performClick();
        // When offline, the left arrow must only show this toast and leave the current month in
        // place.
        assertEquals("Sorry, cannot change month. You are offline now.", ShadowToast.getTextOfLatestToast());
        assertEquals(date("MMMM y", System.currentTimeMillis()), text(a, R.id.TXV_CURRENT_MONTH));
    }

    @Test
    public void listTenDaysPerFetchTodayAndCalendar() throws Exception {
        // Touch mode is set before the activity is built, so the list starts out in the state a
        // finger tap leaves it in.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger opened the list
        SolunarListActivity a = open(SolunarListActivity.class);
        ListView list = a.findViewById(R.id.LSV_SOLUNAR);
        // The first load fills 11 adapter rows, and scrolling to row 10 must trigger a second load
        // bringing it to 21, ten days per fetch.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
        SimpleDateFormat day = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        // The expected date uses the zone looked up for the place's coordinates, not the device
        // default.
        day.setTimeZone(new FindLocationTimeZone(a, 42.36, -71.06).timezone); // the place's own days
        assertEquals(day.format(new Date()), text(list.getAdapter().getView(0, null, list), R.id.TXV_DATE));
        list.setSelection(10);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals(day.format(new Date(System.currentTimeMillis() + 10 * DAY)), text(list.getAdapter().getView(10, null, list), R.id.TXV_DATE));
        assertNotNull(a.getPreferences(0).getString("solunarDayList", null));
        a.findViewById(R.id.IMB_TODAY).performClick();
        // The today button scrolls the list back to its first row; the wait ends once row 0 is the
        // first visible one.
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
        a.findViewById(R.id.IMB_CALENDAR).performClick();
        assertEquals(SolunarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The calendar button starts the month calendar and finishes the list, so the two screens
        // are not both on the stack.
        assertTrue(a.isFinishing());
    }

    @Test
    public void listDaysAreThePlacesOwnDaysInAnotherZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // The device zone is moved far east of a place near the date line, so the device's date
        // and the place's date differ.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00")); // a day ahead of the place
        try {
            at(0, -179);
            SolunarListActivity a = open(SolunarListActivity.class);
            ListView list = a.findViewById(R.id.LSV_SOLUNAR);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
            SimpleDateFormat day = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
            // At longitude -179 the place's zone is expected to be GMT-12, so the first row must
            // show that zone's date.
            day.setTimeZone(TimeZone.getTimeZone("GMT-12:00"));
            assertEquals(day.format(new Date()), text(list.getAdapter().getView(0, null, list), R.id.TXV_DATE));
        } finally {
            // Restoring the default zone in finally keeps the changed zone from leaking into later
            // tests even when an assertion fails.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void periodsOfTheChosenDayDayArrowsClose() throws Exception {
        SolunarActivity cal = openCalendar();
        int i = 8;
        while (cal.solunarDataList.get(i).getMoonRise().isEmpty()) i++;
        shadowOf(cal.calendarGrid).performItemClick(i);
        SolunarData day = cal.solunarDataList.get(i);
        cal.findViewById(R.id.IMB_TIMES).performClick();
        // The times screen is built from the intent the calendar started, so it receives the
        // chosen day through that intent.
        SolunarTimesActivity a = Robolectric.buildActivity(SolunarTimesActivity.class, shadowOf(cal).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.LNL_CALENDAR_PROGRESS).getVisibility() != View.VISIBLE);
        assertEquals(date("EEEE, MMMM d, yyyy", day.getDateTimeISO().getTime()), text(a, R.id.TXV_DATE));
        SimpleDateFormat hm = new SimpleDateFormat("h:mm a", Locale.US);
        // The moonrise text is parsed as a time of day alone, and the two bounds are formatted
        // back with the same pattern, so the date part never matters.
        long rise = hm.parse(day.getMoonRise()).getTime();
        // A minor period runs from 90 minutes (5400000 ms) before moonrise to 30 minutes (1800000
        // ms) after; a 10:00 PM moonrise gives "8:30 PM - 10:30 PM - Minor".
        String minor = hm.format(new Date(rise - 5400000)) + " - " + hm.format(new Date(rise + 1800000)) + " - Minor";
        String all = "";
        for (int n = 1; n <= 4; n++) {
            String line = text(a, id(a, "TXV_SOLUNAR_" + n));
            // Each of the four slots is either empty or numbered "n) start - end - Minor" or
            // "Major", with an optional trailing plus.
            assertTrue(line, line.isEmpty() || line.matches(n + "\\) \\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M - (Minor|Major)\\+?"));
            all += line;
        }
        assertTrue(all, all.contains(minor));
        a.findViewById(R.id.IMB_RIGHT).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.LNL_CALENDAR_PROGRESS).getVisibility() != View.VISIBLE);
        // The right arrow advances the screen by exactly one day from the chosen one.
        assertEquals(date("EEEE, MMMM d, yyyy", day.getDateTimeISO().getTime() + DAY), text(a, R.id.TXV_DATE));
        a.findViewById(R.id.BTN_CLOSE).performClick();
        assertTrue(a.isFinishing());
    }

    private static TidalChartActivity openTidesPickFirstStation() throws Exception {
        TidalChartActivity a = open(TidalChartActivity.class);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TideSelectionDialog);
        ListView stations = ShadowDialog.getLatestDialog().findViewById(R.id.LSV_TIDE_STATIONS);
        // The station dialog must list three stations for Boston's coordinates, with "Boston
        // Harbor" first.
        assertEquals(3, stations.getCount());
        assertEquals("Boston Harbor", stations.getAdapter().getItem(0));
        shadowOf(stations).performItemClick(0);
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.LSV_HEIGHTS)).getAdapter() != null);
        return a;
    }

    /** Index of the "Upcoming tides" row: each tide before it is past, each after it to come. */
    private static int upcomingRow(ListView list) throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("EEE MM/dd/yy h:mm a", Locale.US);
        time.setTimeZone(BOSTON);
        int upcoming = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String row = text(list.getAdapter().getView(i, null, list), R.id.tvTide);
            // The header row splits the list; the flag below changes once it has been seen.
            if (row.equals("\nUpcoming tides :")) {
                upcoming = i;
                continue;
            }
            // Every other row must be a tide with date, time, High or Low, and a height in feet.
            assertTrue(row, row.matches("\\w{3} \\d\\d/\\d\\d/\\d\\d \\d+:\\d\\d [AP]M: (High|Low) Tide\\(\\d+\\.\\d+ ft\\)"));
            // DateFormat.parse reads only the leading date and time and ignores the rest of the
            // row, so each tide's time is compared with now: past before the header, future after
            // it.
            assertEquals(row, upcoming >= 0, time.parse(row).after(new Date()));
        }
        return upcoming;
    }

    @Test
    public void stationChosenThenHighsAndLowsAroundNow() throws Exception {
        TidalChartActivity a = openTidesPickFirstStation();
        // After a station is chosen the location button shows the station's place name rather than
        // the device location's name.
        assertEquals("Boston harbor, MA, US", text(a, R.id.BTN_LOCATION));
        assertTrue(upcomingRow(a.findViewById(R.id.LSV_HEIGHTS)) >= 0);
        assertNotNull(a.getPreferences(0).getString("TidaljsonResponse", null));
        at(40, -100);
        // A point in the middle of the continent has no nearby station, so the screen must show
        // its no-data view instead of a list.
        TidalChartActivity inland = open(TidalChartActivity.class);
        TestSupport.waitFor(() -> inland.findViewById(R.id.TXV_NODATA).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chartTapScrollsTheListToThatTide() throws Exception {
        TidalChartActivity a = openTidesPickFirstStation();
        ListView list = a.findViewById(R.id.LSV_HEIGHTS);
        int upcoming = upcomingRow(list);
        a.findViewById(R.id.BTN_TOGGLE_GRAPH).performClick();
        GraphicalView chart = (GraphicalView) ((ViewGroup) a.findViewById(R.id.LNL_CHART)).getChildAt(0);
        TestSupport.waitFor(() -> chart.isShown() && chart.getWidth() > 0);
        // Touches the chart on a 4-pixel grid until a touch-down selects point number "upcoming"
        // of the first series, which is the first tide after now because the past tides fill
        // points 0 to upcoming - 1.
        for (int x = 0; x < chart.getWidth(); x += 4) {
            for (int y = 0; y < chart.getHeight(); y += 4) {
                chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                SeriesSelection s = chart.getCurrentSeriesAndPoint();
                if (s != null && s.getSeriesIndex() == 0 && s.getPointIndex() == upcoming) {
                    chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                    // Releasing on that point must scroll the list so the same tide, which sits
                    // one row below the header, is the first visible row.
                    TestSupport.waitFor(() -> list.getFirstVisiblePosition() == upcoming + 1);
                    return;
                }
            }
        }
        // Reached only when no grid point selected the next tide.
        fail("next tide not on the chart");
    }

    @Test
    public void offlineOldCacheStillCharts() throws Exception {
        String periods = "";
        // Four high tides at 30, 24 and 18 hours ago and 6 hours ahead, so three are past and the
        // header must land at row 3.
        for (int h : new int[] {-30, -24, -18, 6}) {
            periods += (periods.isEmpty() ? "" : ",") + "{\"dateTimeISO\":\"" + date("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis() + h * 3600000L)
                    + "\",\"type\":\"h\",\"heightFT\":\"3.1\",\"heightM\":\"0.94\"}";
        }
        // The cache is written straight into the activity's preference file under the key the
        // screen reads, imitating a response from an earlier online run.
        RuntimeEnvironment.getApplication().getSharedPreferences("TidalChartActivity", 0).edit().putString("TidaljsonResponse",
                "[{\"place\":{\"name\":\"hull\",\"state\":\"ma\",\"country\":\"us\"},\"profile\":{\"tz\":\"America/New_York\"},\"periods\":[" + periods + "]}]").commit();
        offline();
        TidalChartActivity a = open(TidalChartActivity.class);
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.LSV_HEIGHTS)).getAdapter() != null);
        assertEquals(3, upcomingRow(a.findViewById(R.id.LSV_HEIGHTS)));
        // The offline screen must still build one chart view from the old cache.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.LNL_CHART)).getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are offline now"));
    }

    /** A GPS fix, as the device reports it. */
    private static void fix(Activity a, double lat, double lon, float speed) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Location speed is in metres per second, so the screen must convert it to the set unit.
        l.setSpeed(speed);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void gpsSpeedInSetUnitsAndSettingsWhenGpsOff() throws Exception {
        offline();
        setPref(RuntimeEnvironment.getApplication(), R.string.speed_unit_key, "402");
        DashBoardActivity a = open(DashBoardActivity.class);
        fix(a, 42.3, -71.0, 10);
        // 10 m/s is 36.00 in kilometres per hour, the value expected with "402" as the speed unit.
        assertEquals("36.00", text(a, R.id.TXV_SPEED));
        // Once a fix arrives, the GPS status panel must be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.REL_GPS_STATUS).getVisibility());
        ShadowLocationManager gps = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.waitFor(() -> true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setPref(RuntimeEnvironment.getApplication(), R.string.speed_unit_key, "401"); // no weather offline
        fix(a, 42.3, -71.0, 20);
        // 20 m/s is 44.74 in miles per hour, the value expected once the speed unit holds "401".
        assertEquals("44.74", text(a, R.id.TXV_SPEED));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DashBoardActivity off = open(DashBoardActivity.class);
        assertEquals(off.getString(R.string.DASHBOARD_MESSAGE_ACTIVATE_GPS), ShadowToast.getTextOfLatestToast());
        // When GPS is off on opening, the dashboard must show a toast and start the system
        // location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
    }

    @Test
    public void compassTurnsByTrueHeading() throws Exception {
        at(47.6, -122.3);
        ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class);
        ShadowSensorManager sensors = shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE));
        // Both sensors are registered on the shadow manager before setup(), so the activity finds
        // them when it registers its listeners.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(acc);
        sensors.addSensor(mag);
        DashBoardActivity a = c.setup().get();
        // With a compass available, the weather panel must be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.DB_WEATHER_MAIN).getVisibility());
        ViewGroup box = a.findViewById(R.id.DB_COMPASS_MAIN);
        // The compass view is taken as the last child of the compass box.
        DashBoardCompassCustomDrawableView compass = (DashBoardCompassCustomDrawableView) box.getChildAt(box.getChildCount() - 1);
        // lying flat, top edge to magnetic north
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.81f}).build());
        // Gravity straight down and a field along the device's y axis with a downward part give a
        // magnetic heading of zero.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {0, 20, -40}).build());
        float declination = new GeomagneticField(47.6f, -122.3f, 0, System.currentTimeMillis()).getDeclination();
        // The drawn heading must equal the magnetic declination at the place in radians (degrees
        // over 57.3), so the compass turns to true north; the tolerance is 0.01 radian.
        assertEquals(declination / 57.3, compass.azimut, 0.01);
    }

    @Test
    public void weatherAndSunTimesWithoutCompass() throws Exception {
        DashBoardActivity a = open(DashBoardActivity.class);
        // Sunset is filled last, so a PM sunset means the weather and sun times have loaded.
        TestSupport.waitFor(() -> text(a, R.id.TXV_SUNSET).endsWith("PM"));
        assertTrue(text(a, R.id.TXV_WEATHER_TEMP).matches("-?\\d+°F"));
        assertTrue(text(a, R.id.TXV_WEATHER_WIND).matches("\\d+ mph from \\w+"));
        assertTrue(text(a, R.id.TXV_SUNRISE).matches("[5-7]:\\d\\d AM"));
        assertTrue(text(a, R.id.TXV_SUNSET).matches("[4-8]:\\d\\d PM"));
    }

    @Test
    public void strikeMarkerSavesTheLastFix() throws Exception {
        offline();
        DashBoardActivity a = open(DashBoardActivity.class);
        a.findViewById(R.id.BTN_LOG_WP).performClick();
        // Without any fix, logging a marker only shows a toast and inserts no row.
        assertEquals(a.getString(R.string.DASHBOARD_MESSAGE_NO_FIX), ShadowToast.getTextOfLatestToast());
        try (Cursor c = new DatabaseHelper(a).getReadableDatabase().rawQuery("SELECT * FROM StrickMarkertbl", null)) {
            assertEquals(0, c.getCount());
        }
        fix(a, 42.31, -70.95, 0);
        a.findViewById(R.id.BTN_LOG_WP).performClick();
        try (Cursor c = new DatabaseHelper(a).getReadableDatabase().rawQuery("SELECT Markerlat, Markerlon, MarkerDate FROM StrickMarkertbl", null)) {
            assertTrue(c.moveToLast());
            // The marker row stores the last fix's latitude and longitude as given, and a US-style
            // date with 12-hour time.
            assertEquals("42.31 -70.95", c.getString(0) + " " + c.getString(1));
            assertTrue(c.getString(2).matches("\\d\\d/\\d\\d/\\d{4} \\d+:\\d\\d [AP]M"));
        }
        // The confirmation after a save is a toast with a custom view rather than plain text.
        assertNotNull(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void placeChooserRowsDeleteCancel() throws Exception {
        WeatherActivity a = openWeather();
        savePlace(a, "Portland, Maine, US", 43.6591, -70.2568);
        savePlace(a, "Nahant, Massachusetts, US", 42.4233, -70.9083);
        ListView places = placeList(a);
        // Four rows: the current location, two saved places and the add-place row.
        assertEquals(4, places.getCount());
        View current = places.getAdapter().getView(0, null, places);
        assertEquals("Current Location Boston", text(current, R.id.TXV_TEXT) + " " + text(current, R.id.TXV_INFO));
        // The delete button on row 2 removes the Nahant entry, leaving Portland at row 1.
        places.getAdapter().getView(2, null, places).findViewById(R.id.IMB_FIRST).performClick();
        assertEquals(3, places.getCount());
        assertEquals("Portland, Maine, US", places.getAdapter().getItem(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_CANCEL_DIALOG).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the chooser must not change the tide coordinates, which keep Boston's
        // latitude.
        assertEquals(42.36, Double.longBitsToDouble(a.getSharedPreferences("tidal_prefs", 0).getLong("tidal_latitude", 0)), 0);

        at(0, 30);
        assertEquals(3, placeList(a).getCount());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning GPS off removes the current location row, leaving the saved place and the add
        // row.
        assertEquals(2, placeList(a).getCount());
    }

    /** The device's geocoder, knowing two places. */
    @Implements(Geocoder.class)
    public static class TwoPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            // Only "Portland" and "Nahant" resolve, each to one address; any other name gives an
            // empty list.
            boolean portland = name.equals("Portland");
            if (portland || name.equals("Nahant")) {
                Address a = new Address(Locale.US);
                a.setFeatureName(name);
                a.setAdminArea(portland ? "Maine" : "Massachusetts");
                a.setCountryCode("US");
                a.setLatitude(portland ? 43.6591 : 42.4233);
                a.setLongitude(portland ? -70.2568 : -70.9083);
                found.add(a);
            }
            return found;
        }
    }

    @Test
    @Config(shadows = TwoPlaceGeocoder.class)
    public void addPlaceSavesTheTappedResult() throws Exception {
        WeatherActivity a = openWeather();
        ListView places = placeList(a);
        shadowOf(places).performItemClick(places.getCount() - 1);
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof WeatherNewLocationDialog);
        add.findViewById(R.id.BTN_SEARCH_DIALOG).performClick();
        // Searching with an empty keyword must show this toast.
        assertEquals("Please Enter Location", ShadowToast.getTextOfLatestToast());
        for (String place : new String[] {"Atlantis", "Portland", "Nahant"}) {
            ((TextView) add.findViewById(R.id.EDT_SEARCH_KEYWORD)).setText(place);
            add.findViewById(R.id.BTN_SEARCH_DIALOG).performClick();
            // After each search the test waits until the latest dialog is no longer showing before
            // the next name is entered.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // "Atlantis" has no geocoder result, so its search must have shown this toast at some
        // point.
        assertTrue(ShadowToast.showedToast("Could not find location."));
        ListView results = add.findViewById(R.id.LSV_LOCATIONS);
        assertEquals(2, results.getCount());
        View recycled = results.getAdapter().getView(0, null, results);
        // The first row's view is passed back as convertView, so the adapter must rebind a reused
        // row to the second result.
        assertEquals("Nahant, Massachusetts, US", text(results.getAdapter().getView(1, recycled, results), R.id.TXV_TEXT));
        shadowOf(results).performItemClick(1);
        try (Cursor c = new DatabaseHelper(a).getReadableDatabase().rawQuery("SELECT Address, Latitude FROM tbl_location", null)) {
            assertTrue(c.moveToLast());
            // Tapping a result inserts its address text and latitude as the newest row of
            // tbl_location.
            assertEquals("Nahant, Massachusetts, US 42.4233", c.getString(0) + " " + c.getString(1));
        }
        // The open chooser must show the new place at row 1, right after the current location.
        assertEquals("Nahant, Massachusetts, US", places.getAdapter().getItem(1));
    }

    @Test
    public void parsersForOtherScreens() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherResults w = WeatherParser.getWeather7DayInfo(a, 42.36, -71.06, false);
        assertEquals("Boston, MA, US America/New_York", w.getCurrentObservationInfo().cityname + " " + w.getCurrentObservationInfo().timezone);
        assertEquals(7, w.getSevenDayList().size());
        // Coordinates 0, 0 are expected to give no weather result at all.
        assertNull(WeatherParser.getWeather7DayInfo(a, 0.0, 0.0, false));
        // The hourly outlook must hold 168 entries, 24 for each of seven days.
        assertEquals(168, WeatherParser.getWeather7DayHourlyInfo(a, 42.36, -71.06).getHourlyList().size());

        SolunarParser p = new SolunarParser(a);
        // The test expects fish rates 5 for 1, 3 for 96 and 1 for 50.
        assertEquals("5 3 1", p.fishRate(1) + " " + p.fishRate(96) + " " + p.fishRate(50));
        // The template's %d fills the day of the month and %s the moon age; the sunset and both
        // moon times are null.
        String day = "{\"dateTimeISO\":\"2024-03-0%dT00:00:00-0500\",\"timestamp\":1,\"sun\":{\"riseISO\":\"2024-03-05T06:12:00-0500\",\"setISO\":null},"
                + "\"moon\":{\"riseISO\":null,\"setISO\":null,\"phase\":{\"name\":\"x\",\"age\":%s,\"illum\":1}}}";
        List<SolunarData> days = p.solunarParser("{\"success\":true,\"response\":[" + String.format(day, 4, "29.5") + "," + String.format(day, 5, "0.4") + "]}");
        // An age of 29.5 must read as a waning crescent and 0.4 as a new moon.
        assertEquals("waning crescent new moon", days.get(0).getMoonPhase() + " " + days.get(1).getMoonPhase());
        // The null sunset must come out empty, so the concatenation is the sunrise alone.
        assertEquals("6:12 AM", days.get(1).getSunRise() + days.get(1).getSunSet());
        // A response marked unsuccessful must give an empty list rather than null.
        assertTrue(p.solunarParser("{\"success\":false,\"response\":[]}").isEmpty());

        assertEquals(R.drawable.wind_n, WeatherHelper.getWindDirImageId("North"));
        assertEquals("22", WeatherHelper.getTemperatureString(a, "21.5"));
        // Dropping the decimal part of "12.7" truncates to "12", while rounding "3.14159" to two
        // places gives "3.14".
        assertEquals("12 3.14", Rounding.removeStringDecimalPart("12.7") + " " + Rounding.roundToDecimalPlaces("3.14159", 2));
    }
}
