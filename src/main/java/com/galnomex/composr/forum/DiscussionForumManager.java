/*
 * Keeps one process-wide forum context: the hosting activity, the application, a mode, the target
 * server and a lazily created session. initialize stores these, creates the back stack, configures
 * the global image loader, writes any supplied display preferences and then opens a session. After
 * that, getSession returns the same session, building one only if none exists yet. Both session
 * paths read the stored server and activity, so initialize or init must run first.
 */
package com.galnomex.composr.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DiscussionForumManager {
    static DiscussionForumManager instance;
    private Activity activity;
    public BackStackManager backStackManager;
    private Application application;
    private int backStackSize;
    private int mode;
    private Server server;
    private Session session = null;
    public boolean ready = false;

    /**
     * Lazily creates the single shared manager on first call; the check has no synchronisation.
     */
    public static DiscussionForumManager getInstance() {
        if (instance == null) {
            instance = new DiscussionForumManager();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public int getBackStackSize() {
        return backStackSize;
    }

    public int getMode() {
        return mode;
    }

    public Session getSession() {
        if (session == null) {
            createSession();
        }
        return session;
    }

    /**
     * Replaces any existing session. A username of exactly "0" skips login and starts MainFragment
     * instead. A server with a null username throws NullPointerException here.
     */
    public void createSession() {
        session = new Session(activity);
        session.setServer(server);
        if (!server.username.equals("0")) {
            session.login(server.username, server.password);
        } else {
            // Jumps to the MainFragment page of the app.
            Intent intent = new Intent(getApplication(), MainFragment.class);
            activity.startActivity(intent);
        }

    }

    /**
     * Passes null for every display option, so no preference is written and earlier stored values
     * stay as they are.
     */
    public void init(Activity activity, Application application, int mode, Server server) {
        initialize(activity, application, mode, server, null, null, null, null);
    }

    public void initialize(Activity activity, Application application, int mode, Server server, Boolean useShading, Integer fontSize, Boolean showImages, Boolean showQuickReply) {
        this.activity = activity;
        this.application = application;
        this.mode = mode;
        this.server = server;

        backStackManager = new BackStackManager();
        // Keeps the value returned by addStack for getBackStackSize.
        backStackSize = backStackManager.addStack();

        SharedPreferences sharedPreferences = application.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        DisplayImageOptions.Builder configBuilder = new DisplayImageOptions.Builder();
        configBuilder.cacheInMemory(true);
        configBuilder.cacheOnDisk(true);
        // RGB_565 uses 2 bytes per pixel: a 200×200 avatar takes 80,000 bytes instead of 160,000
        // with ARGB_8888.
        configBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        configBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions config = configBuilder.build();

        ImageLoaderConfiguration.Builder loaderBuilder = new ImageLoaderConfiguration.Builder(application.getApplicationContext());
        loaderBuilder.defaultDisplayImageOptions(config);
        ImageLoaderConfiguration loaderConfig = loaderBuilder.build();
        // Must happen before any ConversationParticipant.setImage call, because that view uses
        // this same loader singleton.
        ImageLoader.getInstance().init(loaderConfig);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each option is written only when non-null. For example, fontSize 14 with the rest null
        // updates font_size alone.
        if (useShading != null) {
            editor.putBoolean("use_shading", useShading);
        }
        if (fontSize != null) {
            editor.putInt("font_size", fontSize);
        }
        if (showImages != null) {
            editor.putBoolean("show_images", showImages);
        }
        if (showQuickReply != null) {
            editor.putBoolean("show_quick_reply", showQuickReply);
        }
        // commit writes synchronously, so the values are stored before the session is created.
        editor.commit();

        // Runs last, after the loader and preferences are set up, so the session starts with them
        // in place.
        createSession();
    }
}
