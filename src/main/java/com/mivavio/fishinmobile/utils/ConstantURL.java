/*
 * Holds the server endpoints and compile-time build switches. BASE is read once, when the class is
 * first used, and every URL after it is built from BASE by concatenation. Most endpoints end in
 * "?" or "=", so callers append parameters or an id directly.
 */
package com.mivavio.fishinmobile.utils;

/**
 * Server addresses and build switches. Every URL is built from one base, read from the system
 * property "fishinmobile.server" (default https://localhost:8443/). Callers append query
 * parameters (and "&device=...") directly, so each endpoint ends inside its query string.
 */
public class ConstantURL {

	/**
	 * These are final boolean constants, so the compiler copies their values into the code that
	 * reads them, and changing one needs that code rebuilt.
	 */
	public static final boolean DEBUG_MODE = false;
	public static final boolean WORK_OFFLINE = false;
	public static final boolean SUPER_FAST_INIT = false;
	public static final boolean USE_LIVE_DB = true;
	public static final boolean TEST_FULL_SYNC = false;
	public static final boolean TEST_BAD_CONNECTION = false;
	public static final boolean FAKE_MEDIA_FILES = false;
	public static final boolean DATABASE_RESET = false;
	public static final boolean LOCATION_RESET = false;
	public static final boolean ACTIVATE_ADMOB = true;
	public static final boolean ACTIVATE_AD_IMMEDIATE_SYNC = true;

	/** Base address, always ending with "/". */
	public static final String BASE = withSlash(System.getProperty("fishinmobile.server", "https://localhost:8443/"));

	/** The web site, without the trailing "/" (callers append "/forum/..."). */
	public static final String WEBSITE_URL = BASE.substring(0, BASE.length() - 1);
	public static final String API_URL = BASE + "api/";

	/**
	 * Endpoints ending in "?" take "name=value&..." pairs appended directly.
	 */
	public static final String LOGIN_URL = API_URL + "login?";
	public static final String REGISTER_URL = API_URL + "register?";
	public static final String SUGGEST_NICKNAME_URL = API_URL + "suggest_nickname?";
	public static final String FORGOT_PASSWORD_URL = API_URL + "forgot_password?";
	public static final String CHANGE_PASSWORD_URL = API_URL + "change_password?";
	public static final String SYNC_SETTINGS_URL = API_URL + "sync_settings?";
	public static final String INVITE_FRIEND_URL = API_URL + "invite_friend?";
	/**
	 * Ends with "user_id=", so the caller appends the id value first and then any further "&..."
	 * parameters.
	 */
	public static final String SERVER_LOG_COUNT_URL = API_URL + "log_count?user_id=";
	public static final String MULTIPLE_REQUESTS_URL = API_URL + "multiple?";
	public static final String BANNERS_URL = API_URL + "banners?";
	public static final String USAGE_PING_URL = API_URL + "usage_ping?";

	public static final String UPLOAD_LOG_URL = API_URL + "log/upload?";
	/**
	 * Ends with "IDFish=", so the log's id is appended first.
	 */
	public static final String UPDATE_LOG_URL = API_URL + "log/update?IDFish=";
	public static final String SERVER_FISHLOG_URL = API_URL + "log/page?user_id=";
	public static final String DELETE_FISH_LOG_URL = API_URL + "log/delete?";

	public static final String SPECIES_FAVOURITE_URL = API_URL + "favourite/species?";
	public static final String STANDARD_LURE_FAVOURITE_URL = API_URL + "favourite/lure?";
	public static final String CUSTOM_LURE_FAVOURITE_URL = API_URL + "favourite/custom_lure?";
	public static final String STANDARD_METHODS_FAVOURITE_URL = API_URL + "favourite/method?";
	public static final String STANDARD_STRUCTURES_FAVOURITE_URL = API_URL + "favourite/structure?";
	public static final String STANDARD_RIGGING_FAVOURITE_URL = API_URL + "favourite/rigging?";
	public static final String CUSTOM_RIGGING_FAVOURITE_URL = API_URL + "favourite/custom_rigging?";

	public static final String ADD_LURE_URL = API_URL + "lure/add?";
	public static final String UPDATE_LURE_URL = API_URL + "lure/update?";
	public static final String DELETE_CUSTOM_LURE_URL = API_URL + "lure/delete?";
	public static final String ADD_RIGGING_URL = API_URL + "rigging/save?";
	public static final String DELETE_CUSTOM_RIGGING_URL = API_URL + "rigging/delete?";

	public static final String UPLOAD_WAYPOINTS_AND_ROUTES_URL = API_URL + "waypoints/upload?";

	/**
	 * Ends with "id=", so callers append the video id; ARTICLE_URL below works the same way for
	 * articles.
	 */
	public static final String VIDEO_URL = API_URL + "videos?id=";
	public static final String ARTICLES_LIST_URL = API_URL + "articles?";
	public static final String ARTICLE_URL = API_URL + "article?id=";

	/** Served by the weather part of the server. */
	public static final String TIDES_URL = BASE + "tides/?p=";
	public static final String GET_SUNSET_SUNRISE_URL = BASE + "sun/?";

	/**
	 * Adds at most one slash and never removes one.
	 */
	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
