/*
 * Drives the log screen's pickers and editors under Robolectric and checks what each one writes
 * back to the visible log rows, to LogFishActivity's static lists, to the local SQLite tables and
 * to the server store. The helpers below reduce each step to a tap on a freshly built adapter row
 * or a dialog view, followed by a read of the newest dialog, so every test is a chain of open row,
 * walk tabs or category lists, pick, then assert. Tests that touch favourites or custom items call
 * login() first; tests that stay logged out expect the not-logged-in alert instead. Server state
 * is read by reflection from fishinserver.Store, and local state through raw queries. Several
 * tests keep one ListView across taps and expect its contents to change, so they rely on the same
 * list view being refilled rather than replaced.
 */
package com.mivavio.fishinmobile;

import static com.mivavio.fishinmobile.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivavio.fishinmobile.dialogs.ColorPickerDialog;
import com.mivavio.fishinmobile.dialogs.CustomColorDialog;
import com.mivavio.fishinmobile.dialogs.LOG_INPUT_TYPE;
import com.mivavio.fishinmobile.dialogs.NameDialog;
import com.mivavio.fishinmobile.dialogs.rigging.LogRatingDialog;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.RiggingUtils;
import com.mivavio.fishinmobile.utils.StandardRiggingImageSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/** The pickers the log screen opens, the custom lure and rigging editors, the shared entry dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    /**
     * Compared exactly against the alert text, so any change to the app's wording fails every
     * logged-out check.
     */
    private static final String NO_LOGIN = "This feature isn't available when not logged in.";
    /**
     * The Robolectric application, used for preferences, the database helper and asset access.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by openLog(), and replaced on each call; every row helper reads it, so they
     * must run after openLog().
     */
    private LogFishActivity log;

    /**
     * Runs before each test. Every test starts with a blank access token, and only the ones that
     * call login() get a real one.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantAll();
        // A blank token is the logged-out state the first half of the lure test and the
        // individual-item test depend on.
        AccessToken.getInstance(app).setAccessToken("");
    }

    /**
     * Signs in through the real login form, so the token and user id come from the server exactly
     * as in the app.
     */
    private void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.EDT_EMAIL)).setText("angler@example.com");
        ((EditText) login.findViewById(R.id.EDT_PASSWORD)).setText("fish1234");
        login.findViewById(R.id.BTN_SUBMIT).performClick();
        // The login request finishes asynchronously; without this wait, the next screen would
        // still see the logged-out state.
        waitFor(() -> !app.getSharedPreferences("login_prefs", 0).getString("userId_key", "").isEmpty());
    }

    /** The log screen as Home opens it. */
    private void openLog() {
        // Runs the full create-start-resume sequence, so the log list and its adapter exist before
        // any row is touched.
        log = Robolectric.buildActivity(LogFishActivity.class, new Intent(app, LogFishActivity.class)).setup().get();
    }

    /**
     * Returns the newest dialog after the click, which is the picker that log row opens (species
     * at 0, lure at 4, method at 5, rigging at 6 and 7, structure at 8).
     */
    private Dialog openRow(int row) throws Exception {
        return click(row(log.findViewById(R.id.LSV_LOG), row));
    }

    /**
     * Reads the main text of a log row from a freshly built row view, so it reflects the adapter's
     * current data.
     */
    private String logRow(int row) {
        return ((TextView) row(log.findViewById(R.id.LSV_LOG), row).findViewById(R.id.TXV_CONTENT)).getText().toString();
    }

    /**
     * Reads the private field named logData by reflection, so renaming that field breaks these
     * tests at run time rather than at compile time.
     */
    private FishLogData logData() {
        return ReflectionHelpers.getField(log, "logData");
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row on each call, so the row is
     * always built from current data and is never a recycled view with stale content.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Taps the rows one after another (each tap may change the list). */
    private static void pick(ListView lv, int... rows) {
        // The row is rebuilt for each index, because a tap can swap the list contents. For
        // example, pick(cat, 2, 1) opens the third category and then taps the second row of the
        // list that replaced it.
        for (int r : rows)
            row(lv, r).performClick();
    }

    /**
     * Clicks in argument order; order matters for weight dialogs, where each up button changes the
     * value before the save button reads it.
     */
    private static void tap(Dialog d, int... ids) {
        for (int id : ids)
            d.findViewById(id).performClick();
    }

    /**
     * Clicks a child of a row, such as the favourite, edit, delete or info icon, rather than the
     * row itself.
     */
    private static void tapRow(ListView lv, int i, int id) {
        row(lv, i).findViewById(id).performClick();
    }

    /**
     * Looks only inside the tab already showing, for lists reached without switching tabs.
     */
    private static <T extends View> T cur(Dialog d, int host, int id) {
        return ((TabHost) d.findViewById(host)).getCurrentView().findViewById(id);
    }

    /**
     * The returned dialog is whatever dialog was shown most recently. If the click opens none,
     * this is an older dialog, so the caller has to know the click opens one.
     */
    private static Dialog click(View v) throws Exception {
        v.performClick();
        waitFor(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Uses performItemClick for lists that react through an item listener instead of row click
     * listeners; the position is passed as both position and id.
     */
    private static Dialog item(Dialog d, int list, int pos) throws Exception {
        ListView lv = d.findViewById(list);
        lv.performItemClick(row(lv, pos), pos, pos);
        waitFor(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    /** The list of the shown tab after tapping tab i. */
    private static ListView tab(Dialog d, int host, int i, int list) throws Exception {
        TabHost th = d.findViewById(host);
        th.getTabWidget().getChildTabViewAt(i).performClick();
        waitFor(() -> true);
        return th.getCurrentView().findViewById(list);
    }

    /**
     * Joins every row's name with a trailing "|", so two rows give "A|B|" and an empty list gives
     * "".
     */
    private static String names(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = row(lv, i);
            // Row layouts differ between pickers: rows that have a txt_name view use it, and any
            // other row is read through TXV_TEXT.
            b.append(((TextView) v.findViewById(v.findViewById(R.id.txt_name) != null ? R.id.txt_name : R.id.TXV_TEXT)).getText()).append('|');
        }
        return b.toString();
    }

    /**
     * Same joining as names(), but reads TXV_CONTENT, the value line of editor rows, such as
     * "1.125 oz" or "Tap to enter length.".
     */
    private static String rows(Dialog d, int list) {
        ListView lv = d.findViewById(list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            b.append(((TextView) row(lv, i).findViewById(R.id.TXV_CONTENT)).getText()).append('|');
        return b.toString();
    }

    /**
     * Types into the given field and taps the shared save button. Dialogs that refuse empty input
     * stay open and show a toast, which callers check.
     */
    private static void save(Dialog d, int edit, String text) {
        ((EditText) d.findViewById(edit)).setText(text);
        tap(d, R.id.BTN_SAVE_DIALOG);
    }

    /**
     * Reads the flag from the adapter's data item, not the icon, so it shows the state the code
     * stored.
     */
    private static boolean fav(ListView lv, int i) {
        return ((ListData) lv.getAdapter().getItem(i)).isFavourite == 1;
    }

    /**
     * Reads the section header in the first row, such as "Freshwater", "Standard Lure" or "Custom
     * Lure".
     */
    private static String section(ListView lv) {
        return ((TextView) row(lv, 0).findViewById(R.id.freshWater)).getText().toString();
    }

    /**
     * Finds the server's user record by the current access token, so it only works after login().
     */
    private static Collection<?> user(String field) {
        return ReflectionHelpers.getField(fishinserver.Store.get().userByToken(
                AccessToken.getInstance(RuntimeEnvironment.getApplication()).getAccessToken()), field);
    }

    /** The given fields, joined with "|", of the server's custom lure or rigging of that name (null if none). */
    private static String server(String rows, String name, String... keys) {
        // Scans every record in the store map whose field name is given in rows.
        for (Object r : ReflectionHelpers.<Map<Integer, ?>>getField(fishinserver.Store.get(), rows).values()) {
            Map<String, String> f = ReflectionHelpers.getField(r, "f");
            // The name column depends on the table: CLurename for customLures, and CusRigname for
            // anything else (the custom riggings).
            if (name.equals(f.get(rows.equals("customLures") ? "CLurename" : "CusRigname"))) {
                StringBuilder b = new StringBuilder();
                for (String k : keys)
                    b.append(b.length() > 0 ? "|" : "").append(f.get(k));
                return b.toString();
            }
        }
        // Returns the first match only, so a copy named "X[1]" never matches a lookup for "X".
        return null;
    }

    /**
     * Returns the first column of the first row, or null when the query matches nothing. That null
     * is what the deletion checks rely on.
     */
    private String local(String sql) {
        android.database.Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(sql, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    @Test
    public void speciesPickerBrowsesSearchesAndReturnsTheSpecies() throws Exception {
        openLog();
        Dialog d = openRow(0);
        TabHost th = d.findViewById(R.id.tabhost_species);
        // Tab 1, the browse tab, is current when the dialog opens; tab 0 holds favourites.
        assertEquals(1, th.getCurrentTab());
        ListView cat = th.getCurrentView().findViewById(R.id.log_list);
        assertEquals("Near My Location|Select by Region|Freshwater|Saltwater|Custom Species|", names(cat));
        // Categories drill down inside the same list view; after two taps, row 0 is a "[Return to
        // ...]" entry that leads back up one level.
        pick(cat, 2);
        pick(cat, 2);
        assertEquals("[Return to Freshwater]|Largemouth Bass|Smallmouth Bass|Spotted Bass|", names(cat));
        // Logged out, the star icon shows the not-logged-in alert instead of toggling a favourite.
        tapRow(cat, 1, R.id.img_icon);
        assertEquals(NO_LOGIN, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) ((ViewGroup) th.getCurrentView().findViewById(R.id.searchView)).getChildAt(0)).setText("small");
        assertEquals("[Return to Freshwater]|Smallmouth Bass\n(Bronzeback)|", names(cat));
        pick(cat, 1);
        waitFor(() -> !d.isShowing());
        assertEquals("Smallmouth Bass", logRow(0));
        // Slot 0 of the save list holds the chosen species' id as text, the same value the local
        // Species table has for that name.
        assertEquals(local("SELECT IDFishSpecies FROM Species WHERE SpeciesName='Smallmouth Bass'"), LogFishActivity.fishLogSaveList.get(0));

        Dialog d2 = openRow(0);
        ListView c = cur(d2, R.id.tabhost_species, R.id.log_list);
        // Opens "Select by Region", then the region at index 2, giving its list of states.
        pick(c, 1, 2);
        assertEquals("[Return to Regions]|Maine|Massachusetts|New Jersey|New York|", names(c));
        pick(c, 2);
        assertTrue(names(c).startsWith("[Return to States]|Black Crappie|Black Sea Bass|"));
        // Steps back one level to the regions list. Switching to the favourites tab and back must
        // keep that level, and it must keep the same list view object.
        pick(c, 0);
        tab(d2, R.id.tabhost_species, 0, R.id.lsComposer);
        assertEquals(c, tab(d2, R.id.tabhost_species, 1, R.id.log_list));
        assertTrue(names(c).startsWith("[Return to Regions]|Maine|"));
        // Sets the state name used by "Near My Location". The three taps that follow go up to the
        // regions list, up to the top categories, and into that entry.
        CurrentLocation.setCurrentStateName("Massachusetts");
        pick(c, 0, 0, 0);
        // The nearby list fills in asynchronously, so the test waits for a species expected in
        // Massachusetts.
        waitFor(() -> names(c).contains("|Striped Bass|"));
        pick(c, 0);
        // After one more step back to the top list, index 4 is "Custom Species", which opens a
        // name dialog.
        Dialog custom = click(row(c, 4));
        tap(custom, R.id.BTN_SAVE_DIALOG);
        // An empty name keeps the dialog open and shows this toast instead.
        assertEquals("Please enter a name!", ShadowToast.getTextOfLatestToast());
        save(custom, R.id.EDT_NAME, "Mystery fish");
        waitFor(() -> !d2.isShowing());
        assertEquals("Mystery fish", logRow(0));
        // A free-text species has no table id, so its save slot is empty while the row shows the
        // typed name.
        assertEquals("", LogFishActivity.fishLogSaveList.get(0));
    }

    @Test
    public void speciesFavouritesFollowTheServer() throws Exception {
        login();
        openLog();
        Dialog d = openRow(0);
        // With no favourites stored, the favourites list is hidden rather than shown empty.
        assertEquals(View.GONE, tab(d, R.id.tabhost_species, 0, R.id.lsComposer).getVisibility());
        ListView cat = tab(d, R.id.tabhost_species, 1, R.id.log_list);
        pick(cat, 2, 1);
        // Ids are read before toggling, while the rows are known to be at indices 1 and 3.
        int crappie = ((ListData) cat.getAdapter().getItem(1)).id, bluegill = ((ListData) cat.getAdapter().getItem(3)).id;
        tapRow(cat, 1, R.id.img_icon);
        waitFor(() -> fav(cat, 1));
        tapRow(cat, 3, R.id.img_icon);
        waitFor(() -> fav(cat, 3));
        // The server keeps favourite species ids as strings, so the ids are converted to text
        // before comparing.
        assertTrue(user("favSpecies").containsAll(java.util.Arrays.asList("" + crappie, "" + bluegill)));
        ListView fav = tab(d, R.id.tabhost_species, 0, R.id.lsComposer);
        assertEquals("Black Crappie|Bluegill|", names(fav));
        assertEquals("Freshwater", section(fav));
        tapRow(fav, 0, R.id.img_icon);
        // Unstarring in the favourites tab removes the row straight away; the wait ends when one
        // row is left.
        waitFor(() -> fav.getAdapter().getCount() == 1);
        assertFalse(user("favSpecies").contains("" + crappie));
        // The local Species row is cleared too, not only the server list.
        assertEquals("0", local("SELECT is_favorite FROM Species WHERE IDFishSpecies=" + crappie));
        pick(fav, 0);
        waitFor(() -> !d.isShowing());
        // Picking from the favourites tab also records on logData that the species is a favourite.
        assertEquals("Bluegill|1", logRow(0) + "|" + logData().getIsFavorite());
    }

    @Test
    public void lurePickerReturnsStandardLuresAndTogglesFavourites() throws Exception {
        openLog();
        ListView cat = cur(openRow(4), R.id.tabhost_lure_baits, R.id.log_list);
        // Logged out, "My Custom Lures/Baits" still appears first, but opening it only shows the
        // not-logged-in alert.
        assertEquals("My Custom Lures/Baits|Hard Baits|Soft Plastics|Spinners & Spoons|Jigs|Flies|Natural Bait|", names(cat));
        pick(cat, 0);
        assertEquals(NO_LOGIN, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        login();
        // A new activity is built after login so the picker is created in the logged-in state.
        openLog();
        Dialog d = openRow(4);
        ListView c = tab(d, R.id.tabhost_lure_baits, 1, R.id.log_list);
        // Opens Hard Baits, then its Crankbait group; index 1 in that group is Deep Diving
        // Crankbait.
        pick(c, 1, 1);
        assertEquals("[Return to Hard Baits]|Deep Diving Crankbait|Shallow Diving Crankbait|", names(c));
        tapRow(c, 1, R.id.IMB_FAVORITE);
        waitFor(() -> fav(c, 1));
        // Starring that lure sends its id, 2, to the user's favLures on the server.
        assertTrue(user("favLures").contains("2"));
        pick(c, 0);
        tab(d, R.id.tabhost_lure_baits, 0, R.id.lsComposer);
        // The top-level return row reads "Return to categories", unlike the bracketed "[Return to
        // ...]" rows deeper down, and the list is back at the Hard Baits groups.
        assertEquals("Return to categories|Crankbait|Jerkbait|Lipless Crankbait|Topwater|", names(tab(d, R.id.tabhost_lure_baits, 1, R.id.log_list)));
        ListView fav = tab(d, R.id.tabhost_lure_baits, 0, R.id.lsComposer);
        assertEquals("Deep Diving Crankbait|Standard Lure", names(fav) + section(fav));
        pick(fav, 0);
        waitFor(() -> !d.isShowing());
        // A standard lure stores its table id (2) and a custom flag of 0.
        assertEquals("Deep Diving Crankbait|2|0", logRow(4) + "|" + logData().getIDFishLureID() + "|" + logData().getLureIsCustom());
        Dialog d2 = openRow(4);
        ListView fav2 = tab(d2, R.id.tabhost_lure_baits, 0, R.id.lsComposer);
        tapRow(fav2, 0, R.id.img_icon);
        // Removing the only favourite hides the favourites list entirely.
        waitFor(() -> fav2.getVisibility() == View.GONE);
        assertFalse(user("favLures").contains("2"));
        ListView c2 = tab(d2, R.id.tabhost_lure_baits, 1, R.id.log_list);
        pick(c2, 1, 1);
        // The edit icon on a standard lure opens the custom lure editor filled with that lure's
        // name and group.
        Dialog std = click(row(c2, 1).findViewById(R.id.IMB_EDIT));
        assertTrue(rows(std, R.id.LSV_CUSTOM_LURE).startsWith("Deep Diving Crankbait|Crankbait|"));
        tap(std, R.id.BTN_SAVE);
        waitFor(() -> !std.isShowing());
        // Saving that editor creates a server custom lure under the same name, with CLuretype set
        // to 1.
        assertEquals("1", server("customLures", "Deep Diving Crankbait", "CLuretype"));
    }

    @Test
    public void customLureEditorSavesCopiesAndDeletes() throws Exception {
        login();
        openLog();
        Dialog d = openRow(4);
        ListView cat = cur(d, R.id.tabhost_lure_baits, R.id.log_list);
        // Opens "My Custom Lures/Baits"; row 1 of that list is the entry for adding a new custom
        // lure.
        pick(cat, 0);
        Dialog ed = click(row(cat, 1));
        tap(ed, R.id.BTN_SAVE);
        // The editor refuses to save without a name.
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        // Editor rows: 0 is the name, 1 the type, 2 the weight, 4 the colours and 7 the sound.
        save(item(ed, R.id.LSV_CUSTOM_LURE, 0), R.id.EDT_NAME, "Frog Popper");
        // Saving an empty custom type through the type list's first row leaves the type unset; the
        // row still shows its placeholder below.
        save(click(row(item(ed, R.id.LSV_CUSTOM_LURE, 1).findViewById(R.id.LSV_SELECT_TYPE), 0)), R.id.EDT_NAME, "");
        item(ed, R.id.LSV_CUSTOM_LURE, 1).dismiss();
        Dialog w = item(ed, R.id.LSV_CUSTOM_LURE, 2);
        tap(w, R.id.BTN_SAVE_WEIGHT);
        assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
        // Up on the first field adds one ounce, and each up on the second adds 1/16 oz, so 1 +
        // 2/16 gives 1.125 oz.
        tap(w, R.id.diag_weight_btn1_up, R.id.diag_weight_btn2_up, R.id.diag_weight_btn2_up, R.id.BTN_SAVE_WEIGHT);
        Dialog colors = item(ed, R.id.LSV_CUSTOM_LURE, 4);
        ListView cl = colors.findViewById(R.id.LSV_SELECT_MULTI);
        // Rows 1 and 3 are chosen, and the free-text custom colour in row 0 is filled in; all
        // three are then shown joined with ", ".
        pick(cl, 1, 3);
        ((EditText) row(cl, 0).findViewById(R.id.customColorEdit)).setText("Glitter");
        tap(colors, R.id.BTN_SAVE);
        pick(item(ed, R.id.LSV_CUSTOM_LURE, 7).findViewById(R.id.LSV_LURE_SOUND), 1);
        assertTrue(rows(ed, R.id.LSV_CUSTOM_LURE).startsWith("Frog Popper|Tap to select a lure type.|1.125 oz|Tap to enter length.|Black, Chartreuse, Glitter|"));
        ((CheckBox) ed.findViewById(R.id.CHB_FAVORITE)).setChecked(true);
        tap(ed, R.id.BTN_SAVE);
        waitFor(() -> !ed.isShowing());
        assertEquals("Custom lure saved.", ShadowToast.getTextOfLatestToast());
        // The weight is stored in both units: 1.125 oz × 28.3495 ≈ 31.89 g. The chosen colours are
        // stored as the ids "1,3", and the free-text colour is kept separately.
        assertEquals("1.125|31.89|1,3|Glitter|3|1", server("customLures", "Frog Popper", "CLureweight_O", "CLureweight_G", "colors", "spe_color_name", "CLuresound", "CLureisfavourite"));
        String id = local("SELECT CusLureId FROM tbllurecustom WHERE CLurename='Frog Popper'");
        // The favourite checkbox adds the local CusLureId to the user's favCustomLures.
        assertTrue(user("favCustomLures").contains(id));

        Dialog dup = click(row(cat, 1));
        save(item(dup, R.id.LSV_CUSTOM_LURE, 0), R.id.EDT_NAME, "Frog Popper");
        tap(dup, R.id.BTN_SAVE);
        // A second custom lure with an existing name is rejected by this toast.
        assertEquals("You already created custom lure with this name.", ShadowToast.getTextOfLatestToast());
        dup.dismiss();
        Dialog edit = click(row(cat, 2).findViewById(R.id.IMB_EDIT));
        save(click(row(item(edit, R.id.LSV_CUSTOM_LURE, 1).findViewById(R.id.LSV_SELECT_TYPE), 0)), R.id.EDT_NAME, "Hollow body");
        tap(edit, R.id.BTN_SAVE);
        waitFor(() -> !edit.isShowing());
        // The free-text type is stored in customLureType and leaves the lure's name unchanged.
        assertEquals("Hollow body", server("customLures", "Frog Popper", "customLureType"));
        Dialog copy = click(row(cat, 2).findViewById(R.id.IMB_EDIT));
        assertTrue(rows(copy, R.id.LSV_CUSTOM_LURE).startsWith("Frog Popper|Hollow body|1.125 oz|"));
        ((CheckBox) copy.findViewById(R.id.CHB_FAVORITE)).setChecked(false);
        // Save-as-copy keeps the original and adds a new lure whose name gets a "[1]" suffix.
        tap(copy, R.id.BTN_SAVE_COPY);
        waitFor(() -> !copy.isShowing());
        assertEquals("Return to categories|Add Custom Lure/Bait|Frog Popper|Frog Popper[1]|", names(cat));

        ListView fav = tab(d, R.id.tabhost_lure_baits, 0, R.id.lsComposer);
        assertEquals("Custom Lure", section(fav));
        pick(fav, 0);
        waitFor(() -> !d.isShowing());
        // A custom lure stores its local id and a custom flag of 1 in the log.
        assertEquals(id + "|1|Frog Popper", logData().getIDFishLureID() + "|" + logData().getLureIsCustom() + "|" + logRow(4));
        cat = tab(openRow(4), R.id.tabhost_lure_baits, 1, R.id.log_list);
        pick(cat, 0);
        Dialog del = click(row(cat, 2).findViewById(R.id.IMB_EDIT));
        // Delete asks for confirmation, and only the yes button removes the lure.
        tap(click(del.findViewById(R.id.BTN_DELETE)), R.id.BTN_YES_ALERT);
        waitFor(() -> !del.isShowing());
        assertNull(server("customLures", "Frog Popper"));
        // Deleting the lure that is in the log resets its row to the placeholder text.
        assertEquals("Tap to select a lure or bait.", logRow(4));
        pick(cat, 2);
        waitFor(() -> "Frog Popper[1]".equals(logRow(4)));
        // The reset icon on the log row, once confirmed, clears that row's save slot.
        tap(click(row(log.findViewById(R.id.LSV_LOG), 4).findViewById(R.id.IMV_RESET)), R.id.BTN_YES_ALERT);
        assertEquals("", LogFishActivity.fishLogSaveList.get(4));
        ListView c = tab(openRow(4), R.id.tabhost_lure_baits, 1, R.id.log_list);
        pick(c, 0);
        // The delete icon in the list removes the copy, leaving only the return and add rows.
        tap(click(row(c, 2).findViewById(R.id.IMB_DELETE)), R.id.BTN_YES_ALERT);
        waitFor(() -> c.getAdapter().getCount() == 2);
        assertNull(server("customLures", "Frog Popper[1]"));
    }

    @Test
    public void methodAndStructurePickersSearchAndToggleFavourites() throws Exception {
        login();
        openLog();
        Dialog md = openRow(5);
        ListView ml = cur(md, R.id.tabhost_methods, R.id.log_list);
        assertTrue(names(ml).startsWith("Bobber Fishing|Bottom Fishing|Casting|"));
        tapRow(ml, 1, R.id.img_icon);
        waitFor(() -> fav(ml, 1));
        // The method's id, 5, is what the server stores as a favourite.
        assertTrue(user("favMethods").contains("5"));
        // Methods and structures keep favourites in list_fav, not in lsComposer as species, lures
        // and riggings do.
        ListView mf = tab(md, R.id.tabhost_methods, 0, R.id.list_fav);
        assertEquals("Bottom Fishing|", names(mf));
        pick(mf, 0);
        waitFor(() -> !md.isShowing());
        assertEquals("Bottom Fishing|5", logRow(5) + "|" + logData().getIDFishMethodID());

        Dialog sd = openRow(8);
        ListView sl = cur(sd, R.id.tabhost_structures, R.id.log_list);
        // The structure search view sits beside the list in the same parent, so it is found
        // through that parent.
        EditText search = (EditText) ((ViewGroup) ((View) sl.getParent()).findViewById(R.id.searchView)).getChildAt(0);
        search.setText("ee");
        // Search matches a substring anywhere in the name: "ee" finds both Reef and Weed Bed.
        assertEquals("Reef|Weed Bed|", names(sl));
        search.setText("zzz");
        assertEquals(0, sl.getAdapter().getCount());
        // Clearing the search brings back the full list, so index 2 refers to the unfiltered order
        // again.
        search.setText("");
        tapRow(sl, 2, R.id.img_icon);
        waitFor(() -> fav(sl, 2));
        ListView sf = tab(sd, R.id.tabhost_structures, 0, R.id.list_fav);
        assertEquals("Drop-off|", names(sf));
        tapRow(sf, 0, R.id.img_icon);
        waitFor(() -> sf.getVisibility() == View.GONE);
        // The unstarred structure, Drop-off, has id 1, which is removed from the server's
        // favStructures.
        assertFalse(user("favStructures").contains("1"));
        pick(tab(sd, R.id.tabhost_structures, 1, R.id.log_list), 3);
        waitFor(() -> !sd.isShowing());
        // Index 3 of the full structure list is Fallen Timber, whose id, 7, goes into the log
        // data.
        assertEquals("Fallen Timber|7", logRow(8) + "|" + logData().getIDFishStructureId());
    }

    @Test
    public void riggingPickerMenusListsAndFavourites() throws Exception {
        login();
        openLog();
        Dialog d = openRow(6);
        TextView title = d.findViewById(R.id.TXV_TITLE);
        View tab = ((TabHost) d.findViewById(R.id.tabhost_rigging)).getCurrentView();
        ListView menu = tab.findViewById(R.id.rigging_view_list), items = tab.findViewById(R.id.riggingview_list_standarditem);
        // The rigging picker opens on a menu; choosing an entry fills a second list and changes
        // the dialog title.
        assertEquals("Individual Item|Custom Riggings|Standard Riggings|", names(menu));
        pick(menu, 2);
        // The standard list has 28 entries, the same count riggingNamesAndPictures checks against
        // the image table and the database.
        assertEquals("Standard Riggings|28", title.getText() + "|" + items.getAdapter().getCount());
        tapRow(items, 3, R.id.IMB_INFO);
        // The info icon starts an activity and passes the rigging's image file name, with
        // underscores in place of spaces.
        assertEquals("Carolina_Rig", shadowOf(log).getNextStartedActivity().getStringExtra("rigging_filename"));
        tapRow(items, 3, R.id.IMB_FAVORITE);
        waitFor(() -> fav(items, 3));
        assertTrue(user("favRiggings").contains("4"));
        // Tapping the top bar goes back to the menu and restores the "Rigging" title.
        tab.findViewById(R.id.ll_top).performClick();
        assertEquals("Rigging", title.getText());
        pick(menu, 1);
        assertEquals("Custom Rigging", title.getText());
        // With the custom list open, the menu's first row opens a blank custom rigging editor.
        Dialog ed = click(row(menu, 0));
        save(item(ed, R.id.customRiggings, 0), R.id.EDT_NAME, "Surf Rig");
        tap(ed, R.id.BTN_SAVE_DIALOG);
        waitFor(() -> !ed.isShowing());
        assertEquals("Surf Rig|", names(items));
        tapRow(items, 0, R.id.IMB_FAVORITE);
        waitFor(() -> fav(items, 0));
        String id = local("SELECT CusRigId FROM tblriggingcustom WHERE CusRigname='Surf Rig'");
        assertTrue(user("favCustomRiggings").contains(id));

        ListView fav = tab(d, R.id.tabhost_rigging, 0, R.id.lsComposer);
        // The favourites tab lists custom riggings before standard ones.
        assertEquals("Surf Rig|Carolina Rig|", names(fav));
        tapRow(fav, 0, R.id.img_icon);
        waitFor(() -> fav.getAdapter().getCount() == 1);
        assertFalse(user("favCustomRiggings").contains(id));
        pick(fav, 0);
        waitFor(() -> !d.isShowing());
        // A standard rigging saves its id in the save list and "system" in the rigging list.
        assertEquals("Carolina Rig|4|system", logRow(6) + "|" + LogFishActivity.fishLogSaveList.get(6) + "|" + LogFishActivity.fishLogRiggingList.get(6));

        // Row 7 is a second rigging slot with its own picker. Deleting the custom rigging there
        // removes it from both the server and the local table.
        View tab2 = ((TabHost) openRow(7).findViewById(R.id.tabhost_rigging)).getCurrentView();
        ListView items2 = tab2.findViewById(R.id.riggingview_list_standarditem);
        pick(tab2.findViewById(R.id.rigging_view_list), 1);
        tapRow(items2, 0, R.id.IMB_DELETE);
        waitFor(() -> items2.getAdapter().getCount() == 0);
        assertNull(server("customRiggings", "Surf Rig"));
        // local() returns null because the custom rigging table has no rows left.
        assertNull(local("SELECT CusRigId FROM tblriggingcustom"));
    }

    @Test
    public void individualItemGoesToTheLogRow() throws Exception {
        openLog();
        Dialog d = openRow(6);
        // The menu's first row opens the single-item editor. Its rows are line, connectors, and so
        // on, and index 4 is a free-text miscellaneous entry.
        Dialog it = click(row(cur(d, R.id.tabhost_rigging, R.id.rigging_view_list), 0));
        assertTrue(rows(it, R.id.customRiggings).startsWith("Tap to select line.|Tap to select connecters.|"));
        Dialog misc = item(it, R.id.customRiggings, 4);
        tap(misc, R.id.BTN_SAVE_DIALOG);
        assertEquals("Please enter a value!", ShadowToast.getTextOfLatestToast());
        save(misc, R.id.EDT_NAME, "bead chain");
        // Saving an item closes the item editor and the picker behind it.
        waitFor(() -> !d.isShowing() && !it.isShowing());
        // The typed text fills both the row and the save slot; the rigging list records the item
        // kind, and the row title becomes "Rigging 1".
        assertEquals("bead chain|bead chain|Miscellaneous|Rigging 1", logRow(6) + "|" + LogFishActivity.fishLogSaveList.get(6) + "|"
                + LogFishActivity.fishLogRiggingList.get(6) + "|" + ((TextView) row(log.findViewById(R.id.LSV_LOG), 6).findViewById(R.id.TXV_TITLE)).getText());
        Dialog again = openRow(6);
        save(item(again, R.id.customRiggings, 5), R.id.EDT_NOTE, "tie twice");
        waitFor(() -> !again.isShowing());
        // Choosing a note for the same slot replaces the earlier item, and the kind becomes
        // "Note".
        assertEquals("tie twice|Note", logRow(6) + "|" + LogFishActivity.fishLogRiggingList.get(6));
    }

    @Test
    public void customRiggingEditorSavesEditsCopiesAndDeletes() throws Exception {
        login();
        openLog();
        View tab = ((TabHost) openRow(6).findViewById(R.id.tabhost_rigging)).getCurrentView();
        ListView menu = tab.findViewById(R.id.rigging_view_list), items = tab.findViewById(R.id.riggingview_list_standarditem);
        pick(menu, 1);
        Dialog ed = click(row(menu, 0));
        tap(ed, R.id.BTN_SAVE_DIALOG);
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        // Custom rigging editor rows: 0 name, 1 type, 2 line, 3 connectors, 4 weight, 5 float, 7
        // note.
        save(item(ed, R.id.customRiggings, 0), R.id.EDT_NAME, "Pier Rig");
        pick(item(ed, R.id.customRiggings, 1).findViewById(R.id.LSV_SELECT_TYPE), 3);
        Dialog line = item(ed, R.id.customRiggings, 2);
        ListView l = line.findViewById(R.id.LSV_SELECT_TYPE);
        pick(click(row(l, 0)).findViewById(R.id.LSV_SELECT_TYPE), 2);
        // The line rating dialog starts at 10 lbs, as sharedEntryDialogsReturnTheirValues checks,
        // so two up taps give 12 lbs.
        tap(click(row(l, 1)), R.id.diag_weight_btn1_up, R.id.diag_weight_btn1_up, R.id.BTN_SAVE_WEIGHT);
        pick(click(row(l, 2)).findViewById(R.id.LSV_SELECT_TYPE), 3);
        // The line sub-dialog rows are type, rating, colour and note, each opening its own dialog.
        save(click(row(l, 3)), R.id.EDT_NOTE, "leader");
        tap(line, R.id.BTN_SAVE_DIALOG);
        Dialog conn = item(ed, R.id.customRiggings, 3);
        ListView cl = conn.findViewById(R.id.LSV_SELECT_TYPE);
        Dialog types = click(row(cl, 0));
        ListView tl = types.findViewById(R.id.LSV_SELECT_MULTI);
        pick(tl, 1, 2);
        ((EditText) row(tl, tl.getAdapter().getCount() - 1).findViewById(R.id.customColorEdit)).setText("Snap");
        tap(types, R.id.BTN_SAVE);
        // One up tap takes the connector rating from 10 to 11 lbs.
        tap(click(row(cl, 1)), R.id.diag_weight_btn1_up, R.id.BTN_SAVE_WEIGHT);
        tap(conn, R.id.BTN_SAVE_DIALOG);
        Dialog weight = item(ed, R.id.customRiggings, 4);
        ListView wl = weight.findViewById(R.id.LSV_SELECT_TYPE);
        Dialog wt = click(row(wl, 0));
        pick(wt.findViewById(R.id.LSV_SELECT_MULTI), 0);
        tap(wt, R.id.BTN_SAVE);
        // One up tap on each field gives 1 lb, 1 oz and 1/16 oz, stored as 1 lb and 1.0625 oz.
        tap(click(row(wl, 1)), R.id.diag_weight_btn1_up, R.id.diag_weight_btn2_up, R.id.diag_weight_btn3_up, R.id.BTN_SAVE_WEIGHT);
        tap(weight, R.id.BTN_SAVE_DIALOG);
        Dialog floats = item(ed, R.id.customRiggings, 5);
        pick(floats.findViewById(R.id.LSV_SELECT_MULTI), 1);
        tap(floats, R.id.BTN_SAVE);
        ((CheckBox) ed.findViewById(R.id.CHB_REMEMBER)).setChecked(true);
        tap(ed, R.id.BTN_SAVE_DIALOG);
        waitFor(() -> !ed.isShowing());
        // Worked values: the line rating is 12 lbs × 0.4536 ≈ 5.44 kg, the connector rating is 11
        // lbs ≈ 4.99 kg, and the ticked connectors are stored as "2:3". The empty field is the
        // weight type's unused custom text.
        assertEquals("4|2|12|5.44|3|leader|2:3|Snap||11|4.99|1|1|1.0625|2|1", server("customRiggings", "Pier Rig", "CusRigTypeId", "CusLineTypeId",
                "CusLineRating_Lbs", "CusLineRating_Kg", "LineColorId", "LineNote", "CusConnTypeId", "CusConnTypeCustom", "CusWeightTypeCustom",
                "ConnRating_Lbs", "ConnRating_Kg", "CusWeightTypeId", "WeightSys_Lbs", "WeightSys_O", "FloatCustom", "isfavourite"));
        assertEquals("Pier Rig|", names(items));

        Dialog edit = click(row(items, 0).findViewById(R.id.IMB_EDIT));
        assertEquals("Edit Rigging Pier Rig", ((TextView) edit.findViewById(R.id.riggingBar)).getText());
        Dialog line2 = item(edit, R.id.customRiggings, 2);
        // Reopening each sub-dialog shows the saved values rather than placeholders.
        assertEquals("Fluorocarbon|12 lbs|Hi-Vis Yellow|leader|", rows(line2, R.id.LSV_SELECT_TYPE));
        tap(line2, R.id.BTN_SAVE_DIALOG);
        Dialog conn2 = item(edit, R.id.customRiggings, 3);
        assertEquals("Snap Swivel,Three-Way Swivel|11 lbs|Tap to enter a note.|", rows(conn2, R.id.LSV_SELECT_TYPE));
        tap(conn2, R.id.BTN_SAVE_DIALOG);
        Dialog weight2 = item(edit, R.id.customRiggings, 4);
        assertTrue(rows(weight2, R.id.LSV_SELECT_TYPE).startsWith("Split Shot|1 lbs, 1.0625 oz|"));
        Dialog ww = click(row(weight2.findViewById(R.id.LSV_SELECT_TYPE), 1));
        // The weight fields read back as lbs, whole ounces and the sixteenths fraction.
        assertEquals("1|1|1/16", ((EditText) ww.findViewById(R.id.NBP_WEIGHT_1)).getText() + "|" + ((EditText) ww.findViewById(R.id.NBP_WEIGHT_2)).getText()
                + "|" + ((EditText) ww.findViewById(R.id.NBP_WEIGHT_3)).getText());
        ww.dismiss();
        tap(weight2, R.id.BTN_SAVE_DIALOG);
        save(item(edit, R.id.customRiggings, 7), R.id.EDT_NOTE, "for piers");
        tap(edit, R.id.BTN_SAVE_DIALOG);
        waitFor(() -> !edit.isShowing());
        // Saving the edited rigging adds the note and keeps the values saved before.
        assertEquals("for piers|Snap|11|3|12|1", server("customRiggings", "Pier Rig", "CusRigNote", "CusConnTypeCustom", "ConnRating_Lbs",
                "LineColorId", "CusLineRating_Lbs", "WeightSys_Lbs"));

        Dialog dup = click(row(menu, 0));
        save(item(dup, R.id.customRiggings, 0), R.id.EDT_NAME, "Pier Rig");
        tap(dup, R.id.BTN_SAVE_DIALOG);
        // A second custom rigging with an existing name is rejected by this toast.
        assertEquals("You already created a custom rigging with this name.", ShadowToast.getTextOfLatestToast());
        dup.dismiss();
        Dialog copy = click(row(items, 0).findViewById(R.id.IMB_EDIT));
        // The new-copy button saves a copy named with a "[1]" suffix and closes the editor.
        tap(copy, R.id.BTN_NEW_DIALOG);
        waitFor(() -> !copy.isShowing());
        assertEquals("Pier Rig|Pier Rig[1]|", names(items));
        Dialog del = click(row(items, 1).findViewById(R.id.IMB_EDIT));
        tap(click(del.findViewById(R.id.BTN_DELETE_DIALOG)), R.id.BTN_YES_ALERT);
        waitFor(() -> !del.isShowing());
        assertNull(server("customRiggings", "Pier Rig[1]"));

        tab.findViewById(R.id.ll_top).performClick();
        pick(menu, 2);
        Dialog std = click(row(items, 3).findViewById(R.id.IMB_EDIT));
        // Editing a standard rigging hides the delete button, and saving creates a custom rigging
        // under the same name.
        assertEquals(View.GONE, std.findViewById(R.id.BTN_DELETE_DIALOG).getVisibility());
        tap(std, R.id.BTN_SAVE_DIALOG);
        waitFor(() -> !std.isShowing());
        assertEquals("4", server("customRiggings", "Carolina Rig", "CusRigTypeId"));
        assertEquals("Carolina Rig|Pier Rig|", names(items));

        // The test sets the measurement unit preference to 202; the weight dialog that follows
        // then takes kilograms and grams instead of pounds and ounces.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.measurement_unit_key), "202").commit();
        Dialog metric = click(row(items, 0).findViewById(R.id.IMB_EDIT));
        Dialog w3 = item(metric, R.id.customRiggings, 4);
        Dialog kg = click(row(w3.findViewById(R.id.LSV_SELECT_TYPE), 1));
        ((EditText) kg.findViewById(R.id.NBP_WEIGHT_1)).setText("1");
        ((EditText) kg.findViewById(R.id.NBP_WEIGHT_2)).setText("500");
        tap(kg, R.id.BTN_SAVE_WEIGHT);
        tap(w3, R.id.BTN_SAVE_DIALOG);
        tap(metric, R.id.BTN_SAVE_DIALOG);
        waitFor(() -> !metric.isShowing());
        // 1 kg 500 g is about 3.307 lbs, stored as 3 lbs and 0.307 × 16 ≈ 4.91 oz. The substring
        // keeps 19 characters, dropping further digits of the ounce value.
        assertEquals("1|500|3.000000|4.91", server("customRiggings", "Carolina Rig", "WeightSys_Kg", "WeightSys_Gm", "WeightSys_Lbs", "WeightSys_O").substring(0, 19));

        // the custom rigging chosen in the log is renamed, then deleted, in the editor
        pick(items, 1);
        waitFor(() -> "Pier Rig".equals(logRow(6)));
        View tab3 = ((TabHost) openRow(6).findViewById(R.id.tabhost_rigging)).getCurrentView();
        ListView items3 = tab3.findViewById(R.id.riggingview_list_standarditem);
        pick(tab3.findViewById(R.id.rigging_view_list), 1);
        Dialog rename = click(row(items3, 1).findViewById(R.id.IMB_EDIT));
        save(item(rename, R.id.customRiggings, 0), R.id.EDT_NAME, "Dock Rig");
        tap(rename, R.id.BTN_SAVE_DIALOG);
        waitFor(() -> !rename.isShowing());
        // Renaming updates the log row in place, and the title list keeps its 14 slots.
        assertEquals("Dock Rig|14", logRow(6) + "|" + LogFishActivity.lstFishLogTitle.size());
        Dialog gone = click(row(items3, 1).findViewById(R.id.IMB_EDIT));
        tap(click(gone.findViewById(R.id.BTN_DELETE_DIALOG)), R.id.BTN_YES_ALERT);
        waitFor(() -> !gone.isShowing());
        // Deleting the rigging in use clears its description and rigging slots, but the save list
        // keeps all 14 entries.
        assertEquals("||14", LogFishActivity.fishLogDescList.get(6) + "|" + LogFishActivity.fishLogRiggingList.get(6) + "|" + LogFishActivity.fishLogSaveList.size());
    }

    @Test
    public void sharedEntryDialogsReturnTheirValues() throws Exception {
        openLog();
        int[] picked = {0};
        // The listener receives the chosen colour as an int; the dialog starts from opaque black.
        ColorPickerDialog cp = new ColorPickerDialog(log, c -> picked[0] = c, 0xFF000000);
        cp.show();
        ((LinearLayout) cp.findViewById(R.id.LNL_CONTENT_COLOR)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
        tap(cp, R.id.BTN_SAVE_COLOR);
        assertEquals(0xFFFF0000, picked[0]);
        assertFalse(cp.isShowing());

        ArrayList<String> got = new ArrayList<>();
        // The listener receives the typed value and then the first constructor argument joined to
        // it with a colon, so "null" gives "null:Braid".
        CustomColorDialog other = new CustomColorDialog(log, "null", LOG_INPUT_TYPE.LineType);
        other.setOnSaveListener(v -> got.addAll(java.util.Arrays.asList(v)));
        other.show();
        save(other, R.id.EDT_NAME, "Braid");
        assertEquals("[Braid, null:Braid]", got.toString());
        got.clear();
        NameDialog name = new NameDialog(log, "");
        name.setOnSaveListener(v -> got.add(v[0]));
        name.show();
        // An empty name keeps the dialog open and never calls the listener.
        save(name, R.id.EDT_NAME, "");
        assertTrue(name.isShowing() && got.isEmpty());
        save(name, R.id.EDT_NAME, "Spinner");
        assertEquals("[Spinner]", got.toString());

        LogRatingDialog lb = new LogRatingDialog(log, null);
        EditText v = lb.findViewById(R.id.NBP_WEIGHT_1);
        // The rating field starts at 10.
        assertEquals("10", v.getText().toString());
        v.setText("500");
        tap(lb, R.id.diag_weight_btn1_up);
        // One up tap from 500 is expected to give 0.
        assertEquals("0", v.getText().toString());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.measurement_unit_key), "202").commit();
        LogRatingDialog kg = new LogRatingDialog(log, null);
        EditText k = kg.findViewById(R.id.NBP_WEIGHT_1);
        k.setText("250");
        tap(kg, R.id.diag_weight_btn1_up);
        // With the unit preference set to 202, the first field is labelled in kilograms, and one
        // up tap from 250 is expected to give 0.
        assertEquals("Kilograms|0", ((TextView) kg.findViewById(R.id.TXV_WEIGHT_1)).getText() + "|" + k.getText());
    }

    @Test
    public void riggingNamesAndPictures() throws Exception {
        RiggingUtils u = new RiggingUtils(app);
        // Ids are passed as strings; a connector value like "2:3" becomes names joined with a
        // comma, and an empty id gives an empty name.
        assertEquals("Snap Swivel,Three-Way Swivel|Split Shot|Slip Float|Fluorocarbon|Hi-Vis Yellow|Carolina Rig|", u.getConnectorType("2:3") + "|"
                + u.getWeightType("1") + "|" + u.getFloats("2") + "|" + u.getLineName("2") + "|" + u.getLineColor("3") + "|" + u.getRiggingTypeName("4") + "|" + u.getConnectorType(""));
        StandardRiggingImageSetting pics = new StandardRiggingImageSetting();
        assertEquals(28, pics.count());
        // A display name maps to its image file name, and index 27 is the last of the 28 entries.
        assertEquals("2_Hook_Crawler_Harness|Winter Flounder Rig|Winter_Flounder_Rig", pics.getFilenameFor("Crawler Harness - 2") + "|" + pics.getNameAt(27) + "|" + pics.getFilenameAt(27));
        android.database.Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT stanrigname FROM RiggingStandard", null);
        while (c.moveToNext())
            app.getAssets().open("riggings/" + pics.getFilenameFor(c.getString(0)) + ".png").close();
        // The database row count must match the image table's 28 entries.
        assertEquals(28, c.getCount());
        c.close();
    }
}
