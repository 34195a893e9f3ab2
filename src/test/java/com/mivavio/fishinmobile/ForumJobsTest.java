/*
 * Drives the forum library end to end under Robolectric against the test server that setUp starts.
 * home signs in, or enters as a guest, through the login and loading screens and returns Home.
 * forum taps Toolbox then Forum and returns the intent that starts. signedIn combines the two with
 * the test password. Most tests begin from signedIn, so DiscussionForumManager's singleton already
 * holds a live session when the forum screens, mail service and list adapters are built. Lists
 * fill asynchronously, so tests poll with TestSupport.waitFor before reading adapters.
 */
package com.mivavio.fishinmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnomex.composr.forum.ActiveUsersFragment;
import com.galnomex.composr.forum.BackStackManager;
import com.galnomex.composr.forum.CacheNuker;
import com.galnomex.composr.forum.ConversationFragment;
import com.galnomex.composr.forum.ConversationParticipant;
import com.galnomex.composr.forum.DiscussionForumManager;
import com.galnomex.composr.forum.MailService;
import com.galnomex.composr.forum.MailWrapperFragment;
import com.galnomex.composr.forum.MainFragment;
import com.mivavio.fishinmobile.utils.ConstantURL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Forum library, opened from Home's toolbox, against the replacement server's forum. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the test server before each test; every helper below reaches it through the login and
     * forum screens.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantAll();
    }

    /** Login screen (signed in with the given password, or as a guest when null), loading screen, Home. */
    private static MainActivity home(String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null password takes the guest button, so one helper serves both the guest and the
        // signed-in path.
        if (password == null) {
            login.findViewById(R.id.BTN_GUEST_MODE).performClick();
        } else {
            ((TextView) login.findViewById(R.id.EDT_EMAIL)).setText("angler@example.com");
            ((TextView) login.findViewById(R.id.EDT_PASSWORD)).setText(password);
            login.findViewById(R.id.BTN_SUBMIT).performClick();
        }
        // Login starts the loading screen for a result only after its request returns, so the test
        // polls for it rather than reading it at once.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        // The loading screen is built from the intent login sent, so it sees the extras login put
        // in it.
        UpdateTablesAndLocationActivity loading = Robolectric.buildActivity(UpdateTablesAndLocationActivity.class, next.intent).setup().get();
        // The loading screen finishes itself when its work is done, and its result is read only
        // after that.
        TestSupport.waitFor(loading::isFinishing);
        // Handing the loading screen's result code and data back to login is what makes login
        // start Home, which the next line picks up.
        shadowOf(login).receiveResult(next.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Home, Toolbox, Forum: the screen the forum opens (null after a failure toast). */
    private static Intent forum(MainActivity home) throws Exception {
        // Clearing toasts first keeps an earlier toast from ending the wait below.
        ShadowToast.reset();
        // Drains every intent already queued on Home, so the one read at the end is the forum's
        // and not one left from setup.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.BTN_TOOLBOX).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_FORUM).performClick();
        // The forum either opens a screen or shows a failure toast, so the poll ends in either
        // case.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Returns null when only the toast appeared, which is how the bad-token case is detected.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The signed-in user's forum, opened from the toolbox. */
    private static DiscussionForumManager signedIn() throws Exception {
        // Fails early if the forum opened anything but its main screen, so later tests can rely on
        // a signed-in session.
        assertEquals(MainFragment.class.getName(), forum(home("fish1234")).getComponent().getClassName());
        return DiscussionForumManager.getInstance();
    }

    /**
     * Returns the screen's list once its adapter holds exactly count rows. The list is taken as
     * the first child of the content view, so this fits only screens whose root view is the list.
     */
    private static ListView rows(android.app.Activity screen, int count) throws Exception {
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void forumOpensSignedInForAUserDirectlyForAGuestAndToastsABadToken() throws Exception {
        MainActivity home = home("fish1234");
        MainFragment main = Robolectric.buildActivity(MainFragment.class, forum(home)).setup().get();
        // A signed-in user gets the server's forum_session cookie and six category rows.
        assertTrue(DiscussionForumManager.getInstance().getSession().getCookies().containsKey("forum_session"));
        assertEquals(6, rows(main, 6).getCount());

        // Overwriting the stored token with one the server rejects makes the next forum open fail
        // with a toast and no screen.
        home.getSharedPreferences("login_prefs", 0).edit().putString("access_token_key", "expired").commit();
        assertNull(forum(home));
        assertEquals("Forum login failed: Incorrect user name or token", ShadowToast.getTextOfLatestToast());

        // A guest also reaches the main screen, and the guest session's username is the string
        // "0".
        Intent guest = forum(home(null));
        assertEquals(MainFragment.class.getName(), guest.getComponent().getClassName());
        assertEquals("0", DiscussionForumManager.getInstance().getSession().getServer().username);
    }

    @Test
    public void managerKeepsSessionModeAppAndBackStacks() throws Exception {
        DiscussionForumManager forum = signedIn();
        // getSession hands back the same object on each call.
        assertSame(forum.getSession(), forum.getSession());
        assertEquals(ConstantURL.WEBSITE_URL, forum.getSession().getServer().url);
        assertEquals("angler@example.com", forum.getSession().getServer().username);
        assertSame(app, forum.getApplication());
        assertEquals(R.drawable.A0, forum.getMode());
        assertEquals(0, forum.getBackStackSize());

        BackStackManager stacks = forum.backStackManager;
        // Here the first addStack returns 1, and after reset it returns 0, so reset restarts the
        // numbering.
        assertEquals(1, stacks.addStack());
        for (int item : new int[] {1, 2, 3}) {
            stacks.addItem(0, item, new Bundle());
        }
        // Stack 0 holds 1, 2, 3. popPrevious returns 2 and leaves one item, 1. Adding 4 gives 1,
        // 4; pop returns 4, popBottom returns 1, and a further pop on the empty stack returns
        // null.
        assertEquals(2, stacks.popPrevious(0).getItemId());
        assertEquals(1, stacks.getStackSize(0));
        stacks.addItem(0, 4, null);
        assertEquals(4, stacks.pop(0).getItemId());
        assertEquals(1, stacks.popBottom(0).getItemId());
        assertNull(stacks.pop(0));
        stacks.reset();
        assertEquals(0, stacks.addStack());
    }

    @Test
    public void activeUsersScreenListsTheSignedInUser() throws Exception {
        signedIn();
        ActiveUsersFragment screen = Robolectric.buildActivity(ActiveUsersFragment.class).setup().get();
        assertEquals("Active Users", screen.getTitle().toString());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("Active Users"));
        ListView users = (ListView) screen.getSupportFragmentManager().findFragmentByTag("Active Users").getView();
        // The user list loads after the screen is built, so the test waits for at least one row.
        TestSupport.waitFor(() -> users.getAdapter().getCount() > 0);
        assertEquals("SamAngler", users.getAdapter().getItem(0));
    }

    @Test
    public void inboxScreenTitledAndColouredWithTheMailList() throws Exception {
        signedIn();
        MailWrapperFragment inbox = Robolectric.buildActivity(MailWrapperFragment.class).setup().get();
        assertEquals("Inbox", inbox.getTitle().toString());
        // S1's background is the solid colour #1D4A60 and T1 is shown; the mail list lives in the
        // fragment placed in U1.
        assertEquals(Color.parseColor("#1D4A60"), ((ColorDrawable) inbox.findViewById(R.id.S1).getBackground()).getColor());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.T1).getVisibility());
        ListView mail = (ListView) inbox.getSupportFragmentManager().findFragmentById(R.id.U1).getView();
        // Two messages come back, and the row for the unread one starts with "(new)".
        TestSupport.waitFor(() -> mail.getAdapter().getCount() == 2);
        assertEquals("(new) Forum team: Welcome to the forum", mail.getAdapter().getItem(0));
    }

    @Test
    public void mailServiceNotifiesEachUnreadMessageAndRecordsIt() throws Exception {
        signedIn();
        Robolectric.buildService(MailService.class).create();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Five hours of idle time on the main looper post no notification, and forty more minutes
        // post two. Notifications therefore appear between 5 h and 5 h 40 min of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        TestSupport.waitFor(() -> shadowOf(nm).size() == 2);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New Message From Forum team", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getSmallIcon());
        // The content intent's last saved intent opens the conversation screen, and its name extra
        // equals the notification text.
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1];
        assertEquals(ConversationFragment.class.getName(), open.getComponent().getClassName());
        assertEquals(n.extras.getString(Notification.EXTRA_TEXT), open.getStringExtra("name"));

        // Each notification is also written as a row of the notifications table in the
        // composrforum database, two here.
        android.database.Cursor sent = app.openOrCreateDatabase("composrforum", 0, null).rawQuery("SELECT message FROM notifications", null);
        assertEquals(2, sent.getCount());
    }

    @Test
    public void subforumIconFetchedSavedAndShown() throws Exception {
        signedIn();
        ListView categories = rows(Robolectric.buildActivity(MainFragment.class).setup().get(), 6);
        // Getting the view for row 1 starts the icon fetch, and the icon becomes a bitmap once it
        // arrives.
        ImageView icon = categories.getAdapter().getView(1, null, categories).findViewById(R.id.forum_icon);
        TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // The fetched icon is also written under .ff_cache in external storage, as 2.png.jpg for
        // this row.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".ff_cache/2.png.jpg").length() > 0);
    }

    @Test
    public void categoryRowsByTypeWithShadingAndImagePrefs() throws Exception {
        DiscussionForumManager forum = signedIn();
        MainFragment main = Robolectric.buildActivity(MainFragment.class).setup().get();
        ListView categories = rows(main, 6);
        // Row 0 is a row type without a counts view. Row 1 carries a name and topic and post
        // counts, and before re-initialising it has no background.
        assertNull(categories.getAdapter().getView(0, null, categories).findViewById(R.id.forum_counts));
        View freshwater = categories.getAdapter().getView(1, null, categories);
        assertEquals("Freshwater", ((TextView) freshwater.findViewById(R.id.forum_name)).getText().toString());
        assertEquals("12 topics, 87 posts", ((TextView) freshwater.findViewById(R.id.forum_counts)).getText().toString());
        assertNull(freshwater.getBackground());

        // Re-initialising the manager with these arguments changes how the next main screen draws
        // its rows.
        forum.initialize(main, app, forum.getMode(), forum.getSession().getServer(), true, 18, false, true);
        categories = rows(Robolectric.buildActivity(MainFragment.class).setup().get(), 6);
        View saltwater = categories.getAdapter().getView(2, null, categories);
        // Row 2 then gets a translucent solid background and its icon is hidden. The AND keeps the
        // RGB of #2F5FA8 and sets alpha to 0x33 (0xFF & 0x33).
        assertEquals(Color.parseColor("#2F5FA8") & 0x33FFFFFF, ((ColorDrawable) saltwater.getBackground()).getColor());
        assertEquals(View.GONE, saltwater.findViewById(R.id.forum_icon).getVisibility());
    }

    @Test
    public void participantAvatarAndStatusAndCacheNuker() throws Exception {
        DiscussionForumManager forum = signedIn();
        ConversationParticipant user = new ConversationParticipant(app, null);
        // setImage("") leaves the L0 resource as the drawable, and status "O" sets the image alpha
        // to 100.
        user.setImage("");
        assertEquals(R.drawable.L0, shadowOf(user.getDrawable()).getCreatedFromResId());
        user.setUserStatus("O");
        assertEquals(100, user.getImageAlpha());

        // initialize also stores use_shading as true in the "prefs" file, which
        // CacheNuker.clearPreferences then empties entirely.
        forum.initialize(Robolectric.buildActivity(MainFragment.class).setup().get(), app, forum.getMode(), forum.getSession().getServer(), true, 18, false, true);
        assertTrue(app.getSharedPreferences("prefs", 0).getBoolean("use_shading", false));
        CacheNuker.clearPreferences(app);
        assertTrue(app.getSharedPreferences("prefs", 0).getAll().isEmpty());
    }
}
