/*
 * Exercises the log-a-fish screen under Robolectric. Each test opens LogFishActivity, taps a row
 * of its list to get the dialog that edits that field, fills or answers the dialog, and checks
 * both the row text and the FishLogData behind it. Row titles, descriptions and saved values are
 * read from LogFishActivity's static lists, so the helpers need no activity and reflect the screen
 * opened last. A blank log has 13 rows, and each rigging row added at index 6 shifts the rows
 * after it down by one, so the same field has different indices across tests. Guest saves go to
 * the local LogFishtbl table, while signed-in saves and edits go to the test server.
 */
package com.mivavio.fishinmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.*;
import android.net.*;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.*;

import androidx.exifinterface.media.ExifInterface;

import com.mivavio.fishinmobile.dialogs.*;
import com.mivavio.fishinmobile.utils.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;

/** The log-a-fish screen, its rows, dialogs, attachments, weather, save and update. */
@RunWith(RobolectricTestRunner.class)
public class LogFishJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with a mounted external store and a current location of -33.5, 151.25 named
     * Sydney, which new logs take as their place.
     */
    @Before
    public void setUp() throws Exception {
        // A US locale fixes the English day and month names and the AM/PM times that the date
        // asserts compare against.
        Locale.setDefault(Locale.US);
        TestSupport.grantAll();
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccessToken.getInstance(app).setAccessToken("");
        CurrentLocation.setCurrentLat(-33.5);
        CurrentLocation.setCurrentLon(151.25);
        CurrentLocation.setCurrentCityName("Sydney");
        CurrentLocation.setCurrentStateName("");
        CurrentLocation.setCurrentCountryName("");
    }

    private LogFishActivity open(Intent intent) {
        return Robolectric.buildActivity(LogFishActivity.class, intent).setup().get();
    }

    private LogFishActivity open() {
        return open(new Intent(app, LogFishActivity.class));
    }

    /**
     * Reads the static description list, which holds the text shown under each row. In the 13-row
     * layout, index 0 is species, 1 weight, 2 length, 4 lure, 5 method, 6 rigging, 7 scenario, 8
     * structure, 9 water temperature, 10 depth, 11 date and 12 location.
     */
    private static String desc(int i) {
        return LogFishActivity.fishLogDescList.get(i);
    }

    /**
     * Joins descriptions from index from up to, but not including, to with "|", so one assert can
     * cover a run of rows.
     */
    private static String descs(int from, int to) {
        return String.join("|", LogFishActivity.fishLogDescList.subList(from, to));
    }

    private static int rows() {
        return LogFishActivity.lstFishLogTitle.size();
    }

    /**
     * Asks the adapter for a fresh view of row i; clicks on that view reach the row's own
     * listeners.
     */
    private static View row(LogFishActivity a, int i) {
        ListView list = a.findViewById(R.id.LSV_LOG);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a row opens its editor, and the newest dialog is returned so callers can fill it.
     */
    private static Dialog tap(LogFishActivity a, int i) {
        row(a, i).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the dialog's fields (id, text, id, text ...) and clicks its button. */
    private static void fill(Dialog d, int button, Object... fields) {
        // Fields come in id and text pairs. With no pairs, fill only clicks the button, which
        // tests use to save defaults or to hit validation.
        for (int i = 0; i < fields.length; i += 2)
            ((TextView) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        d.findViewById(button).performClick();
    }

    /**
     * Taps the rigging row, then passes the pick straight to RiggingDialog's static save listener.
     * The values are a name, an id and a type, and the id and type are stored together as
     * "4:system".
     */
    private static void rig(LogFishActivity a, int i, String... picked) {
        tap(a, i);
        RiggingDialog.onSaveListener.onValueSave(picked);
    }

    /**
     * Picks Bass, stored as species id 12 with favourite flag 1.
     */
    private static void species(LogFishActivity a) {
        tap(a, 0);
        SpeciesDialog.onSaveListener.onValueSave("Bass", "12", "1");
    }

    private static void note(LogFishActivity a, String text) {
        a.findViewById(R.id.IMB_ADD_NOTE).performClick();
        fill(ShadowDialog.getLatestDialog(), R.id.BTN_SAVE_DIALOG, R.id.EDT_NOTE, text);
    }

    /**
     * Resource id that the view's background drawable was created from, used to tell the
     * saved-state icons apart.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Polls until the newest alert is showing and its message contains text; saves report back
     * through such alerts after asynchronous work.
     */
    private static void waitForAlert(String text) throws InterruptedException {
        TestSupport.waitFor(() -> alert() != null && alert().isShowing() && String.valueOf(shadowOf(alert()).getMessage()).contains(text));
    }

    /**
     * Idling the main looper after the click runs anything the click posted before the next
     * assert.
     */
    private static void button(int which) {
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a setting under its string-resource key into the default preferences, as a String or
     * a Boolean depending on the value's type; the screen reads some of these while it is open.
     */
    private void pref(int key, Object value) {
        if (value instanceof String)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), (String) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
    }

    /**
     * Replaces the active network with a connected or disconnected one; the update test uses this
     * to refuse and then allow an update.
     */
    private void setOnline(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Returns the first row of the log list whose edit button is visible, or null while the
     * adapter is missing, empty or has no such row.
     */
    private static View editButton(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View edit = list.getAdapter().getView(i, null, list).findViewById(R.id.IMB_EDIT);
            if (edit != null && edit.getVisibility() == View.VISIBLE)
                return edit;
        }
        return null;
    }

    /**
     * Counts the logs kept on the device in LogFishtbl, where guest logs are stored.
     */
    private long localLogs() {
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM LogFishtbl", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The device's geocoder, which names the place of any fix. */
    @Implements(Geocoder.class)
    public static class SeattleGeocoder {
        /**
         * A Robolectric shadow for Geocoder: any coordinates resolve to one Seattle, Washington,
         * United States address, so the place name is fixed.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address place = new Address(Locale.US);
            place.setLocality("Seattle");
            place.setAdminArea("Washington");
            place.setCountryName("United States");
            return List.of(place);
        }
    }

    @Test
    @Config(shadows = SeattleGeocoder.class)
    public void blankLogFromHomeUsesTheFixItsPlaceAndItsWeather() throws Exception {
        // Zeroing the current location leaves the last known GPS fix at 47.5, -122.25 as the
        // position the screen must use.
        CurrentLocation.setCurrentLat(0);
        CurrentLocation.setCurrentLon(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(-122.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.BTN_GUEST_MODE).performClick();
        ShadowActivity.IntentForResult load = shadowOf(login).getNextStartedActivityForResult();
        Activity loading = Robolectric.buildActivity(UpdateTablesAndLocationActivity.class, load.intent).setup().get();
        TestSupport.waitFor(loading::isFinishing);
        // The loading screen's own result is replaced by a plain OK, which is enough for login to
        // start Home.
        shadowOf(login).receiveResult(load.intent, Activity.RESULT_OK, new Intent());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.BTN_LOGFISH).performClick();
        LogFishActivity a = open(shadowOf(home).getNextStartedActivity());

        // A blank log has 13 rows, and its date row starts with today's date in the form EEEE,
        // MMMM dd, yyyy.
        assertEquals(13, rows());
        View species = row(a, 0);
        assertEquals("Species Tap to select a species.", text(species, R.id.TXV_TITLE) + " " + text(species, R.id.TXV_CONTENT));
        assertEquals(R.drawable.log_species_gray, background(species.findViewById(R.id.IMV_ICON)));
        assertEquals("Location", LogFishActivity.lstFishLogTitle.get(12));
        assertTrue(desc(11).startsWith(new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(new Date())));
        assertEquals("Seattle, Washington, United States", text(row(a, 12), R.id.TXV_CONTENT));
        // 47.5 becomes N 47° 30' and -122.25 becomes W 122° 15'. The fraction times 60 gives the
        // minutes, and the sign picks N or S and E or W.
        assertEquals("N 47° 30’ 0\" W 122° 15’ 0\"", a.logData.getLocationCoordinatesDisplay());
        // the weather at the fix is kept in the log
        TestSupport.waitFor(() -> a.logData.getTempF() != null);
        for (String value : new String[] { a.logData.getTempC(), a.logData.getWindSpeedMPH(), a.logData.getPressure(), a.logData.getForecast() })
            assertFalse(value.isEmpty());
        assertTrue(a.logData.getWeatherImage().endsWith(".png"));
    }

    @Test
    public void pickedSpeciesLureMethodAndStructureAreStored() {
        LogFishActivity a = open();
        assertTrue(tap(a, 0) instanceof SpeciesDialog);
        // The ids passed to the save listeners land in the record in the order asserted below:
        // species, favourite, lure, lure-is-custom, method and structure.
        SpeciesDialog.onSaveListener.onValueSave("Largemouth Bass", "12", "1");
        assertTrue(tap(a, 4) instanceof LureBaitDialog);
        LureBaitDialog.onSaveListener.onValueSave("My Spinner", "7", "1");
        assertTrue(tap(a, 5) instanceof MethodDialog);
        MethodDialog.onSaveListener.onValueSave("Trolling", "4");
        assertTrue(tap(a, 8) instanceof StructureDialog);
        StructureDialog.onSaveListener.onValueSave("Weed Bed", "9");
        // Rows 1 to 3 stay blank, which is why empty fields sit between species and lure.
        assertEquals("Largemouth Bass||||My Spinner|Trolling", descs(0, 6));
        assertEquals("Weed Bed", desc(8));
        FishLogData log = a.logData;
        assertEquals("12 1 7 1 4 9", String.join(" ", log.getIDFishSpecies(), log.getIsFavorite(), log.getIDFishLureID(),
                log.getLureIsCustom(), log.getIDFishMethodID(), log.getIDFishStructureId()));
    }

    @Test
    public void fieldDialogsShowAndStoreInTheSetUnit() {
        LogFishActivity a = open();
        Dialog d = tap(a, 1);
        // Saving with no numbers shows a toast and keeps the dialog open.
        fill(d, R.id.BTN_SAVE_WEIGHT);
        assertTrue(d.isShowing());
        assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
        // 5 and 3 show as "5 lbs, 3 oz" on the row and are stored as 5 pounds and 3 ounces.
        fill(d, R.id.BTN_SAVE_WEIGHT, R.id.NBP_WEIGHT_1, "5", R.id.NBP_WEIGHT_2, "3");
        assertEquals("5 lbs, 3 oz|5/3", desc(1) + "|" + a.logData.getWeight_P() + "/" + a.logData.getWeight_O());
        d = tap(a, 2);
        // Eight taps on the fraction step plus 12 whole inches give 12.5 inches, so each tap adds
        // a sixteenth of an inch here.
        for (int i = 0; i < 8; i++)
            d.findViewById(R.id.diag_length_btn2_up).performClick();
        fill(d, R.id.BTN_SAVE_LENGTH, R.id.NBP_LENGTH, "12");
        assertEquals("12.5 inches|12.5", desc(2) + "|" + a.logData.getLength_In());

        ListView list = tap(a, 7).findViewById(R.id.list_scenario);
        // The scenario list shows 6 types. Clicking position 2 loads that type's 8 entries into
        // the same list, and position 7 picks "Cloudy, Falling Tide.", stored as type 3 and
        // scenario 7.
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(null, 7, 7);
        assertEquals("Cloudy, Falling Tide.", desc(7));
        assertEquals("3/7", a.logData.getIDFishScenarioTypeId() + "/" + a.logData.getIDFishScenarioId());

        d = tap(a, 9);
        TextView temp = d.findViewById(R.id.NBP_WATER_TEMP);
        // Water temperature defaults to 50. With 150 typed, the first up button turns it into -150
        // and the dialog stays open.
        assertEquals("50", temp.getText().toString());
        fill(d, R.id.diag_temp_btn1_up, R.id.NBP_WATER_TEMP, "150");
        assertEquals("-150", temp.getText().toString());
        fill(d, R.id.BTN_SAVE_TEMP, R.id.NBP_WATER_TEMP, "72");
        assertEquals("72 °F|72", desc(9) + "|" + a.logData.getWaterTempF());

        d = tap(a, 11);
        DatePicker date = d.findViewById(R.id.DATEPICKER);
        // A date one year ahead is refused with a toast.
        date.updateDate(date.getYear() + 1, date.getMonth(), date.getDayOfMonth());
        fill(d, R.id.BTN_SAVE_DATE);
        assertEquals("You can't choose future dates!", ShadowToast.getTextOfLatestToast());
        // Month 4 is May because DatePicker months start at 0, and the hour 14:30 is shown as 2:30
        // PM.
        date.updateDate(2024, 4, 3);
        TimePicker time = d.findViewById(R.id.TIMEPICKER);
        time.setCurrentHour(14);
        time.setCurrentMinute(30);
        fill(d, R.id.BTN_SAVE_DATE);
        assertEquals("Friday, May 03, 2024 - 2:30 PM|05/03/2024 2:30 PM", desc(11) + "|" + a.logData.getCaughtDateTime());
        // The save list keeps the caught time as epoch milliseconds, which formats back to the
        // same string as the record.
        assertEquals(a.logData.getCaughtDateTime(), DateTimeDialog.getStringFromDate(new Date(Long.parseLong(LogFishActivity.fishLogSaveList.get(11)))));

        // metric: kilograms and grams, centimetres, metres with hundredths
        pref(R.string.measurement_unit_key, "202");
        // With unit 202 the weight dialog takes kilograms and grams, so 2 kg and 500 g read as 2.5
        // kg.
        fill(tap(a, 1), R.id.BTN_SAVE_WEIGHT, R.id.NBP_WEIGHT_1, "2", R.id.NBP_WEIGHT_2, "500");
        assertEquals("2.5 kg|2/500", desc(1) + "|" + a.logData.getWeight_K() + "/" + a.logData.getWeight_G());
        fill(tap(a, 2), R.id.BTN_SAVE_LENGTH, R.id.NBP_LENGTH, "30");
        // 12 and 50 in the two depth fields give 12.5 m.
        fill(tap(a, 10), R.id.BTN_SAVE_DEPTH, R.id.NBP_DEPTH_1, "12", R.id.NBP_DEPTH_2, "50");
        assertEquals("30 cm|12.5 m|12.5", desc(2) + "|" + desc(10) + "|" + a.logData.getdepth_Mt());
    }

    @Test
    public void riggingRowsAreAddedChangedAndRemoved() {
        LogFishActivity a = open();
        assertTrue(tap(a, 6) instanceof RiggingDialog);
        // Each rigging pick fills its row and adds one row, so two picks give 15 rows titled
        // Rigging 1, Rigging 2 and Rigging (new item).
        RiggingDialog.onSaveListener.onValueSave("Carolina Rig", "4", "system");
        rig(a, 7, "12 lb mono", "1:12:2:x", "Line");
        assertEquals(15, rows());
        assertEquals("Rigging 1|Rigging 2|Rigging (new item)", String.join("|", LogFishActivity.lstFishLogTitle.subList(6, 9)));
        assertEquals("Carolina Rig|12 lb mono", descs(6, 8));
        // an item row reopens the item editor and is replaced
        assertTrue(tap(a, 7) instanceof AddCustomRiggingDialog);
        // Re-saving from the item editor replaces row 7's text and keeps the row count at 15.
        RiggingDialog.onSaveListener.onValueSave("20 lb braid", "1:20:2:y", "Line");
        assertEquals("15 20 lb braid", rows() + " " + desc(7));
        // a whole-rigging row opens the picker and the pick goes in before it
        assertTrue(tap(a, 6) instanceof RiggingDialog);
        // The new pick goes in at row 6 and is titled Rigging 3, pushing Carolina Rig and the
        // braid down.
        RiggingDialog.onSaveListener.onValueSave("Texas Rig", "5", "custom");
        assertEquals("Texas Rig|Carolina Rig|20 lb braid|Rigging 3", descs(6, 9) + "|" + LogFishActivity.lstFishLogTitle.get(6));
        // The arrow on row 7 removes Carolina Rig, and the rows after it close up.
        row(a, 7).findViewById(R.id.IMV_ARROW).performClick();
        assertEquals("Texas Rig|20 lb braid|Tap to add a rigging.", descs(6, 9));
        // Reset on the trailing add row clears every rigging, returning the screen to 13 rows with
        // a single new-item row and no rigging ids.
        row(a, 8).findViewById(R.id.IMV_RESET).performClick();
        assertEquals(13, rows());
        assertEquals("Rigging (new item)", LogFishActivity.lstFishLogTitle.get(6) + a.logData.getRiggingIDs());
    }

    @Test
    public void resetIconBlanksItsRowAfterAskingUnlessTheWarningIsOff() {
        LogFishActivity a = open();
        species(a);
        // With the warning on, reset first asks, and nothing changes until Yes is pressed.
        row(a, 0).findViewById(R.id.IMV_RESET).performClick();
        assertEquals("Bass", desc(0));
        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).btnYes.performClick();
        assertEquals(13, rows());
        assertEquals("", desc(0) + a.logData.getFishName() + a.logData.getIDFishSpecies());

        // With the warning off, reset acts at once and opens no dialog, so the date dialog is
        // still the newest one.
        pref(R.string.log_reset_warning_key, false);
        Dialog d = tap(a, 11);
        ((DatePicker) d.findViewById(R.id.DATEPICKER)).updateDate(2024, 0, 2);
        fill(d, R.id.BTN_SAVE_DATE);
        row(a, 11).findViewById(R.id.IMV_RESET).performClick();
        assertSame(d, ShadowDialog.getLatestDialog());
        // Resetting the date brings back today's date, compared by its first ten characters
        // (MM/dd/yyyy).
        assertEquals(DateTimeDialog.getStringFromDate(new Date()).substring(0, 10), a.logData.getCaughtDateTime().substring(0, 10));
        CurrentLocation.setCurrentCityName("Manly");
        // Resetting the location takes the current city again, here Manly, and latitude -33.5 is
        // marked S.
        row(a, 12).findViewById(R.id.IMV_RESET).performClick();
        assertEquals("Manly|S", desc(12) + "|" + a.logData.getCaughtGPSDirectionLat());
    }

    @Test
    public void attachmentsAreAddedAndDeleted() throws Exception {
        LogFishActivity a = open();
        View photoButton = a.findViewById(R.id.IMB_ADD_PHOTO);
        photoButton.performClick();
        // The photo button offers a chooser, and item 0 starts the camera with an output file in
        // EXTRA_OUTPUT.
        shadowOf(alert()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture leaves no image path.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(a.logData.getImgpath());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real PNG is written to the camera's output file before the OK result, so the screen
        // has an actual image to record.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(photo.getPath(), a.logData.getImgpath());
        assertEquals(R.drawable.photosaved, background(photoButton));
        // With a photo saved, the button's alert offers delete as the neutral button, which clears
        // the path and removes the file.
        photoButton.performClick();
        button(BUTTON_NEUTRAL);
        assertEquals("", a.logData.getImgpath());
        assertFalse(photo.exists());

        a.findViewById(R.id.IMB_ADD_VIDEO).performClick();
        shadowOf(alert()).clickOnItem(0);
        Intent video = shadowOf(a).getNextStartedActivityForResult().intent;
        // Video capture is limited to 300 seconds, and an OK result stores a .mp4 path.
        assertEquals(300, video.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        shadowOf(a).receiveResult(video, Activity.RESULT_OK, new Intent());
        assertTrue(a.logData.getVideopath().endsWith(".mp4"));

        a.findViewById(R.id.IMB_ADD_AUDIO).performClick();
        View record = alert().findViewById(R.id.btn_audio_rec);
        // The record button switches its label to Stop Recording. Positive then saves a .3gp path,
        // and on reopening, neutral clears it.
        record.performClick();
        assertEquals("Stop Recording", ((TextView) record).getText().toString());
        record.performClick();
        button(BUTTON_POSITIVE);
        assertTrue(a.logData.getAudiopath().endsWith(".3gp"));
        a.findViewById(R.id.IMB_ADD_AUDIO).performClick();
        button(BUTTON_NEUTRAL);
        assertEquals("", a.logData.getAudiopath());

        note(a, "Big one");
        assertEquals("Big one", a.logData.getNote());
        assertEquals(R.drawable.notesaved, background(a.findViewById(R.id.IMB_ADD_NOTE)));
        a.findViewById(R.id.IMB_ADD_NOTE).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        TextView field = note.findViewById(R.id.EDT_NOTE);
        // Delete empties the field and Clear then brings back the saved note, while the dialog
        // stays open.
        fill(note, R.id.BTN_DELETE_DIALOG);
        assertEquals("", field.getText().toString());
        fill(note, R.id.BTN_NOTE_CLEAR);
        assertEquals("Big one", field.getText().toString());
        // the speech button's recogniser result is appended
        fill(note, R.id.BTN_NOTE_SPEECH);
        // The recogniser's first result is appended after a space.
        Intent speech = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("near the rocks")));
        shadowOf(a).receiveResult(speech, Activity.RESULT_OK, heard);
        assertEquals("Big one near the rocks", field.getText().toString());
    }

    @Test
    public void guestLogsAreStoredLocallyCarriedOverAndLimitedToThree() throws Exception {
        LogFishActivity a = open();
        // Submitting a blank log shows a toast and stores nothing.
        a.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        assertEquals("Required field is missing!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, localLogs());
        species(a);
        fill(tap(a, 1), R.id.BTN_SAVE_WEIGHT, R.id.NBP_WEIGHT_1, "5");
        rig(a, 6, "Carolina Rig", "4", "system");
        rig(a, 7, "12 lb mono", "1:12:2:x", "Line");
        fill(tap(a, 12), R.id.BTN_SAVE_DEPTH, R.id.NBP_DEPTH_1, "12");
        note(a, "Big one");
        // A guest save is written locally and reports how many more logs are allowed, 2 after the
        // first.
        a.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        waitForAlert("You may make 2 more logs");
        // After the save the species stays, but the weight row is blank again.
        assertEquals("Bass|", desc(0) + "|" + desc(1));
        // The join on IDFish also checks the rigging row. A null user id shows as guest, the place
        // is setUp's location, FishRigging is "4:system", and the line item is stored by name.
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT IFNULL(IDFishUserId, 'guest'), FishName, Weight_P,"
                + " CaughtGPSLat, CaughtGPSLong, FishRigging, note, riggingName FROM LogFishtbl JOIN tblLogFishRigging USING (IDFish)", null)) {
            assertTrue(c.moveToFirst());
            String[] values = new String[8];
            for (int i = 0; i < 8; i++)
                values[i] = c.getString(i);
            assertEquals("guest Bass 5 -33.5 151.25 4:system Big one 12 lb mono", String.join(" ", values));
        }
        button(BUTTON_POSITIVE);

        // the next log starts from this one, without its note, with date and place reset and depth in the new unit
        CurrentLocation.setCurrentCityName("Manly");
        pref(R.string.log_mandatories_Species_key, false);
        pref(R.string.measurement_unit_key, "202");
        LogFishActivity b = open();
        assertEquals(15, rows());
        assertEquals("Bass|Carolina Rig|Manly", desc(0) + "|" + desc(6) + "|" + desc(14));
        assertEquals("", b.logData.getNote());
        // 12 ft × 0.3048 = 3.6576 m when carried into the metric log, and saving the depth dialog
        // rounds it to 3.66 m.
        assertEquals("3.6576 m", desc(12));
        fill(tap(b, 12), R.id.BTN_SAVE_DEPTH);
        assertEquals("3.66 m", desc(12));
        // Removing the line item before saving leaves no rigging item type in the record.
        row(b, 7).findViewById(R.id.IMV_ARROW).performClick();
        b.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        waitForAlert("You may make 1 more logs");
        assertEquals("", b.logData.getRiggingItemsType());
        button(BUTTON_POSITIVE);
        // The third save reports 0 left, and OK closes the screen.
        b.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        waitForAlert("You may make 0 more logs");
        button(BUTTON_POSITIVE);
        assertTrue(b.isFinishing());

        // A fourth open warns at once that login is needed, and submitting stores nothing more, so
        // the count stays at 3.
        LogFishActivity c = open();
        waitForAlert("Sorry but we need you to register/login");
        c.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, localLogs());
        button(BUTTON_POSITIVE);
        assertTrue(c.isFinishing());
    }

    @Test
    public void serverLogIsSentEditedAndUpdated() throws Exception {
        // Signs in with the test password so that saves go to the server; the test waits only
        // until login starts its next screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.EDT_EMAIL)).setText("angler@example.com");
        ((TextView) login.findViewById(R.id.EDT_PASSWORD)).setText("fish1234");
        login.findViewById(R.id.BTN_SUBMIT).performClick();
        TestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        // The temperature unit is 302 at save time and 301 at edit time, so the edit screen shows
        // the stored water temperature in the other unit.
        pref(R.string.temperature_unit_key, "302");

        LogFishActivity a = open();
        species(a);
        fill(tap(a, 2), R.id.BTN_SAVE_LENGTH, R.id.NBP_LENGTH, "11");
        ListView scenarios = tap(a, 7).findViewById(R.id.list_scenario);
        scenarios.performItemClick(null, 2, 2);
        scenarios.performItemClick(null, 7, 7);
        TestSupport.waitFor(() -> a.logData.getForecast() != null);
        String forecast = a.logData.getForecast();
        rig(a, 6, "Carolina Rig", "4", "system");
        rig(a, 7, "Dropshot Rig", "10", "system");
        rig(a, 8, "12 lb mono", "1:12:2:x", "Line");
        // Three rigging rows push water temperature from row 9 to row 12.
        fill(tap(a, 12), R.id.BTN_SAVE_TEMP, R.id.NBP_WATER_TEMP, "21");
        a.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        TestSupport.waitFor(() -> "A log of your catch has been saved! You may enter a further log now.".equals(ShadowToast.getTextOfLatestToast()));
        // A signed-in save goes to the server, so the local table stays empty.
        assertEquals(0, localLogs());

        FishLogActivity logs = Robolectric.buildActivity(FishLogActivity.class, new Intent(app, FishLogActivity.class)).setup().get();
        ListView list = logs.findViewById(R.id.LSV_LOGS);
        TestSupport.waitFor(() -> editButton(list) != null);
        // Editing from the log list opens LogFishActivity with the saved log, and its buttons read
        // Update and Cancel.
        editButton(list).performClick();
        pref(R.string.temperature_unit_key, "301");
        LogFishActivity e = open(shadowOf(logs).getNextStartedActivity());
        assertEquals("Update Cancel", text(e.getWindow().getDecorView(), R.id.LOG_BTN_SUBMIT) + " " + text(e.getWindow().getDecorView(), R.id.LOG_BTN_CANCEL));
        // Length 11 is saved as "11:0", its whole and fractional parts.
        assertEquals("Bass|11 inches|11:0", desc(0) + "|" + desc(2) + "|" + LogFishActivity.fishLogSaveList.get(2));
        assertEquals("Carolina Rig|Dropshot Rig|12 lb mono", descs(6, 9));
        assertEquals("4|10", LogFishActivity.fishLogSaveList.get(6) + "|" + LogFishActivity.fishLogSaveList.get(7));
        Dialog d = tap(e, 12);
        // One tap up and a save show 70 °F, the value later read back from the server.
        d.findViewById(R.id.diag_temp_btn1_up).performClick();
        fill(d, R.id.BTN_SAVE_TEMP);
        assertEquals("70 °F", desc(12));

        // Offline, Update shows a toast and the screen stays open; online, it finishes and sets
        // editingSuccess.
        setOnline(false);
        e.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        TestSupport.waitFor(() -> "Cannot update fishlog in offline mode".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.isFinishing());
        setOnline(true);
        e.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        TestSupport.waitFor(e::isFinishing);
        assertTrue(FishLogActivity.editingSuccess);
        // The first server log carries the edit, both riggings, scenario type 3 and the forecast
        // from the first save.
        FishLogData sent = new FishLogFromServerDatabase(logs).getServerFishLog(0, 5).get(0);
        assertEquals("70|Carolina Rig, Dropshot Rig", sent.getWaterTempF() + "|" + sent.getRiggingNames(app));
        assertEquals("3|" + forecast, sent.getIDFishScenarioTypeId() + "|" + sent.getForecast());
    }

    @Test
    public void pickedLocationIsStoredAndRefetchesTheWeather() throws Exception {
        // With the current location zeroed, GPS mode has no fix to use, so saving shows a toast
        // and keeps the dialog open.
        CurrentLocation.setCurrentLat(0);
        CurrentLocation.setCurrentLon(0);
        LogFishActivity a = open();
        Dialog d = tap(a, 12);
        assertTrue(d instanceof LocationDialog);
        d.findViewById(R.id.BTN_SAVE).performClick(); // GPS mode before any fix
        assertEquals("Location not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((CheckBox) d.findViewById(R.id.CHB_USE_GPS)).setChecked(false);
        // 40° 30' 36" is 40.51°, shown back as entered. Saving clears the weather, which is then
        // fetched again for the new place.
        fill(d, R.id.BTN_SAVE, R.id.EDT_LAT_DIR, "N", R.id.EDT_LAT_DEGREE, "40", R.id.EDT_LAT_MIN, "30", R.id.EDT_LAT_SEC, "36",
                R.id.EDT_LONG_DIR, "W", R.id.EDT_LONG_DEGREE, "73", R.id.EDT_LONG_MIN, "0", R.id.EDT_LONG_SEC, "0", R.id.EDT_LOC_DESC, "Harbour");
        assertNull(a.logData.getTempF());
        assertEquals("Harbour|Harbour", desc(12) + "|" + a.logData.getCaughtLocDesc());
        assertEquals("N 40° 30’ 36\" W 73° 0’ 0\"", a.logData.getLocationCoordinatesDisplay());
        TestSupport.waitFor(() -> a.logData.getTempF() != null);
        // a rigging row moves the location row down; the reused dialog saves into its new row
        rig(a, 6, "Carolina Rig", "4", "system");
        // After a rigging row is added, the location sits at row 13, and the dialog saves into
        // that row and into the record.
        fill(tap(a, 13), R.id.BTN_SAVE, R.id.EDT_LOC_DESC, "Pier");
        assertEquals("Pier|Pier", desc(13) + "|" + a.logData.getCaughtLocDesc());
    }

    @Test
    public void leavingSettingsAndRecreation() throws Exception {
        ActivityController<LogFishActivity> left = Robolectric.buildActivity(LogFishActivity.class, new Intent(app, LogFishActivity.class)).setup();
        LogFishActivity a = left.get();
        // With nothing entered, the title button finishes the screen at once.
        a.findViewById(R.id.IMB_TITLE).performClick();
        assertTrue(a.isFinishing());
        left.pause().stop().destroy();
        ActivityController<LogFishActivity> controller = Robolectric.buildActivity(LogFishActivity.class, new Intent(app, LogFishActivity.class)).setup();
        a = controller.get();
        species(a);
        rig(a, 6, "Carolina Rig", "4", "system");
        note(a, "Big one");
        // With data entered, Cancel does not finish the screen.
        a.findViewById(R.id.LOG_BTN_CANCEL).performClick();
        assertFalse(a.isFinishing());

        // Recreation keeps the entered data: 14 rows, Bass, one rigging and the note.
        controller.recreate();
        LogFishActivity b = controller.get();
        assertEquals(14, rows());
        assertEquals("Bass|Rigging 1", desc(0) + "|" + LogFishActivity.lstFishLogTitle.get(6));
        assertEquals("Carolina Rig", text(row(b, 6), R.id.TXV_CONTENT));
        assertEquals("Big one", b.logData.getNote());

        // settings changed while the screen is open
        TestSupport.waitFor(() -> b.logData.getVisibilityKm() != null);
        String km = b.logData.getVisibilityKm();
        fill(tap(b, 1), R.id.BTN_SAVE_WEIGHT, R.id.NBP_WEIGHT_1, "5");
        // Switching the unit while the screen is open clears the weight entered in the old unit;
        // switching back later leaves the weather's visibility unchanged.
        pref(R.string.measurement_unit_key, "202");
        ListView scenarios = tap(b, 8).findViewById(R.id.list_scenario);
        scenarios.performItemClick(null, 2, 2);
        scenarios.performItemClick(null, 7, 7);
        // With location optional and structure required, submitting fails, because structure, now
        // at row 9, is empty.
        pref(R.string.log_mandatories_Location_key, false);
        pref(R.string.log_mandatories_Structure_key, true);
        assertEquals("", desc(1) + b.logData.getWeight_P());
        b.findViewById(R.id.LOG_BTN_SUBMIT).performClick();
        assertEquals("Required field is missing!", ShadowToast.getTextOfLatestToast());
        pref(R.string.measurement_unit_key, "201");
        assertEquals(km, b.logData.getVisibilityKm());
        // The mandatory-fields broadcast rebuilds the form, back to 13 rows with species blank.
        b.sendBroadcast(new Intent(SettingsActivity.mandatoryFieldsBroadcastAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, rows());
        assertEquals("", desc(0));

        // Left opens settings. Right, with a species entered, asks first, and Yes goes to the
        // dashboard and finishes the screen.
        b.findViewById(R.id.IMB_LEFT).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        species(b);
        b.findViewById(R.id.IMB_RIGHT).performClick();
        assertFalse(b.isFinishing());
        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).btnYes.performClick();
        assertEquals(DashBoardActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void logRecordConversionsAndSampledImages() throws Exception {
        FishLogData log = new FishLogData();
        log.setCaughtGPSLat("-33.5");
        log.setCaughtGPSLong("151.25");
        // -33.5 is kept as degrees:minutes:seconds 33:30:0, with the sign shown as S. A record
        // with no lure set names its lure "Unknown - Internal Error".
        assertEquals("33:30:0", log.getCaughtGPSLat());
        assertEquals("S 33° 30’ 0\" E 151° 15’ 0\"", log.getLocationCoordinatesDisplay());
        assertEquals("Unknown - Internal Error", log.getLureName());
        FishLogUtils utils = new FishLogUtils(app);
        // With index 0, 10 ft × 0.3048 = 3.0480 m, 10 in × 2.54 = 25.4000 cm, and 20 °C × 9/5 + 32
        // = 68 °F; index 1 turns 68 °F back into 20.
        assertEquals("3.0480 25.4000 68.0000 20.0000", String.join(" ", utils.convertDepth(0, "10"), utils.convertLength(0, "10"),
                utils.convertTemperature(0, "20"), utils.convertTemperature(1, "68")));
        // 5 lb 8 oz becomes 2 kg plus a gram remainder. 2 kg 500 g is 2.5 kg ≈ 5.5116 lb, which
        // becomes 5 lb and 0.5116 × 16 ≈ 8.1848 oz.
        assertEquals(List.of("2.000000", "494.7553"), utils.convertWeight(1, "5", "8"));
        assertEquals(List.of("5.000000", "8.1848"), utils.convertWeight(0, "2", "500"));

        File file = new File(app.getCacheDir(), "fish.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation 6 marks a quarter turn, so the 400x200 image comes back as 50x100: each side
        // is cut to a quarter, and the image is turned.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Bitmap sampled = new SamplingImages().decodeBitmapFromPath(file.getPath(), 100, 100);
        assertEquals("50x100", sampled.getWidth() + "x" + sampled.getHeight());
    }
}
