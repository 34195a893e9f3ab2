package com.mivavio.fishinmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.dialogs.CustomAlertDialog;
import com.mivavio.fishinmobile.dialogs.FilterDialog;
import com.mivavio.fishinmobile.dialogs.ImageViewDialog;
import com.mivavio.fishinmobile.dialogs.NoteDisplayDialog;
import com.mivavio.fishinmobile.dialogs.SpeciesDialog;
import com.mivavio.fishinmobile.dialogs.VideoViewDialog;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.FishLogFromServerDatabase;
import com.mivavio.fishinmobile.utils.FishLogToServerDatabase;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;

/** The fish log list and detail, log upload and download, the table sync, the database. */
@RunWith(RobolectricTestRunner.class)
public class FishLogJobsTest {

    private static final String DMS = "N 33\u00B0 30\u2019 0\" W 117\u00B0 15\u2019 0\"";
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantAll();
        app = RuntimeEnvironment.getApplication();
        TestSupport.drainTasks();
        MainActivity.totalLogs = null;
        guest();
    }

    private void guest() {
        app.getSharedPreferences("login_prefs", 0).edit().putString("userId_key", "").putString("access_token_key", "").commit();
        AccessToken.getInstance(app).setAccessToken("");
    }

    /** Logs a new account in on the login screen (so other tests' server logs stay apart); returns the next screen. */
    private Intent login() throws Exception {
        String email = "jf" + System.nanoTime() + "@example.com";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new NetworkConnection(login).webServiceCallURL(ConstantURL.REGISTER_URL, new String[] {"email", "pwd", "Nickname"},
                new String[] {email, "pw1234", ""}, false);
        ((TextView) login.findViewById(R.id.EDT_EMAIL)).setText(email);
        ((TextView) login.findViewById(R.id.EDT_PASSWORD)).setText("pw1234");
        click(login, R.id.BTN_SUBMIT);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A local log row as the log screen saves it: date "MM/dd/yyyy h:mm a", owner from the helper, both units. */
    private long log(String name, String date, String... more) {
        DatabaseHelper h = new DatabaseHelper(app);
        ContentValues v = new ContentValues();
        v.put("IDFishUserId", h._IDFishUserIdForSQL());
        v.put("updflg", 1);
        String[] usual = {"FishName", name, "CaughtDateTime", date, "Weight_P", "3", "Weight_O", "4", "Weight_K", "1.000000",
                "Weight_G", "474.1000", "CaughtGPSLat", "33.5", "CaughtGPSLong", "-117.25"};
        for (String[] pairs : new String[][] {usual, more})
            for (int i = 0; i < pairs.length; i += 2)
                if (pairs[i + 1] == null)
                    v.putNull(pairs[i]);
                else
                    v.put(pairs[i], pairs[i + 1]);
        SQLiteDatabase db = h.getWritableDatabase();
        long id = db.insert("LogFishtbl", null, v);
        db.close();
        return id;
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private void sql(String statement) {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.execSQL(statement);
        db.close();
    }

    private long count(String tableAndWhere) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        long n = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + tableAndWhere, null);
        db.close();
        return n;
    }

    /** Sends the pending local logs as the sync does. */
    private boolean upload() {
        FishLogToServerDatabase up = new FishLogToServerDatabase(Robolectric.buildActivity(LoginActivity.class).get(), 100, 100);
        boolean sent = true;
        for (FishLogData d : up.readInternalTable(true))
            sent &= up.sendLogToServer(d, null, true, false);
        return sent;
    }

    private List<FishLogData> serverLogs(Activity host) {
        return new FishLogFromServerDatabase(host).getServerFishLog(0, 10);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private FishLogActivity list(Intent intent, String header) throws Exception {
        FishLogActivity a = Robolectric.buildActivity(FishLogActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.totallogs).equals(header));
        return a;
    }

    private static View row(FishLogActivity a, int i) {
        ListView list = a.findViewById(R.id.LSV_LOGS);
        return list.getAdapter().getView(i, null, list);
    }

    private static String cell(FishLogActivity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    private static FishLogData item(FishLogActivity a, int i) {
        return (FishLogData) ((ListView) a.findViewById(R.id.LSV_LOGS)).getAdapter().getItem(i);
    }

    private FishLogDetailActivity detail(FishLogActivity a, int i) {
        row(a, i).performClick();
        return Robolectric.buildActivity(FishLogDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private static void click(Object on, int id) {
        (on instanceof Activity ? ((Activity) on).findViewById(id) : ((Dialog) on).findViewById(id)).performClick();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private File file(String name, int size) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private File png() throws Exception {
        File f = new File(app.getExternalFilesDir(null), "catch.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void localLogsFromHomeNewestFirstWithNamesAndUnits() throws Exception {
        log("Largemouth Bass", "04/05/2024 3:20 PM", "LureIsCustom", "0", "IDFishLureID", "1", "IDFishMethodID", "2", "IDFishStructureId", "3");
        log("Red Drum", "04/07/2024 9:00 AM", "LureIsCustom", "", "IDFishLureID", "", "IDFishMethodID", "", "IDFishStructureId", "99", "Weight_K", null, "Weight_G", null);
        log("Someone else's", "04/08/2024 9:00 AM", "IDFishUserId", "7");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> MainActivity.totalLogs != null);
        click(home, R.id.BTN_FISHLOG);
        FishLogActivity a = list(shadowOf(home).getNextStartedActivity(), "2 of 2 Logs Found:");
        assertEquals("04/07/2024 Red Drum", cell(a, 0, R.id.TXV_DATE));
        assertEquals("04/05/2024 Largemouth Bass (3 lbs, 4 oz)", cell(a, 1, R.id.TXV_DATE) + " " + cell(a, 1, R.id.TXV_TITLE));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.IMB_LOCAL_LOG).getVisibility());
        FishLogData bass = item(a, 1), drum = item(a, 0);
        assertEquals("Shallow Diving Crankbait|Trolling|Rock Pile", bass.getLureName() + "|" + bass.getMethodname() + "|" + bass.getStructureName());
        assertEquals("||", drum.getLureName() + "|" + drum.getMethodname() + "|" + drum.getStructureName());
        prefs().putString("measurement_unit_key", "202").commit();
        assertEquals("1.4741 kg|0 kg", cell(a, 1, R.id.TXV_TITLE) + "|" + cell(a, 0, R.id.TXV_TITLE));
    }

    @Test
    public void serverPagesAfterLocalLogsWithLoadMore() throws Exception {
        login();
        for (int i = 1; i <= 3; i++)
            log("Server " + i, "04/0" + i + "/2024 3:20 PM");
        assertTrue(upload());
        log("Local", "04/09/2024 3:20 PM");
        MainActivity.totalLogs = "4";
        prefs().putString("index_key", "2").commit();
        FishLogActivity a = list(null, "3 of 4 Logs Found:");
        ListView list = a.findViewById(R.id.LSV_LOGS);
        assertEquals(4, list.getAdapter().getCount()); // with the footer
        assertEquals("04/03/2024 Server 3", cell(a, 1, R.id.TXV_DATE));
        assertEquals("server", item(a, 2).getFlag());
        row(a, 3).performClick();
        TestSupport.waitFor(() -> text(a, R.id.totallogs).equals("4 of 4 Logs Found:"));
        assertEquals("04/01/2024 Server 1", cell(a, 3, R.id.TXV_DATE));
        assertEquals(4, list.getAdapter().getCount()); // footer gone
    }

    @Test
    public void filterByDateRangeOrSpecies() throws Exception {
        log("Red Drum", "04/01/2024 8:00 AM");
        log("Largemouth Bass", "04/10/2024 8:00 AM");
        log("Red Drum", "04/20/2024 11:59 PM");
        FishLogActivity a = list(null, "3 Logs Found:");
        click(a, R.id.IMB_FILTER);
        FilterDialog filter = (FilterDialog) ShadowDialog.getLatestDialog();
        filter.dateTextView.performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        DatePicker start = dates.findViewById(R.id.DATEPICKER_START), end = dates.findViewById(R.id.DATEPICKER_END);
        start.updateDate(2024, 3, 20);
        end.updateDate(2024, 3, 5);
        click(dates, R.id.BTN_SAVE);
        assertEquals("Select valid time interval!", toast());
        start.updateDate(2024, 3, 5);
        end.updateDate(2024, 3, 20);
        click(dates, R.id.BTN_SAVE);
        filter.searchButton.performClick();
        assertEquals("2 Logs found for 04/05/2024 - 04/20/2024", text(a, R.id.totallogs));
        assertEquals(2, ((ListView) a.findViewById(R.id.LSV_LOGS)).getAdapter().getCount());
        assertEquals("04/20/2024 Red Drum", cell(a, 0, R.id.TXV_DATE));

        click(a, R.id.IMB_FILTER);
        filter = (FilterDialog) ShadowDialog.getLatestDialog();
        filter.speciesTextView.performClick();
        SpeciesDialog.onSaveListener.onValueSave("Largemouth Bass", "1", "0");
        click(filter, R.id.IMV_RESET);
        assertEquals("Tap to select a species.", filter.speciesDescTextView.getText().toString());
        SpeciesDialog.onSaveListener.onValueSave("Red Drum", "16", "0");
        filter.searchButton.performClick();
        assertEquals("2 Logs found for Red Drum", text(a, R.id.totallogs));
        prefs().putString("measurement_unit_key", "202").commit();
        assertEquals("1.4741 kg", cell(a, 0, R.id.TXV_TITLE));
    }

    private void delete(FishLogActivity a, int i) {
        row(a, i).findViewById(R.id.IMB_DELETE).performClick();
        CustomAlertDialog confirm = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Log", ((TextView) confirm.findViewById(R.id.TXV_TITLE)).getText().toString());
        ShadowToast.reset();
        confirm.btnYes.performClick();
    }

    private void online(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    @Test
    public void deleteLocalLogOfflineAndServerLogOnline() throws Exception {
        login();
        log("Server", "04/01/2024 3:20 PM");
        assertTrue(upload());
        log("Local", "04/09/2024 3:20 PM");
        MainActivity.totalLogs = "2";
        FishLogActivity a = list(null, "2 of 2 Logs Found:");
        online(false);
        delete(a, 1);
        assertEquals(app.getString(R.string.INTERNET_CONNECTION), toast());
        MainActivity.totalLogs = "?"; // what Home counts offline
        delete(a, 0);
        TestSupport.waitFor(() -> "Log deleted successfully.".equals(toast()));
        assertEquals("1 of ? Logs Found:", text(a, R.id.totallogs));
        assertEquals(0, count("LogFishtbl"));
        online(true);
        MainActivity.totalLogs = "1";
        delete(a, 0);
        TestSupport.waitFor(() -> "Log deleted successfully.".equals(toast()));
        assertEquals("0 of 0 Logs Found:", text(a, R.id.totallogs));
        assertTrue(serverLogs(a).isEmpty());
    }

    @Test
    public void editedServerLogIsReloadedIntoItsRow() throws Exception {
        login();
        log("Before", "04/01/2024 3:20 PM");
        log("Other", "03/01/2024 3:20 PM");
        assertTrue(upload());
        log("Local", "04/09/2024 3:20 PM");
        ActivityController<FishLogActivity> c = Robolectric.buildActivity(FishLogActivity.class).setup();
        FishLogActivity a = c.get();
        TestSupport.waitFor(() -> text(a, R.id.totallogs).equals("3 Logs Found:"));
        row(a, 1).findViewById(R.id.IMB_EDIT).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(LogFishActivity.class.getName(), edit.getComponent().getClassName());
        FishLogData log = (FishLogData) edit.getSerializableExtra("fishData");
        assertEquals("Before", log.getFishName());
        // what the log screen's Update does
        log.setFishName("After");
        log.setUpdflg("1");
        log.setIDFishUserId(app.getSharedPreferences("login_prefs", 0).getString("userId_key", ""));
        assertTrue(new FishLogToServerDatabase(a).sendLogToServer(log, null, false, true));
        FishLogActivity.editingSuccess = true;
        c.pause().resume();
        TestSupport.waitFor(() -> !FishLogActivity.editingSuccess);
        assertEquals("04/01/2024 After", cell(a, 1, R.id.TXV_DATE));
        assertEquals("03/01/2024 Other", cell(a, 2, R.id.TXV_DATE));
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(text(a, id)).append('|');
        return s.toString();
    }

    @Test
    public void detailShowsTheLogAndFollowsUnitsLive() throws Exception {
        long id = log("Largemouth Bass", "04/05/2024 3:20 PM", "Length_In", "20.5", "Length_Cm", "52", "TempF", "70", "TempC", "21",
                "Pressure", "1013.25", "WindSpeedMPH", "12", "WindSpeedKMPH", "19", "WindDirection", "NW", "PrecipitationIN", "1",
                "PrecipitationMM", "25", "CaughtLocDesc", "Lake X", "IDFishMethodID", "2", "FishRigging", "2:system");
        sql("INSERT INTO tblLogFishRigging (IDFish, riggingName, riggingType) VALUES (" + id + ", 'Mono', 'Line'), (" + id + ", 'Knot', 'Note')");
        FishLogDetailActivity d = detail(list(null, "1 Logs Found:"), 0);
        int[] units = {R.id.Weight_desc_textView, R.id.Length_desc_textView, R.id.Temperature_desc_textView, R.id.Pressure_desc_textView,
                R.id.WindSpeed_desc_textView, R.id.Precipitation_desc_textView};
        assertEquals("3 lbs, 4 oz|20.5 inches|70 \u00B0F|29.921 in|12 mph from NW|1 inches|", texts(d, units));
        assertEquals("Largemouth Bass|Trolling|04/05/2024|Lake X\n" + DMS + "|",
                texts(d, R.id.species_desc_textView1, R.id.Method_desc_textView, R.id.Date_desc_textView, R.id.Location_desc_textView));
        ViewGroup items = d.findViewById(R.id.riggingItems);
        assertEquals("Rig Item Note:", ((TextView) ((ViewGroup) items.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.GirthLayout).getVisibility());
        prefs().putString("measurement_unit_key", "202")
                .putString("temperature_unit_key", "302").putString("speed_unit_key", "402").commit();
        assertEquals("1.4741 kg|52 cm|21 \u00B0C|1013.25 mbar|19 kph from NW|25 mm|", texts(d, units));
    }

    @Test
    public void detailOpensNotePhotoVideoAndAudio() throws Exception {
        String audio = file("memo.3gp", 100).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0)); // the device's player
        log("Bass", "04/05/2024 3:20 PM", "note", "Caught at dawn", "Imgpath", png().getPath(),
                "Videopath", file("clip.mp4", 100).getPath(), "Audiopath", audio);
        FishLogDetailActivity d = detail(list(null, "1 Logs Found:"), 0);
        click(d, R.id.open_NOTE_btn);
        assertEquals("Caught at dawn", ((NoteDisplayDialog) ShadowDialog.getLatestDialog()).textView.getText().toString());
        click(d, R.id.open_PHOTO_btn);
        ImageView photo = ((ImageViewDialog) ShadowDialog.getLatestDialog()).imageView;
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        click(d, R.id.open_VIDEO_btn);
        VideoViewDialog video = (VideoViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing() && shadowOf(video.videoView).getVideoPath().endsWith("clip.mp4"));
        click(d, R.id.open_AUDIO_btn);
        Field player = FishLogDetailActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(d)).isPlaying());
    }

    @Test
    public void serverLogDetailWebLinkPhotoAndShare() throws Exception {
        login();
        long id = log("Red Drum", "04/05/2024 3:20 PM", "Imgpath", png().getPath());
        sql("INSERT INTO tblLogFishRigging (IDFish, riggingName, riggingType) VALUES (" + id + ", 'Mono', 'Line'), (" + id + ", 'Egg 1 oz', 'Weight')");
        assertTrue(upload());
        FishLogActivity a = list(null, "1 Logs Found:");
        FishLogData server = item(a, 0);
        assertEquals("Rig Item Weight:Egg 1 oz", server.getFishRiggingsDisplay().get(1).getTitle() + server.getFishRiggingsDisplay().get(1).getDescription());
        FishLogDetailActivity d = detail(a, 0);
        assertEquals(DMS, server.getLocationCoordinatesDisplay());
        String url = "https://logs.example/index.php?page=fishing_my_fish_log_details&show_log_details=" + server.getIDFish();
        assertEquals(url, text(d, R.id.WeblogLink_desc_textView));
        click(d, R.id.WeblogLink_desc_textView);
        Intent browse = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, browse.getAction() + " " + browse.getDataString());

        try { // as on the device, URL.getContent() hands back the stream whatever the type
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                public Object getContent(URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
        click(d, R.id.open_PHOTO_btn);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ImageView photo = ((ImageViewDialog) shown.get(shown.size() - 2)).imageView; // under the progress dialog
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        click(d, R.id.FaceBookLayout);
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(SocialNetworkActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Red Drum|3 lbs, 4 oz|04/05/2024|" + url, String.join("|", share.getStringExtra("species"),
                share.getStringExtra("weight"), share.getStringExtra("caughtDate"), share.getStringExtra("webLogURL")));

        guest();
        log("Bass", "04/06/2024 3:20 PM");
        d = detail(list(null, "1 Logs Found:"), 0);
        assertEquals(View.GONE, d.findViewById(R.id.WeblogLinkLayout).getVisibility());
        click(d, R.id.FaceBookLayout);
        assertEquals("This feature isn't available when not logged in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void headerButtons() throws Exception {
        log("Bass", "04/05/2024 3:20 PM");
        FishLogActivity a = list(null, "1 Logs Found:");
        FishLogDetailActivity d = detail(a, 0);
        click(d, R.id.back);
        assertTrue(d.isFinishing() && !a.isFinishing());
        d = detail(a, 0);
        d.imbRight.performClick();
        assertEquals(LogFishActivity.class.getName(), started(d));
        assertTrue(d.isFinishing() && a.isFinishing());
        a = list(null, "1 Logs Found:");
        detail(a, 0).imbTitle.performClick();
        assertTrue(a.isFinishing());
        a = list(null, "1 Logs Found:");
        a.imbRight.performClick();
        assertEquals(LogFishActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadingScreenUploadsPendingLogsAskingAboutLargeMedia() throws Exception {
        Intent loading = login();
        File big = file("big.png", 600000);
        log("Big", "04/01/2024 3:20 PM", "Imgpath", big.getPath());
        log("No GPS", "04/02/2024 3:20 PM", "CaughtGPSLat", null, "CaughtGPSLong", null);
        UpdateTablesAndLocationActivity a = Robolectric.buildActivity(UpdateTablesAndLocationActivity.class, loading).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fishlog contains 585 KB of attachments. Are you sure to sync all of them now ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // only small logs
        TestSupport.waitFor(() -> text(a, R.id.tvLoadingMsg).equals("Updating location..."));
        assertTrue(text(a, R.id.tvLoading).startsWith("Loading... "));
        List<FishLogData> sent = serverLogs(a);
        assertEquals(1, sent.size());
        assertEquals("No GPS|", sent.get(0).getFishName() + "|" + sent.get(0).getLocationCoordinatesDisplay());
        assertEquals(1, count("LogFishtbl WHERE FishName='Big'"));
        assertTrue(big.exists());
    }

    @Test
    public void sendOneLogWithMediaThenUpdateIt() throws Exception {
        login();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4"); // the device's types
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("3gp", "video/3gpp");
        File photo = png(), video = file("clip.mp4", 2000), audio = file("memo.3gp", 1000);
        log("Media", "04/05/2024 3:20 PM", "Imgpath", photo.getPath(), "Videopath", video.getPath(), "Audiopath", audio.getPath());
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).get();
        FishLogToServerDatabase up = new FishLogToServerDatabase(host, 100, 100);
        assertTrue(up.sendLogToServer(up.readInternalTable(true).get(0), null, true, false));
        assertEquals(0, count("LogFishtbl"));
        assertFalse(photo.exists() || video.exists() || audio.exists());
        FishLogData sent = serverLogs(host).get(0);
        String media = ConstantURL.API_URL + "media/log" + sent.getIDFish() + "_";
        assertTrue(sent.getImgpath().startsWith(media) && sent.getVideopath().startsWith(media) && sent.getAudiopath().startsWith(media));
        assertTrue(sent.getImgpath().endsWith(".png") && sent.getVideopath().endsWith(".mp4") && sent.getAudiopath().endsWith(".3gp"));

        sent.setFishName("Media 2");
        sent.setUpdflg("1");
        sent.setIDFishUserId(app.getSharedPreferences("login_prefs", 0).getString("userId_key", ""));
        assertTrue(up.sendLogToServer(sent, null, false, true));
        FishLogData updated = serverLogs(host).get(0);
        assertEquals("Media 2|" + sent.getImgpath(), updated.getFishName() + "|" + updated.getImgpath());

        AccessToken.getInstance(app).setAccessToken("expired");
        File keptPhoto = png();
        log("Kept", "04/06/2024 3:20 PM", "Imgpath", keptPhoto.getPath());
        assertFalse(up.sendLogToServer(up.readInternalTable(true).get(0), null, true, false));
        assertEquals(1, count("LogFishtbl"));
        assertTrue(keptPhoto.exists());
    }

    @Test
    public void homeUpdateTablesSendsWaypointsAndReplacesTables() throws Exception {
        login();
        sql("UPDATE methods SET is_favorite=1");
        sql("UPDATE Species SET SpeciesName='Old' WHERE IDFishSpecies=1");
        sql("DELETE FROM tblfishspeciesbystate");
        sql("INSERT INTO tbllurecustom (CusLureId, CLurename) VALUES (77, 'Not on the server')");
        sql("INSERT INTO SingleWayPointtbl (pointName, latitude, longitude) VALUES ('Dock', '33.5', '117.25')");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(2);
        TestSupport.waitFor(() -> "Update complete.".equals(toast()));
        assertEquals(0, count("methods WHERE is_favorite=1") + count("tbllurecustom"));
        assertTrue(count("tblArticleList") > 0 && count("tblVideoList") > 0);
        assertEquals(1, count("SingleWayPointtbl WHERE pointName='Dock'"));
        assertTrue(count("Species WHERE IDFishSpecies=1 AND SpeciesName='Largemouth Bass'") == 1 && count("tblfishspeciesbystate") > 0);
        for (String key : new String[] {"strucmethd", "strucmethd_nonvolatile", "waypoints", "banners", "articles", "videos"})
            assertTrue(key, app.getSharedPreferences("sync", 0).contains("last_checksum_" + key));
        assertTrue(app.getSharedPreferences("waypoint_prefs", 0).getBoolean("waypoint_is_checked", false));
    }

    @Test
    public void databaseInstalledWhenMissingOrWithoutCategories() {
        File file = app.getDatabasePath(DatabaseHelper.DB_NAME);
        file.delete();
        new DatabaseHelper(app);
        assertEquals(2, count("Categories"));
        file.delete();
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(file, null);
        other.execSQL("CREATE TABLE other (a TEXT)");
        other.close();
        DatabaseHelper h = new DatabaseHelper(app);
        h.openDatabase();
        assertTrue(h.isTableExists("Categories", false));
        h.close();
    }

    @Test
    public void dataAccessAndGuestLogsGivenToUser() {
        long id = log("Guest catch", "04/05/2024 3:20 PM");
        DatabaseHelper h = new DatabaseHelper(app);
        h.reassignGuestOwnerships("42");
        app.getSharedPreferences("login_prefs", 0).edit().putString("userId_key", "42").commit();
        AccessToken.getInstance(app).setAccessToken("token");
        assertEquals(1, count("LogFishtbl WHERE " + h._IDFishUserIdForSQL("IDFishUserId")));
        h.openDatabase();
        ContentValues fav = new ContentValues();
        fav.put("is_favorite", 1);
        h.updateMethods(3, fav);
        Cursor c = h.getAllFavMethods();
        assertTrue(c.moveToFirst());
        assertEquals("Fly Fishing", c.getString(c.getColumnIndex("methname")));
        c.close();
        assertEquals(1, h.deleteFishLog((int) id));
        h.close();
    }
}
