/*
 * Robolectric tests that drive the toolbox dialog opened from MainActivity, the torch, Morse and
 * LCD tools, the riggings and knots lists, the videos and articles tab screens and the article
 * reader. Each test gets a fresh application from setUp, which clears FileProvider's root cache,
 * starts the replacement server through TestSupport and grants the manifest permissions. Private
 * helpers fake flash hardware and connectivity, send touches, pick a colour in the picker dialog
 * and open a tab screen online and then offline. The assertions read shadow state: the next
 * started intent, the latest toast or dialog, the drawable resource a view was built from, the
 * camera flash mode and database rows.
 */
package com.mivavio.fishinmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mivavio.fishinmobile.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The toolbox dialog and its tools, the videos and articles screens and the reader. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxJobsTest {

    /**
     * Replaced in setUp before every test, so helpers that read it always see the current test's
     * application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of an earlier test's files directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access must be forced and get(null) reads it without
        // an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Starts the replacement server at most once per JVM; the screens opened through openTwice
        // refresh their lists from it.
        TestSupport.startServer();
        // Granting everything up front keeps screens from stopping at permission prompts; the
        // Morse test later denies CAMERA itself to cover the refusal path.
        TestSupport.grantAll();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // Loads the class named by the intent's component, so the intent must name an explicit
        // class; setup() runs create, start and resume. The cast is unchecked, so a wrong T only
        // fails as a ClassCastException where the caller stores the result.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private void flashHardware() {
        // Without this feature flag the torch buttons are disabled, as
        // withoutAFlashTheTorchButtonsAreDisabled shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Offers exactly the two modes the tests later read back, "off" and "torch", through the
        // shadow camera parameters.
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        camera.setParameters(parameters);
        camera.release();
    }

    private static String flashMode() {
        // Reads the mode through a new Camera.open(), so these assertions depend on the shadow
        // camera keeping parameters that the code under test set between opens.
        return Camera.open().getParameters().getFlashMode();
    }

    private static int background(View view) {
        // Yields the resource ID the background drawable was inflated from, so tests compare it
        // against R.drawable constants rather than drawable objects.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int colour(View view) {
        // Works only while the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; going through dispatchTouchEvent lets
        // the view's own touch listeners run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void press(View screen, int action) {
        // Touches the horizontal centre of the bottom pixel row, for example (240, 799) on a 480
        // by 800 view.
        touch(screen, action, screen.getWidth() / 2f, screen.getHeight() - 1);
    }

    /** Picks red on the ring of the latest ColorPickerDialog and saves it. */
    private static void pickRed() {
        // Must be called right after the picker opens, since it takes whatever dialog was shown
        // last.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The ring is taken to be the first child of the LNL_CONTENT_COLOR container.
        View ring = ((ViewGroup) picker.findViewById(R.id.LNL_CONTENT_COLOR)).getChildAt(0);
        // Down and up land on the same point so the touch counts as one pick before Save is
        // pressed.
        touch(ring, MotionEvent.ACTION_DOWN, 190, 100);
        touch(ring, MotionEvent.ACTION_UP, 190, 100);
        picker.findViewById(R.id.BTN_SAVE_COLOR).performClick();
    }

    private void online(boolean on) {
        // Reports a Wi-Fi network with subtype 0 that is marked available, connected or
        // disconnected in both state fields, to any code that asks ConnectivityManager for the
        // active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Opens a tab screen online (it refreshes its list behind "Updating..."), then offline so the tabs read the stored list. */
    private <T extends Activity> T openTwice(Class<T> screen) throws Exception {
        Activity first = start(new Intent(app, screen));
        // Relies on the screen having shown a dialog while it refreshes; with no dialog
        // getLatestDialog() returns null and the lambda throws. Polling also lets the refresh and
        // its stored checksum finish before the first screen is closed.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        first.finish();
        // Leaves the network off for the rest of the test; tests switch it back on with
        // online(true) where a click must reach the server.
        online(false);
        // The second instance must read the list stored by the first, because it cannot reach the
        // server.
        return start(new Intent(app, screen));
    }

    private static ListView tab(Activity host, int tabHostId, int index) throws Exception {
        TabHost tabs = host.findViewById(tabHostId);
        tabs.setCurrentTab(index);
        // Each tab's content holds its own log_list; tests cast the list's context to Activity
        // because tab content runs in an embedded activity.
        return tabs.getCurrentView().findViewById(R.id.log_list);
    }

    private static View row(ListView list, int index) {
        // Builds a fresh row with no convertView on every call, so it reflects the adapter's
        // current data, and clicks go to that fresh view's listeners; the waitFor lambdas call it
        // on every pass for that reason.
        return list.getAdapter().getView(index, null, list);
    }

    private static String title(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.txt_name)).getText().toString();
    }

    private static int image(View row, int id) {
        // Resource ID of the ImageView's drawable, used to tell favourite, download and delete
        // icons apart.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void waitFavourite(ListView list, int index) throws Exception {
        // The star changes only after background work, so this polls the rebuilt row until it
        // shows fav_item_on.
        TestSupport.waitFor(() -> image(row(list, index), R.id.img_icon) == R.drawable.fav_item_on);
    }

    private static void waitToast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting keeps a later wait for the same text from matching this toast.
        ShadowToast.reset();
    }

    @Test
    public void toolboxTurnsTheTorchOnAndOffAndOpensEachToolWithTheTorchOff() throws Exception {
        flashHardware();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        home.findViewById(R.id.BTN_TOOLBOX).performClick();
        Dialog toolbox = ShadowDialog.getLatestDialog();
        View led = toolbox.findViewById(R.id.BTN_LED);
        led.performClick();
        assertEquals("torch", flashMode());
        assertEquals(R.drawable.toolbox_led_on_bg, background(led));
        led.performClick();
        assertEquals("off", flashMode());
        // buttons and screens are parallel arrays: index i of one opens the class at index i of
        // the other.
        int[] buttons = {R.id.BTN_LCD, R.id.BTN_MORSE, R.id.BTN_RIGGING, R.id.BTN_KNOTS, R.id.BTN_ARTICLES, R.id.BTN_VIDEO, R.id.BTN_INVITE_FRIEND};
        Class<?>[] screens = {ToolLCDChangeActivity.class, ToolSOSMorseActivity.class, ToolRiggingsActivity.class, ToolKnotsActivity.class,
                ArticlesActivity.class, VideoActivity.class, InviteFriendActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Turns the torch on before each tool so the loop checks that opening any tool
            // switches it off and restores the idle LED background.
            led.performClick();
            toolbox.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the first two tools, LCD and Morse, must start with FLAG_ACTIVITY_NO_HISTORY;
            // the rest must not.
            assertEquals(i < 2, (next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
            assertEquals("off", flashMode());
            assertEquals(R.drawable.toolbox_led_bg, background(led));
        }
        led.performClick();
        // The forum button has no started activity to check here; it must still leave the torch
        // off.
        toolbox.findViewById(R.id.BTN_FORUM).performClick();
        assertEquals("off", flashMode());
        // The magazine ad on the home screen is a second way into the articles screen.
        home.findViewById(R.id.magazineAdImageView).performClick();
        assertEquals(ArticlesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Close both dismisses the dialog and leaves the torch off, even though the loop's last
        // step already turned it off.
        toolbox.findViewById(R.id.BTN_CLOSE).performClick();
        assertEquals("off", flashMode());
        assertFalse(toolbox.isShowing());
    }

    @Test
    public void withoutAFlashTheTorchButtonsAreDisabled() throws Exception {
        // No flashHardware() here, so the device reports no flash feature.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        home.findViewById(R.id.BTN_TOOLBOX).performClick();
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.BTN_LED).isEnabled());
        Activity morse = start(new Intent(app, ToolSOSMorseActivity.class));
        assertFalse(morse.findViewById(R.id.BTN_LED_TOGGLE).isEnabled());
    }

    @Test
    public void morseLightsWhileHeldAndRepeatsTheMessageOnScreenOrTorch() throws Exception {
        flashHardware();
        // Committed before the activity starts so the speed preference is already stored, as a
        // string, when the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.morse_speed_key), "12").commit();
        ToolSOSMorseActivity morse = start(new Intent(app, ToolSOSMorseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        View screen = morse.findViewById(R.id.LIN_MAIN);
        // Holding the screen lights it in the current colour, white by default; releasing returns
        // it to black.
        press(screen, MotionEvent.ACTION_DOWN);
        assertEquals(Color.WHITE, colour(screen));
        press(screen, MotionEvent.ACTION_UP);
        assertEquals(Color.BLACK, colour(screen));
        morse.findViewById(R.id.BTN_COLOR).performClick();
        pickRed();
        press(screen, MotionEvent.ACTION_DOWN);
        assertEquals(Color.RED, colour(screen));
        press(screen, MotionEvent.ACTION_UP);

        morse.findViewById(R.id.BTN_AUTO_SETTINGS).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // After this toggle, saving with an empty message field is refused with a toast and the
        // dialog stays open.
        settings.findViewById(R.id.CHB_SOS).performClick();
        settings.findViewById(R.id.BTN_SAVE_DIALOG).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.EDT_CUSTOM_MSG)).setText("e t!");
        settings.findViewById(R.id.BTN_SAVE_DIALOG).performClick();
        assertFalse(settings.isShowing());
        TextView auto = morse.findViewById(R.id.BTN_AUTO_TOGGLE);
        // A valid custom message closes the dialog and relabels the auto button, which then plays
        // that message.
        assertEquals("Custom", auto.getText().toString());
        auto.performClick();
        // Two full red-then-black cycles show that the message keeps repeating rather than playing
        // once.
        for (int i = 0; i < 2; i++) {
            TestSupport.waitFor(() -> colour(screen) == Color.RED);
            TestSupport.waitFor(() -> colour(screen) == Color.BLACK);
        }

        // Torch mode asks for the camera: refused, the screen stays the light.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        morse.findViewById(R.id.BTN_LED_TOGGLE).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(morse).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the result is delivered by hand with request
        // code 0.
        morse.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("permission to access your flash"));
        press(screen, MotionEvent.ACTION_DOWN);
        // After the refusal the held screen still lights in the picked red.
        assertEquals(Color.RED, colour(screen));
        press(screen, MotionEvent.ACTION_UP);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        morse.findViewById(R.id.BTN_LED_TOGGLE).performClick();
        // With the permission granted the same toggle switches to torch mode, shown by the
        // morse_led_on background.
        assertEquals(R.drawable.morse_led_on, background(morse.findViewById(R.id.BTN_LED_TOGGLE)));
        press(screen, MotionEvent.ACTION_DOWN);
        assertEquals("torch", flashMode());
        // In torch mode the flash carries the signal and the screen stays black while held.
        assertEquals(Color.BLACK, colour(screen));
        press(screen, MotionEvent.ACTION_UP);
        assertEquals("off", flashMode());

        morse.findViewById(R.id.BTN_HELP).performClick();
        assertEquals(View.VISIBLE, morse.findViewById(R.id.LNL_HELP).getVisibility());
        auto.performClick();
        // Auto mode now repeats the message on the torch, so polling until the flash reads "torch"
        // shows it runs.
        TestSupport.waitFor(() -> "torch".equals(flashMode()));
        morse.findViewById(R.id.BTN_BACK_SOS).performClick();
        assertTrue(morse.isFinishing());
        // Leaving through the back button must also switch the torch off.
        assertEquals("off", flashMode());
    }

    @Test
    public void lcdLightSetsThisScreensBrightnessAndColour() throws Exception {
        ContentResolver settings = app.getContentResolver();
        // Manual mode at 128 on the 0 to 255 system scale is expected to show as 50 on the slider.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Activity lcd = start(new Intent(app, ToolLCDChangeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        SeekBar slider = lcd.findViewById(R.id.SKB_BRIGHTNESS);
        assertEquals(50, slider.getProgress());
        slider.setProgress(40);
        // Slider progress maps to this window's own brightness as a fraction: 40 gives 0.4.
        assertEquals(0.4f, lcd.getWindow().getAttributes().screenBrightness, 0.001);
        slider.setProgress(0);
        // Progress 0 does not darken the window; the previous 0.4 stays.
        assertEquals(0.4f, lcd.getWindow().getAttributes().screenBrightness, 0.001);
        lcd.findViewById(R.id.BTN_COLOR).performClick();
        pickRed();
        assertEquals(Color.RED, colour(lcd.findViewById(R.id.REL_MAIN)));
        lcd.findViewById(R.id.BTN_BACK).performClick();
        assertTrue(lcd.isFinishing());

        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        lcd = start(new Intent(app, ToolLCDChangeActivity.class));
        // In automatic brightness mode the slider is disabled.
        assertFalse(((SeekBar) lcd.findViewById(R.id.SKB_BRIGHTNESS)).isEnabled());
    }

    @Test
    public void riggingsListOpensItsZoomablePicture() throws Exception {
        Activity riggings = start(new Intent(app, ToolRiggingsActivity.class));
        ListView list = riggings.findViewById(R.id.LSV_RIGGING_AND_KNOTS);
        // The riggings list has 28 entries and row 3 is the Carolina Rig.
        assertEquals(28, list.getAdapter().getCount());
        assertEquals("Carolina Rig", ((TextView) row(list, 3).findViewById(R.id.TXV_TEXT)).getText().toString());
        list.performItemClick(row(list, 3), 3, 3);
        Intent open = shadowOf(riggings).getNextStartedActivity();
        // The detail screen receives the name with underscores in place of spaces, which becomes
        // the asset file name.
        assertEquals("Carolina_Rig", open.getStringExtra("rigging_filename"));
        riggings.findViewById(R.id.IMB_RIGHT).performClick();
        // IMB_RIGHT on the list screen opens the catch log rather than paging.
        assertEquals(LogFishActivity.class.getName(), shadowOf(riggings).getNextStartedActivity().getComponent().getClassName());

        Activity picture = start(open);
        // The picture is the matching PNG from the riggings assets, shown in a WebView, and that
        // rigging forces landscape.
        assertEquals("file:///android_asset/riggings/Carolina_Rig.png", shadowOf((WebView) picture.findViewById(R.id.IMV_DRAWING)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, picture.getRequestedOrientation());
        list.performItemClick(row(list, 0), 0, 0);
        // The first rigging must not request landscape, so orientation depends on the picture
        // chosen.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start(shadowOf(riggings).getNextStartedActivity()).getRequestedOrientation());
        // An unknown file name only shows a toast instead of failing.
        start(new Intent(app, ToolRiggingDetailActivity.class).putExtra("rigging_filename", "No_Such_Rig"));
        assertEquals("Could not find file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knotsListOpensItsStepsPagedWithPreviousAndNext() throws Exception {
        Activity knots = start(new Intent(app, ToolKnotsActivity.class));
        // Reuses the riggings layout, with the title label switched to the knots text.
        assertEquals(app.getString(R.string.TOOLBOX_BUTTON_KNOTS), ((TextView) knots.findViewById(R.id.TXV_MAIN_ILLUSTRATIONS_LABEL)).getText().toString());
        ListView list = knots.findViewById(R.id.LSV_RIGGING_AND_KNOTS);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Palomar Knot", ((TextView) row(list, 9).findViewById(R.id.TXV_TEXT)).getText().toString());
        list.performItemClick(row(list, 9), 9, 9);
        Activity steps = start(shadowOf(knots).getNextStartedActivity());
        WebView picture = steps.findViewById(R.id.IMV_DRAWING);
        View previous = steps.findViewById(R.id.IMB_LEFT), next = steps.findViewById(R.id.IMB_RIGHT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, steps.getRequestedOrientation());
        // Steps open on the first page with Previous disabled.
        assertEquals("file:///android_asset/knots/palomar_knot_steps_1_2.png", shadowOf(picture).getLastLoadedUrl());
        assertEquals(R.drawable.left_disabled, background(previous));
        for (int i = 0; i < 5; i++)
            next.performClick();
        // Five Next clicks reach the last page, where Next shows its disabled background.
        assertEquals("file:///android_asset/knots/palomar_knot_steps_8.png", shadowOf(picture).getLastLoadedUrl());
        assertEquals(R.drawable.right_disabled, background(next));
        previous.performClick();
        // One Previous step moves back a single page.
        assertEquals("file:///android_asset/knots/palomar_knot_steps_6_7.png", shadowOf(picture).getLastLoadedUrl());
        steps.findViewById(R.id.IMB_BACK_TOOLKNOT).performClick();
        assertTrue(steps.isFinishing());
        knots.findViewById(R.id.IMB_RIGHT).performClick();
        assertEquals(LogFishActivity.class.getName(), shadowOf(knots).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoCategoriesStreamFavouriteDownloadPlayAndDelete() throws Exception {
        VideoActivity videos = openTwice(VideoActivity.class);
        // The online pass must have stored a checksum for the videos list in the "sync"
        // preferences.
        assertFalse(app.getSharedPreferences("sync", 0).getString("last_checksum_videos", "").isEmpty());
        ListView list = tab(videos, R.id.tabhost_videos, 1);
        Activity categories = (Activity) list.getContext();
        assertEquals("Casting", title(list, 0));
        row(list, 0).performClick();
        // Clicking the category row expands it in place, so the list grows to three rows and row 2
        // is the video with ID 201.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bait casting basics", title(list, 1));
        row(list, 2).performClick();
        // Offline, a video that is not downloaded only shows the connection message.
        assertEquals(app.getString(R.string.INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
        online(true);
        row(list, 2).performClick();
        Intent stream = shadowOf(categories).getNextStartedActivity();
        assertTrue(stream.getDataString().endsWith("/api/media/clip.mp4"));
        assertEquals("video/*", stream.getType());

        row(list, 2).findViewById(R.id.img_icon).performClick();
        waitFavourite(list, 2);
        row(list, 2).findViewById(R.id.buttonDownload).performClick();
        waitToast("Video downloaded, touch video title again to open it.");
        row(list, 2).performClick();
        Intent play = shadowOf(categories).getNextStartedActivity();
        assertEquals("content", play.getData().getScheme());
        // A downloaded video plays through a content URI with a read grant, which is why setUp
        // clears FileProvider's cached roots.
        assertNotEquals(0, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Cursor saved = new DatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT download_path FROM tblVideoSaved WHERE IDVideo=201 AND is_favorite=1 AND is_downloaded=1", null);
        assertTrue(saved.moveToFirst());
        // The saved row confirms the star and download reached tblVideoSaved, and its path leads
        // to a non-empty file.
        File file = new File(saved.getString(0));
        assertTrue(file.length() > 0);

        // An edited version in the list: the download is offered again, also after a star toggle.
        new DatabaseHelper(app).getWritableDatabase().execSQL("UPDATE tblVideoList SET edit_imeStamp=2 WHERE IDVideo=201");
        row(list, 0).performClick();
        // Closing and reopening the category rebuilds the rows from the database.
        row(list, 0).performClick();
        assertEquals(R.drawable.download, image(row(list, 2), R.id.buttonDownload));
        row(list, 2).findViewById(R.id.img_icon).performClick();
        TestSupport.waitFor(() -> image(row(list, 2), R.id.img_icon) == R.drawable.fav_item_off);
        tab(videos, R.id.tabhost_videos, 0);
        tab(videos, R.id.tabhost_videos, 1);
        // Switching tabs away and back rebuilds the tab, and the stale download must still be
        // offered after un-starring.
        assertEquals(R.drawable.download, image(row(list, 2), R.id.buttonDownload));
        row(list, 2).findViewById(R.id.buttonDownload).performClick();
        // Downloading again first removes the stale file.
        assertFalse(file.exists());
    }

    @Test
    public void favouriteVideosPlayCurrentDownloadsAndOfferChangedOnesAgain() throws Exception {
        VideoActivity videos = openTwice(VideoActivity.class);
        File current = new File(app.getExternalFilesDir(null), "current.mp4"), gone = new File(app.getExternalFilesDir(null), "gone.mp4");
        assertTrue(current.createNewFile() && gone.createNewFile());
        // Four saved favourites: 201 with a file on disk, 202 with an empty path, 203 not
        // downloaded and 299 with a second file.
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO tblVideoSaved (IDVideo, title, edit_imeStamp, is_favorite, is_downloaded, download_path) VALUES"
                + " (201, 'Overhead cast in slow motion', 1704096000, 1, 1, ?), (202, 'Tying a Carolina rig', 1, 1, 1, ''),"
                + " (203, 'Bait casting basics', 0, 1, 0, NULL), (299, 'Zander trolling', 5, 1, 1, ?)", new Object[] {current.getPath(), gone.getPath()});
        ListView list = tab(videos, R.id.tabhost_videos, 0);
        Activity favourites = (Activity) list.getContext();
        assertEquals(4, list.getAdapter().getCount());
        // Expected icons follow list position, not insertion order: delete where a current
        // download exists, download otherwise.
        int[] buttons = {R.drawable.download, R.drawable.delete_bg, R.drawable.download, R.drawable.delete_bg};
        for (int i = 0; i < 4; i++)
            assertEquals(title(list, i), buttons[i], image(row(list, i), R.id.buttonDownload));
        row(list, 1).performClick();
        // A current download plays from its local file.
        assertTrue(shadowOf(favourites).getNextStartedActivity().getData().getPath().endsWith("current.mp4"));
        online(true);
        row(list, 2).performClick();
        assertTrue(shadowOf(favourites).getNextStartedActivity().getDataString().endsWith("/api/media/clip.mp4"));
        row(list, 2).findViewById(R.id.buttonDownload).performClick();
        waitToast("Video downloaded, touch video title again to open it.");
        // After downloading, the row switches to the delete icon.
        assertEquals(R.drawable.delete_bg, image(row(list, 2), R.id.buttonDownload));
        row(list, 1).findViewById(R.id.buttonDownload).performClick();
        // Delete removes the local file.
        assertFalse(current.exists());
        row(list, 0).findViewById(R.id.img_icon).performClick();
        // Un-starring drops the video from the favourites list after background work, leaving
        // three rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Overhead cast in slow motion", title(list, 0));
    }

    @Test
    public void articlesRefreshListPinnedFirstDownloadOpenAndFavourites() throws Exception {
        ArticlesActivity articles = openTwice(ArticlesActivity.class);
        assertFalse(app.getSharedPreferences("sync", 0).getString("last_checksum_articles", "").isEmpty());
        ListView list = tab(articles, R.id.tabhost_lure_baits, 1);
        Activity categories = (Activity) list.getContext();
        assertEquals("Species", title(list, 0));
        row(list, 1).performClick();
        // Opening the category lists its articles below it in rows 1 and 2.
        assertEquals("Five knots worth knowing", title(list, 1));
        assertEquals("A tidy tackle box", title(list, 2));
        row(list, 1).performClick();
        assertEquals(app.getString(R.string.INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
        row(list, 1).findViewById(R.id.img_icon).performClick();
        // Starring works offline, before the article is downloaded.
        waitFavourite(list, 1);
        row(list, 0).performClick();
        // Closing and reopening the category rebuilds its rows before the online click.
        row(list, 0).performClick();
        online(true);
        row(list, 1).performClick();
        waitToast("Article downloaded, touch article title again to open it.");
        // Once downloaded the row hides its download button, and the next title click opens the
        // reader.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.buttonDownload).getVisibility());
        row(list, 1).findViewById(R.id.img_icon).performClick();
        waitFavourite(list, 1);
        row(list, 1).performClick();
        // The reader gets the article ID 102 as a long extra.
        assertEquals(102, shadowOf(categories).getNextStartedActivity().getExtras().getLong("id"));

        list = tab(articles, R.id.tabhost_lure_baits, 0);
        Activity favourites = (Activity) list.getContext();
        // In favourites the downloaded article is listed ahead of the one still needing a
        // download.
        assertEquals("Where bass hold in early spring", title(list, 0));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.buttonDownload).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.buttonDownload).getVisibility());
        row(list, 0).performClick();
        assertEquals(102, shadowOf(favourites).getNextStartedActivity().getExtras().getLong("id"));
        row(list, 1).findViewById(R.id.buttonDownload).performClick();
        waitToast("Article downloaded, touch article title again to open it.");
        // After the second download the order changes and "Five knots worth knowing" moves to the
        // top.
        assertEquals("Five knots worth knowing", title(list, 0));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.buttonDownload).getVisibility());
        // list was reassigned above, so the lambda needs this effectively final copy.
        ListView favList = list;
        row(favList, 1).findViewById(R.id.img_icon).performClick();
        TestSupport.waitFor(() -> favList.getAdapter().getCount() == 1);
    }

    @Test
    public void articleReaderShowsTitleAuthorThenHtmlOrImagesAndText() throws Exception {
        // Article 1 is marked HTML and article 2 is marked text; each also carries the other body,
        // which the reader must ignore.
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO tblArticles (IDArticles, Title, Author, BodyHtml, BodyText,"
                + " SuggestedBodyType, Images_base64, Is_Downloaded) VALUES (1, 'Pike & perch', 'Dana', '<p>Html body</p>', 'unused', 'HTML', 'QUJD', 1),"
                + " (2, 'Carp', 'Lee', '<p>unused</p>', 'Plain text', 'text', 'QUJD,REVG', 1)");
        String[] pages = new String[2];
        // Each reader page is read back as the data last given to loadDataWithBaseURL, stored at
        // index id - 1.
        for (int id = 1; id <= 2; id++)
            pages[id - 1] = shadowOf((WebView) start(new Intent(app, ArticleDetailViewActivity.class).putExtra("id", (long) id))
                    .findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL().data;
        // HTML articles show an escaped title heading, a "by:" author line and then BodyHtml
        // unchanged.
        assertEquals("<h3><b>Pike &amp; perch</b></h3><h4><b>by: Dana</b></h4><p>Html body</p>", pages[0]);
        assertTrue(pages[1].startsWith("<h3><b>Carp</b></h3><h4><b>by: Lee</b></h4><img"));
        // Text articles add one inline base64 image per comma-separated entry, then BodyText in a
        // pre-wrap div.
        assertTrue(pages[1].contains("base64,QUJD\"") && pages[1].contains("base64,REVG\""));
        assertTrue(pages[1].endsWith("<div style='white-space: pre-wrap'>Plain text</div>"));
        // An ID with no row makes the reader finish at once with a failure toast.
        assertTrue(start(new Intent(app, ArticleDetailViewActivity.class).putExtra("id", 3L)).isFinishing());
        assertEquals("Failed to load article.", ShadowToast.getTextOfLatestToast());
    }
}
