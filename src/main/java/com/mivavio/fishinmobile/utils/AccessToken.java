package com.mivavio.fishinmobile.utils;

import android.content.Context;

/**
 * The session token of the signed-in user ("" in guest mode). It starts from the token kept in
 * "login_prefs", so a screen reopened after the process restarts still has it.
 */
public class AccessToken {
	private static AccessToken instance;
	private String accessToken;

	private AccessToken(Context context) {
		accessToken = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
				.getString("access_token_key", "");
	}

	public static synchronized AccessToken getInstance(Context context) {
		if (instance == null)
			instance = new AccessToken(context.getApplicationContext());
		return instance;
	}

	/** Never null: "" means nobody is signed in. */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken == null ? "" : accessToken;
	}
}
