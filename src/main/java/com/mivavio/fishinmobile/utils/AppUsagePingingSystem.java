package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * App statistic recording: each screen sends a usage ping to the server when it opens (the
 * screen's class name and the user id; NetworkConnection adds the token and the app version) and
 * logs the same screen as an analytics event. Nothing is shown; offline the ping is dropped.
 */
public class AppUsagePingingSystem extends AsyncTask<String, Void, String> {
	private final Activity activity;
	private final String screen;

	public AppUsagePingingSystem(Activity activity) {
		this.activity = activity;
		this.screen = activity.getClass().getSimpleName();
	}

	@Override
	protected void onPreExecute() {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, screen);
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "android");
		FirebaseAnalytics.getInstance(activity).logEvent("app_usage", params);
	}

	@Override
	protected String doInBackground(String... args) {
		String userId = activity.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("userId_key", "");
		String[] params = {"screen", "user_id"};
		String[] values = {screen, userId};
		return new NetworkConnection(activity).webServiceCallURL(ConstantURL.USAGE_PING_URL, params, values, false);
	}
}
