/*
 * Drives the app under Robolectric from first start through sign-in, the loading screen, Home,
 * settings, About, invites and shared helper classes, checking both what the screens show and what
 * reaches the server's records. Each test builds its activities directly, fills and clicks views
 * through the small helpers below, and follows started-activity intents by hand, because
 * Robolectric only records an intent instead of opening the next screen; toHome replays the whole
 * login, loading and Home chain, including handing back the loading screen's result. State crosses
 * steps through the login_prefs and default SharedPreferences, the AccessToken singleton, the
 * local LogFishtbl table and the store returned by fishinserver.Store.get(). setUp runs before
 * every test, and background work is awaited with TestSupport.waitFor or drainTasks before
 * anything is asserted.
 */
package com.mivavio.fishinmobile;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.mivavio.fishinmobile.TestSupport.drainTasks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.app.job.JobScheduler;
import android.content.*;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.mivavio.fishinmobile.dialogs.AboutDialog;
import com.mivavio.fishinmobile.dialogs.CustomAlertDialog;
import com.mivavio.fishinmobile.utils.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** From the launcher: login, loading screen, Home, settings, About, header, helpers. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Application context shared by every helper; getApplication returns the application
     * Robolectric sets up for the current test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Sign-in state the app keeps: user id, display name, access token, and the logged-in and
     * logged-out flags the tests read and write.
     */
    private final SharedPreferences login = app.getSharedPreferences("login_prefs", 0);
    /**
     * Default preferences where the settings screen keeps user settings such as morse speed,
     * temperature unit and the last-changed timestamp.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Runs before each test: waits out leftover tasks, grants every permission, makes sure the
     * server is up, and resets the token singleton so no test inherits an earlier sign-in.
     */
    @Before
    public void setUp() throws Exception {
        drainTasks();
        TestSupport.grantAll();
        TestSupport.startServer();
        AccessToken.getInstance(app).setAccessToken("");
    }

    /**
     * Runs everything queued on the main looper, so handlers posted by clicks and listeners have
     * finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks a view up in an Activity, a Dialog or a View, which lets the same helpers work on
     * screens, dialogs and list rows; any other type fails with a ClassCastException in the final
     * cast.
     */
    private static View view(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static void type(Object in, int id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    /**
     * Returns the text as a String so it can be compared with assertEquals; the view must be a
     * TextView or the cast fails.
     */
    private static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    private static void click(Object in, int id) {
        view(in, id).performClick();
    }

    /**
     * Runs the full create, start and resume lifecycle, so the returned screen has its layout and
     * listeners in place; a null intent gives the activity a default one.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each call consumes the next recorded intent, so two calls in a row return two different
     * starts, and the second is null if only one was made.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Compares class names, because the recorded intent carries a component name rather than a
     * class.
     */
    private static void assertStarted(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), next(from).getComponent().getClassName());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String message(Dialog d) {
        // Non-alert dialogs give an empty string so find skips them; an alert with no message
        // gives the text null through String.valueOf, and a null dialog also gives an empty
        // string.
        return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    /**
     * Reads the most recent alert; when no alert has been shown getLatestDialog is null and the
     * result is an empty string.
     */
    private static String lastMessage() {
        return message(ShadowAlertDialog.getLatestDialog());
    }

    /** The shown dialog whose message starts with the text, else null. */
    private static AlertDialog find(String text) {
        // Scans dialogs in the order Robolectric recorded them and returns the first match, so an
        // older dialog with the same opening text wins over a newer one.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (message(d).startsWith(text))
                return (AlertDialog) d;
        return null;
    }

    /**
     * Idles after the click so work the button handler posted, such as starting an activity or
     * finishing the screen, has happened before the caller checks it.
     */
    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    /**
     * The token the app sends with requests, read from the same singleton the app uses.
     */
    private String token() {
        return AccessToken.getInstance(app).getAccessToken();
    }

    /**
     * Replaces the active network with a Wi-Fi network that is either connected or disconnected;
     * it only changes what ConnectivityManager reports, and a screen learns of the change only
     * when a test broadcasts it, as in homeWeatherUnitsAndConnection.
     */
    private void setOnline(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on ? State.CONNECTED : State.DISCONNECTED));
    }

    /**
     * Feeds a GPS fix to the shadow LocationManager; the coordinates are the ones
     * appStartAndLoginScreenOpen expects the login screen to pick up.
     */
    private void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.36);
        fix.setLongitude(-71.06);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
     * not its superclasses, and any failure becomes an AssertionError so the test fails instead of
     * throwing a checked exception.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the signed-in user's record on the replacement server. */
    private Object server(String name) {
        // Looks up the server's record for the current token, so it only works once a test has
        // signed in and the singleton holds that token.
        return field(fishinserver.Store.get().userByToken(token()), name);
    }

    /** Runs the loading screen the login screen started, hands its result back as the system does, and opens Home. */
    private MainActivity toHome(LoginActivity screen) throws Exception {
        // Step one: take the loading-screen intent the login screen started for a result; this
        // consumes it, so a test that wants it later must peek instead.
        Intent loadingIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        UpdateTablesAndLocationActivity loading = open(UpdateTablesAndLocationActivity.class, loadingIntent);
        // The loading screen finishes by itself once its work is done, so waiting for isFinishing
        // means its result code and intent are set.
        TestSupport.waitFor(loading::isFinishing);
        // Delivers the loading result to the login screen the way the system would, which is what
        // makes it start Home and finish.
        shadowOf(screen).receiveResult(loadingIntent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        Intent main = next(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return open(MainActivity.class, main);
    }

    /**
     * Uses a fresh login screen on every call with Remember checked, so repeated calls in one test
     * do not share typed text.
     */
    private LoginActivity submit(String email, String pwd) {
        LoginActivity screen = open(LoginActivity.class, null);
        type(screen, R.id.EDT_EMAIL, email);
        type(screen, R.id.EDT_PASSWORD, pwd);
        ((CheckBox) screen.findViewById(R.id.CHB_REMEMBER)).setChecked(true);
        click(screen, R.id.BTN_SUBMIT);
        return screen;
    }

    private static void waitForLoading(LoginActivity screen) throws Exception {
        // Peeks rather than pops, leaving the loading intent in place so the test can still
        // inspect it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
    }

    /** Registers an account through the app's own request helper and keeps it as a remembered login. */
    private String newUser(String email) {
        // Built but never created, so the activity serves only as a Context for the helpers
        // without running its own startup.
        Activity a = Robolectric.buildActivity(LoginActivity.class).get();
        String reply = new NetworkConnection(a).webServiceCallURL(ConstantURL.REGISTER_URL,
                new String[]{"email", "pwd", "firstname", "lastname"}, new String[]{email, "pw", "Ann", "Gler"}, false);
        // Stores the register reply the way a successful login does, then marks the user as logged
        // in, copies the stored token into the singleton and returns the stored user id.
        assertTrue(new PreferencesHelper(a).saveLoginAndSettingsPreferencesFromResponse(reply));
        login.edit().putBoolean("is_login_key", true).putBoolean("is_logout_key", false).commit();
        AccessToken.getInstance(app).setAccessToken(login.getString("access_token_key", ""));
        return login.getString("userId_key", "");
    }

    /**
     * Inserts one catch straight into the local table; a null owner stands for a catch logged
     * before sign-in.
     */
    private long addLog(String owner) {
        ContentValues row = new ContentValues();
        row.put("FishName", "Bass");
        row.put("IDFishUserId", owner);
        row.put("CaughtGPSLat", "42.1");
        row.put("CaughtGPSLong", "-71.2");
        row.put("CaughtDateTime", "2024-05-01 10:00:00");
        // Returns the new row's id, or -1 if the insert fails;
        // emailLoginClaimsGuestLogsAndWorksOfflineAfterLogout uses it as IDFish to find the row
        // again.
        return new DatabaseHelper(app).getWritableDatabase().insert("LogFishtbl", null, row);
    }

    /**
     * An empty user id with the name Guest puts Home into guest mode without going through the
     * login screen.
     */
    private MainActivity guestHome() {
        login.edit().putString("userId_key", "").putString("name_key", "Guest").commit();
        return open(MainActivity.class, null);
    }

    /**
     * Calls the preference's click listener directly rather than clicking a list row, so the
     * listener must be set or this fails with a NullPointerException.
     */
    private static void clickPref(SettingsActivity s, int key) {
        Preference p = s.findPreference(s.getString(key));
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /**
     * First launch: checks what application startup left behind, then the login screen's
     * permission request, its location fix and its cleanup.
     */
    @Test
    public void appStartAndLoginScreenOpen() throws Exception {
        // Importance 0 is NotificationManager.IMPORTANCE_NONE for the channel with id default.
        assertEquals(0, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default").getImportance());
        assertEquals(2001, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getId());
        fix();
        // Permissions are denied here so the login screen has to ask for them during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = controller.get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The order matters: coarse location is asked for before fine.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        TestSupport.grantAll();
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED; after that the screen
        // reads the fix simulated above.
        screen.onRequestPermissionsResult(0, asked, new int[]{0, 0});
        assertEquals(42.36, screen.latitude, 1e-6);
        assertEquals(233, Constants.APPLICATION_VERSION_CODE);
        Map<?, ?> pings = (Map<?, ?>) field(fishinserver.Store.get(), "usagePings");
        // The usage ping is sent in the background, so the test waits until the server records the
        // guest key for this screen.
        TestSupport.waitFor(() -> pings.containsKey("guest LoginActivity"));
        controller.pause().stop().destroy();
        // Destroying the screen must remove its location listener, otherwise the list would still
        // hold one.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void guestModeLeadsHomeWithBanners() throws Exception {
        LoginActivity screen = open(LoginActivity.class, null);
        click(screen, R.id.BTN_GUEST_MODE);
        assertEquals("Guest", login.getString("username_key", null));
        // Concatenating the user id and the token checks that both are empty with one assertion.
        assertEquals("", login.getString("userId_key", null) + token());
        MainActivity home = toHome(screen);
        assertNotNull(find("Guest mode"));
        assertEquals("Guest", text(home, R.id.TXV_USERNAME));
        TestSupport.waitFor(() -> home.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        // The banner is filled asynchronously, so the test waits for the view to show before
        // reading the banner type set for Home; the other ad view stays hidden.
        assertEquals("mobile_home_page", ((AdView) home.findViewById(R.id.adView)).ad.b_type);
        assertEquals(View.GONE, home.findViewById(R.id.admobView).getVisibility());
        UpdateTablesAndLocationActivity loading = open(UpdateTablesAndLocationActivity.class, null);
        assertEquals("mobile_loading_page", ((AdView) loading.findViewById(R.id.adView)).ad.b_type);
    }

    /**
     * Walks the email login through an empty password, a wrong password, success, then an offline
     * retry after logout.
     */
    @Test
    public void emailLoginClaimsGuestLogsAndWorksOfflineAfterLogout() throws Exception {
        // A catch logged with no owner before sign-in; after sign-in it should belong to the user.
        long guestLog = addLog(null);
        submit("angler@example.com", "");
        // With an empty password the screen complains at once, without a server call, so
        // lastMessage can be read straight away.
        assertEquals("Username and password is required.", lastMessage());
        submit("angler@example.com", "wrong");
        // A wrong password needs a server reply, so the test waits for the error dialog.
        TestSupport.waitFor(() -> find("Username and/or password is invalid.") != null);
        waitForLoading(submit("angler@example.com", "fish1234"));
        assertEquals("Sam Angler", login.getString("name_key", null));
        assertTrue(login.getBoolean("is_login_key", false));
        assertEquals(login.getString("access_token_key", null), token());
        // The guest catch now carries the signed-in user's id, showing that sign-in claimed
        // catches logged without an owner.
        Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT IDFishUserId FROM LogFishtbl WHERE IDFish=" + guestLog, null);
        assertTrue(c.moveToFirst());
        assertEquals(login.getString("userId_key", ""), c.getString(0));
        c.close();
        login.edit().putBoolean("is_logout_key", true).commit();
        // Offline with the logout flag set, only the stored account can sign in: an unknown email
        // gets the no-connection message.
        setOnline(false);
        submit("someone@example.com", "x");
        assertEquals("There is no Internet connection to verify your login", lastMessage());
        submit("angler@example.com", "any");
        assertTrue(login.getBoolean("is_logout_key", false)); // the stored user, but not the password
        // The stored email with its real password signs in offline, starts the loading screen and
        // clears the logout flag.
        assertNotNull(shadowOf(submit("angler@example.com", "fish1234")).getNextStartedActivityForResult());
        assertFalse(login.getBoolean("is_logout_key", true));
    }

    @Test
    public void facebookLogin() throws Exception {
        LoginActivity screen = open(LoginActivity.class, null);
        click(screen, R.id.BTN_FACEBOOK_LOGIN);
        assertTrue(lastMessage().startsWith("Facebook error"));
        // The access-token constructor is private, so reflection builds a token with a test id and
        // installs it as the current one before the sign-in task runs.
        java.lang.reflect.Constructor<com.facebook.AccessToken> c = com.facebook.AccessToken.class.getDeclaredConstructor(String.class, String.class);
        c.setAccessible(true);
        com.facebook.AccessToken.setCurrentAccessToken(c.newInstance("fb-token", "100000000000001"));
        screen.new FacebookLoginAsyncTask().execute();
        waitForLoading(screen);
        assertEquals("angler@example.com", login.getString("username_key", null));
    }

    @Test
    public void registerSendsFormAndLocationThenLogsIn() throws Exception {
        LoginActivity screen = open(LoginActivity.class, null);
        screen.latitude = 42.36;
        screen.longitude = -71.06;
        // Runs registration twice with the same details: the first pass succeeds and starts the
        // loading screen, and the second fails because the email is now taken.
        for (int i = 0; i < 2; i++) {
            click(screen, R.id.BTN_REGISTER);
            Dialog form = ShadowDialog.getLatestDialog();
            type(form, R.id.username, "reg@example.com");
            type(form, R.id.password, "pw1");
            type(form, R.id.confirmPassword, "pw1");
            type(form, R.id.lastName, "Reel");
            click(form, R.id.register);
            // Submitting without a first name shows a toast and leaves the form open, so the same
            // dialog is filled in again.
            assertEquals("First name is required", toast());
            type(form, R.id.firstName, "Rita");
            // setText does not move focus, so the last-name field's focus-lost listener is called
            // by hand before the form is sent.
            view(form, R.id.lastName).getOnFocusChangeListener().onFocusChange(view(form, R.id.lastName), false);
            drainTasks();
            type(form, R.id.dob, "1990-02-03");
            click(form, R.id.register);
            drainTasks();
        }
        // The latest toast comes from the second pass, while the started loading screen, the
        // stored name and the server fields come from the first.
        assertTrue(toast().startsWith("Registration Failed! This email"));
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("Rita Reel", login.getString("name_key", null));
        assertEquals("RitaReel", server("nickname"));
        assertEquals("1990-02-03", server("dob"));
        // Degree 42, 21 and 36 match splitting 42.36 into 42 whole degrees, 0.36×60 = 21.6 giving
        // 21, and the remaining 0.6×60 = 36; -71.06 gives -71, 0.06×60 = 3.6 giving 3, and 0.6×60
        // = 36; N and W follow the signs of the coordinates.
        assertEquals("{GPSDirectionLat=N, GPSDirectionLong=W, GPSDegreeLat=42, GPSDegreeLong=-71, GPSFeetLat=21, GPSFeetLong=3, GPSInchesLat=36, GPSInchesLong=36}",
                server("registeredAt").toString());
    }

    /**
     * A remembered login opens straight into the loading screen and sends newer local settings to
     * the server.
     */
    @Test
    public void rememberedLoginSyncsSettingsThenHome() throws Exception {
        waitForLoading(submit("angler@example.com", "fish1234"));
        // A far-future timestamp makes the local settings newer than the server's, so the loading
        // screen's sync sends morse speed 5 up.
        prefs.edit().putString(app.getString(R.string.morse_speed_key), "5")
                .putString(app.getString(R.string.settings_last_changed_by_user_key), "2099-01-01 00:00:00").commit();
        // Clearing the token shows that opening the login screen restores it from the remembered
        // login.
        AccessToken.getInstance(app).setAccessToken("");
        LoginActivity screen = open(LoginActivity.class, null);
        assertEquals("angler@example.com", text(screen, R.id.EDT_EMAIL));
        assertEquals(login.getString("access_token_key", null), token());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LNL_LOADING).getVisibility());
        assertTrue(shadowOf(screen).peekNextStartedActivityForResult().intent.getBooleanExtra("shouldSyncUserSettings", false));
        assertEquals("Sam Angler", text(toHome(screen), R.id.TXV_USERNAME));
        assertEquals("5", ((Map<?, ?>) server("settings")).get("morse_speed"));

        // backing out of the loading screen leaves a login screen that still logs in
        screen = open(LoginActivity.class, null);
        Intent loading = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled result stands for backing out of the loading screen; the login screen must
        // hide its loading panel and accept a new submit.
        shadowOf(screen).receiveResult(loading, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, screen.findViewById(R.id.LNL_LOADING).getVisibility());
        type(screen, R.id.EDT_PASSWORD, "fish1234");
        click(screen, R.id.BTN_SUBMIT);
        waitForLoading(screen);
    }

    /**
     * Checks the two legal pages, the forgot-password screen and its three replies, and its cancel
     * button.
     */
    @Test
    public void forgotPasswordAndLegalPages() throws Exception {
        LoginActivity screen = open(LoginActivity.class, null);
        for (int id : new int[]{R.id.TXV_LEGAL_AGREEMENTS, R.id.TXV_PRIVACY_POLICY}) {
            click(screen, id);
            Dialog page = ShadowDialog.getLatestDialog();
            String file = id == R.id.TXV_PRIVACY_POLICY ? "privacyPolicy.html" : "termAndCondition.html";
            assertEquals("file:///android_asset/" + file, shadowOf((WebView) view(page, R.id.webView)).getLastLoadedUrl());
            // Opening the asset fails with an IOException if the page the WebView loads is not
            // packaged.
            app.getAssets().open(file).close();
            click(page, R.id.BTN_CLOSE_DIALOG);
            assertFalse(page.isShowing());
        }
        type(screen, R.id.EDT_EMAIL, "nobody@example.com");
        click(screen, R.id.BTN_FORGOT_PASSWORD);
        Intent intent = next(screen);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, intent);
        assertEquals("nobody@example.com", text(forgot, R.id.EDT_EMAIL));
        String[] emails = {"nobody@example.com", "angler", "angler@example.com"};
        String[] toasts = {"No account is registered with this email address.", "Please enter a valid Email Address.", "A password reset link has been sent to your Email Address."};
        // The three emails give an unknown account, a malformed address and a known account, and
        // only the last, successful one closes the screen.
        for (int i = 0; i < 3; i++) {
            type(forgot, R.id.EDT_EMAIL, emails[i]);
            click(forgot, R.id.BTN_SUBMIT);
            drainTasks();
            assertEquals(toasts[i], toast());
            assertEquals(i == 2, forgot.isFinishing());
        }
        ForgotPasswordActivity cancel = open(ForgotPasswordActivity.class, intent);
        click(cancel, R.id.BTN_CANCEL);
        assertTrue(cancel.isFinishing());
    }

    /**
     * Uploads logs through the loading screen, then refreshes tables from the menu, and finally
     * uploads and logs out.
     */
    @Test
    public void loadingUploadsThenCounterUpdateTablesAndLogout() throws Exception {
        String user = newUser("load@example.com");
        addLog(user);
        addLog(user);
        addLog(null);
        MainActivity home = toHome(open(LoginActivity.class, null));
        // Three rows were added, two owned by the user and one with no owner, and the counter
        // shows all three zero-padded to four digits.
        TestSupport.waitFor(() -> "0003".equals(text(home, R.id.TXV_FISHCOUNTER)));
        assertEquals("3", MainActivity.totalLogs);
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Menu item 2 starts the refresh, which reports uploading before the update and leaves the
        // count at three.
        home.onOptionsItemSelected(menu.findItem(2));
        TestSupport.waitFor(() -> "Update complete.".equals(toast()));
        assertTrue(ShadowToast.showedToast("Uploading complete."));
        assertEquals("0003", text(home, R.id.TXV_FISHCOUNTER));
        addLog(user);
        // A fourth catch is uploaded with the logout option, which ends in a dialog asking whether
        // to log out after the sync.
        home.new UploadLogsTask(MainActivity.LogoutStatus.LOGOUT_YES).execute(new FishLogToServerDatabase(home, 320, 480).readInternalTable(true));
        TestSupport.waitFor(() -> find("Sync Complete; Do you still want to logout?") != null);
        // Matching by prefix finds the dialog above; pressing yes sets the logout flag and returns
        // to the login screen.
        press(find("Sync Complete"), BUTTON_POSITIVE);
        assertTrue(login.getBoolean("is_logout_key", false));
        assertStarted(LoginActivity.class, home);
    }

    /**
     * With both location providers off, the loading screen asks to open location settings.
     */
    @Test
    public void loadingWithoutLocationProviderOffersSettings() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        UpdateTablesAndLocationActivity loading = open(UpdateTablesAndLocationActivity.class, null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Updating location...", text(loading, R.id.tvLoadingMsg));
        assertTrue(text(loading, R.id.tvLoading).matches("Loading\\.\\.\\. \\d+%"));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        // Yes opens the system location settings but leaves the loading screen open; No finishes
        // it with RESULT_OK so sign-in can go on.
        press(gps, BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(loading).getAction());
        assertFalse(loading.isFinishing());
        press(gps, BUTTON_NEGATIVE);
        assertTrue(loading.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());
    }

    /**
     * Checks the weather panel, the temperature unit switch and how Home reacts to losing and
     * regaining the network.
     */
    @Test
    public void homeWeatherUnitsAndConnection() throws Exception {
        fix();
        MainActivity home = guestHome();
        TestSupport.waitFor(() -> text(home, R.id.TXV_WEATHER_TEMP).endsWith("\u00b0F"));
        assertTrue(text(home, R.id.TXV_WEATHER_WIND).contains(" mph from "));
        assertTrue(text(home, R.id.TXV_WEATHER_LOC).length() > 0);
        // Only the preference is written, with no idle in between, yet the shown temperature
        // changes to Celsius at once.
        prefs.edit().putString(app.getString(R.string.temperature_unit_key), "302").commit();
        assertTrue(text(home, R.id.TXV_WEATHER_TEMP).endsWith("\u00b0C"));
        for (boolean on : new boolean[]{false, true}) {
            setOnline(on);
            // setOnline alone is not seen by Home, so the connectivity broadcast is sent with the
            // new network info.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
            // Offline hides the weather data and shows the offline label; online does the reverse,
            // and the icon's dialog title says which.
            TestSupport.waitFor(() -> home.findViewById(R.id.REL_WEATHER_DATA).getVisibility() == (on ? View.VISIBLE : View.GONE));
            assertEquals(on ? View.GONE : View.VISIBLE, home.findViewById(R.id.offlineLabel).getVisibility());
            click(home, R.id.IMV_CONNECTION_ICON);
            assertEquals(on ? "Internet connection active" : "Internet connection inactive", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void homeNavigationToolboxAndExit() throws Exception {
        MainActivity home = guestHome();
        // Buttons and screens are paired by index, so both arrays must stay the same length and in
        // the same order.
        int[] buttons = {R.id.BTN_LOGFISH, R.id.BTN_WEATHER, R.id.BTN_DASHBOARD, R.id.BTN_FISHLOG, R.id.BTN_SOLUNAR, R.id.BTN_TIDAL_CHART, R.id.BTN_LOCATION_MAIN, R.id.IMB_LEFT};
        Class<?>[] screens = {LogFishActivity.class, WeatherActivity.class, DashBoardActivity.class, FishLogActivity.class, SolunarActivity.class, TidalChartActivity.class, LocationMapActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertStarted(screens[i], home);
        }
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // For a guest, menu item 3 is the login entry; selecting it later logs out and clears the
        // saved form.
        assertEquals("Login / Register", menu.findItem(3).getTitle());
        View weather = home.findViewById(R.id.BTN_WEATHER);
        // Home sizes the weather button from its width: a width of 100 gives a height of (int)(100
        // × 1.37) = 137.
        assertEquals((int) (weather.getWidth() * 1.37f), weather.getLayoutParams().height);
        click(home, R.id.IMB_RIGHT);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        click(home, R.id.BTN_TOOLBOX);
        click(ShadowDialog.getLatestDialog(), R.id.BTN_INVITE_FRIEND);
        assertStarted(InviteFriendActivity.class, home);
        // A saved log-fish form file must be deleted both when Home is exited and on logout, so it
        // is created before each.
        File form = new File(home.getFilesDir(), "logFish.ser");
        form.createNewFile();
        home.onBackPressed();
        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).btnYes.performClick();
        assertTrue(home.isFinishing());
        assertFalse(form.exists());
        form.createNewFile();
        home.onOptionsItemSelected(menu.findItem(3));
        assertTrue(login.getBoolean("is_logout_key", false));
        assertFalse(form.exists());
        // The login screen opened on logout starts in a new task.
        assertTrue((next(home).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void guestSettingsMorseTimestampAndReset() throws Exception {
        login.edit().putString("userId_key", "").commit();
        SettingsActivity settings = open(SettingsActivity.class, null);
        assertNull(settings.findPreference(settings.getString(R.string.profile_category_key)));
        Preference morse = settings.findPreference(settings.getString(R.string.morse_speed_key));
        // Morse speed must be between 1 and 12: 13 is rejected with a toast and 12 accepted.
        assertFalse(morse.getOnPreferenceChangeListener().onPreferenceChange(morse, "13"));
        assertEquals("Value has to be between 1 and 12.", toast());
        assertTrue(morse.getOnPreferenceChangeListener().onPreferenceChange(morse, "12"));
        // Any settings change stamps the last-changed time with today's date; only the date part
        // is compared, so the test does not depend on the time of day.
        prefs.edit().putString(app.getString(R.string.index_key), "30").commit();
        String stamp = prefs.getString(app.getString(R.string.settings_last_changed_by_user_key), "");
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), stamp.substring(0, 10));
        File form = new File(settings.getFilesDir(), "logFish.ser");
        form.createNewFile();
        // Resetting the fish log deletes the saved form and broadcasts the mandatory-fields
        // action.
        clickPref(settings, R.string.reset_new_fish_log_key);
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertFalse(form.exists());
        assertEquals(SettingsActivity.mandatoryFieldsBroadcastAction, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    /**
     * Checks that settings sync by timestamp in both directions, that a name change reaches Home,
     * and that changing the password needs the network.
     */
    @Test
    public void userSettingsSyncNameAndPassword() throws Exception {
        newUser("set@example.com");
        String morse = app.getString(R.string.morse_speed_key), stamp = app.getString(R.string.settings_last_changed_by_user_key);
        String scenario = app.getString(R.string.log_mandatories_Scenario_key);
        prefs.edit().putString(morse, "5").putBoolean(scenario, true).putString(stamp, "2099-01-01 00:00:00").commit();
        MainActivity home = open(MainActivity.class, null);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Pausing settings with the newer local timestamp pushes morse speed 5 to the server.
        c.pause();
        drainTasks();
        assertEquals("5", ((Map<?, ?>) server("settings")).get("morse_speed"));
        prefs.edit().putString(morse, "3").putBoolean(scenario, false).putString(stamp, "2000-01-01 00:00:00").commit();
        // With an older local timestamp the server's values win, so 3 and false are replaced by 5
        // and true.
        c.resume().pause();
        drainTasks();
        assertEquals("5 true", prefs.getString(morse, "") + " " + prefs.getBoolean(scenario, false));
        c.resume();
        prefs.edit().putString(app.getString(R.string.first_name_key), "Bob").commit();
        idle();
        // The first-name change shows on Home after one idle, joined with the stored last name.
        assertEquals("Bob Gler", text(home, R.id.TXV_USERNAME));
        // The first password is sent online and saved; the second is tried offline and never
        // reaches the server, which still holds the first.
        for (String pwd : new String[]{"newpw", "other"}) {
            clickPref(c.get(), R.string.password_key);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(pwd);
            setOnline(pwd.equals("newpw"));
            press(ask, BUTTON_POSITIVE);
            drainTasks();
        }
        assertEquals("Password changed successfully.", toast());
        assertEquals("newpw", server("pwd"));
        clickPref(c.get(), R.string.password_key);
        // Offline, the password setting shows a refusal instead of the entry dialog.
        assertEquals("Sorry, can't change password in offline mode.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void inviteFriend() throws Exception {
        newUser("inv@example.com");
        InviteFriendActivity invite = open(InviteFriendActivity.class, null);
        click(invite, R.id.btnInvite);
        assertEquals("Name and Email is required.", lastMessage());
        // An invalid address, a new contact and an existing user give three different toasts.
        String[] emails = {"tom@", "tom@example.com", "angler@example.com"};
        String[] toasts = {app.getString(R.string.ENTER_VALID_EMAIL), "Tom has been sent an invite.", "Tom is already on FishingMobile."};
        for (int i = 0; i < 3; i++) {
            type(invite, R.id.editTxtName, "Tom");
            type(invite, R.id.editTxtEmail, emails[i]);
            click(invite, R.id.btnInvite);
            drainTasks();
            assertEquals(toasts[i], toast());
        }
        click(invite, R.id.IMB_RIGHT);
        assertStarted(LogFishActivity.class, invite);
    }

    @Test
    public void aboutTweetsAndLinks() throws Exception {
        // Clears the tweet preferences and the static request status so the feed state does not
        // depend on what ran before.
        app.getSharedPreferences("twitter_prefs", 0).edit().clear().commit();
        MainActivity.twitterRequestStatus = 0;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = c.get();
        drainTasks();
        c.pause().resume();
        // Before the feed is seen the right header button shows the notification image; after
        // About is opened again it shows the plain About image.
        assertEquals(R.drawable.actionbar_notification, shadowOf(home.findViewById(R.id.IMB_RIGHT).getBackground()).getCreatedFromResId());
        click(home, R.id.IMB_RIGHT);
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        drainTasks();
        assertEquals("All rights reserved. Version 2.95", text(about, R.id.TXV_VERSION_NUMBER));
        Spanned site = (Spanned) ((TextView) about.findViewById(R.id.TXV_SITELINK)).getText();
        // Only the link part is underlined, so the first underline span starts where https
        // appears.
        assertEquals(site.toString().indexOf("https"), site.getSpanStart(site.getSpans(0, site.length(), UnderlineSpan.class)[0]));
        ListView tweets = about.findViewById(R.id.tweetsList);
        assertEquals(5, tweets.getAdapter().getCount());
        View row = tweets.getAdapter().getView(0, null, tweets);
        assertEquals("FishingMobile", text(row, R.id.tweet_author));
        assertTrue(text(row, R.id.tweet_date).startsWith("Apr 06 2024 | "));
        // Clicking the tweet text opens the link inside the tweet.
        click(row, R.id.tweet_text);
        assertEquals("https://www.baitbox.example/spring", next(home).getDataString());
        // About refreshed the feed from its own account: opened again, it marks those as seen
        about.dismiss();
        click(home, R.id.IMB_RIGHT);
        about = (AboutDialog) ShadowDialog.getLatestDialog();
        c.pause().resume();
        assertEquals(R.drawable.actionbar_about_bg, shadowOf(home.findViewById(R.id.IMB_RIGHT).getBackground()).getCreatedFromResId());
        click(about, R.id.emailTextSupport);
        // The support email goes through a chooser, so the mail intent sits inside EXTRA_INTENT.
        Intent mail = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(", app is v233)"));
        click(about, R.id.showFB);
        assertEquals("https://www.facebook.com/baitbox", next(home).getDataString());
        click(about, R.id.showTwitter);
        assertEquals("twitter://user?screen_name=Baitbox", next(home).getDataString());
    }

    @Test
    public void twitterSignInPage() {
        // A callback with a verifier finishes with RESULT_OK and hands the verifier back; a denied
        // callback finishes cancelled with no verifier.
        for (String callback : new String[]{"?oauth_verifier=v1", "?denied=x"}) {
            TwitterActivity page = open(TwitterActivity.class, new Intent().putExtra("URL", "https://localhost/authorize"));
            WebView web = page.findViewById(R.id.webview);
            assertEquals("https://localhost/authorize", shadowOf(web).getLastLoadedUrl());
            // Only callback URLs are intercepted; any other page loads normally in the WebView.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/other"));
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://x/" + app.getString(R.string.TWITTER_CALLBACK) + callback));
            assertTrue(page.isFinishing());
            boolean ok = callback.contains("v1");
            assertEquals(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
            assertEquals(ok ? "v1" : null, shadowOf(page).getResultIntent() == null ? null : shadowOf(page).getResultIntent().getStringExtra("oauth_verifier"));
        }
    }

    /**
     * Checks the shared header buttons, the permission helper and the offline paths of the request
     * and sync helpers.
     */
    @Test
    public void headerButtonsPermissionsAndHelpers() throws Exception {
        Intent rigging = new Intent().putExtra("rigging_filename", "Blackfish_Rig");
        ToolRiggingDetailActivity screen = open(ToolRiggingDetailActivity.class, rigging);
        click(screen, R.id.IMB_LEFT);
        assertStarted(SettingsActivity.class, screen);
        click(screen, R.id.IMB_RIGHT);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.TXV_SITELINK).length() > 0);
        click(screen, R.id.IMB_TITLE);
        assertTrue(screen.isFinishing());
        // Launched from history, the title button opens the login screen instead of only
        // finishing.
        BaseActivity fromHistory = open(ToolRiggingDetailActivity.class, rigging.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        click(fromHistory, R.id.IMB_TITLE);
        assertStarted(LoginActivity.class, fromHistory);

        boolean[] result = {false};
        // CAMERA is already granted, so the callback runs at once with true and nothing is asked.
        fromHistory.requestPermission(Arrays.asList(Manifest.permission.CAMERA), ok -> result[0] = ok);
        assertTrue(result[0]);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        fromHistory.requestPermission(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.INTERNET), ok -> result[0] = ok);
        // INTERNET is still granted, so only the denied CAMERA is requested.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(fromHistory).getLastRequestedPermission().requestedPermissions);
        // The result -1 is PackageManager.PERMISSION_DENIED, so the callback gets false.
        fromHistory.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertFalse(result[0]);

        new GuestModeAlertMessage(fromHistory).cannotDoNeedsLogin();
        assertEquals("This feature isn't available when not logged in.", lastMessage());
        setOnline(false);
        // Offline, the request helper returns null without a reply, and the settings sync reports
        // failure.
        assertNull(new NetworkConnection(fromHistory).webServiceCallURL(ConstantURL.LOGIN_URL, null, null, true));
        assertFalse(new PreferencesHelper(fromHistory).syncWithServer());
    }
}
