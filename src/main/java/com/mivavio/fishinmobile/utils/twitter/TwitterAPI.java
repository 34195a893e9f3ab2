package com.mivavio.fishinmobile.utils.twitter;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivavio.fishinmobile.utils.ConstantURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses application-only auth: it trades the key pair for a bearer token, then fetches a user's
 * timeline.
 */
public class TwitterAPI {
	
	/**
	 * Twitter auth token class structure
	 */
	public class TwitterAuthToken {
		public String token_type;
		public String access_token;
	}
	
	// Declare attributes
	private String consumerKey;
	private String consumerSecret;
	
	/**
	 * Twitter API requests class constructor
	 * @param consumerKey
	 * @param consumerSecret
	 */
	public TwitterAPI(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
	
	/**
	 * Get the twitter auth token in Twitter auth token model instance
	 * @param jsonAuthToken
	 * @return
	 */
	private TwitterAuthToken parseAuthToken(String jsonAuthToken) {
		// Null for null or empty input, or when parsing throws IllegalStateException or JsonSyntaxException.
		TwitterAuthToken twitterAuthToken = null;
		
		if(jsonAuthToken != null && jsonAuthToken.length() > 0) {
			try {
				twitterAuthToken = new Gson().fromJson(jsonAuthToken, TwitterAuthToken.class);
			} catch (IllegalStateException ex) {
			} catch (JsonSyntaxException ex) { }
		}
		return twitterAuthToken;
	}
	
	/**
	 * Convert twitter tweet objects list to String
	 * Append the tweetId of each object to a single single with the ',' character as delimiter
	 * @param twitterTweetList
	 * @return
	 */
	public static String convertToVisitedTweetIDsString(List<TwitterTweet> twitterTweetList) {
		
		// Each tweet adds its toString(), which is its id. For example ids 11 and 12 give "11,12,"
		// with a trailing comma, and a null list gives "".
		String result = "";
		
		if(twitterTweetList != null) {
			for(TwitterTweet t : twitterTweetList) {
				result += t + ",";
			}
		}
		
		return result;
	}
	
	/**
	 * Compare new twitter tweets list with a tweetIds String
	 * Return a boolean value as a result of compare
	 * @param newTMTwitterTweetList
	 * @param tweetIdsStr
	 * @return
	 */
	public static boolean isNewTweetsAvailable(List<TwitterTweet> newTMTwitterTweetList, String tweetIdsStr) {
		
		// This is a plain string compare, so the same ids in a different order count as new. A
		// null or empty list matches only "".
		boolean result = (!convertToVisitedTweetIDsString(newTMTwitterTweetList).equals(tweetIdsStr));
		
		return result;
	}
	
	/**
	 * Convert a json string to a twitter tweet model objects list
	 * @param jsonTwitterTweet
	 * @return
	 */
	public ArrayList<TwitterTweet> convertJsonToTwitterTweet(String jsonTwitterTweet) {
		// Stays an empty list for null or empty input; otherwise Gson's result replaces it.
		ArrayList<TwitterTweet> als = new ArrayList<TwitterTweet>();
		
		if(jsonTwitterTweet != null && jsonTwitterTweet.length() > 0) {
			try {
				als = new Gson().fromJson(jsonTwitterTweet, new TypeToken<ArrayList<TwitterTweet>>() {}.getType());
			} catch (IllegalStateException ex) {
			} catch (JsonSyntaxException ex) { }
		}
		
		return als;
	}
	
	/**
	 * Convert a twitter tweet objects list to a json string
	 * @param twitterTweets
	 * @return
	 */
	public String convertTwitterTweetToJson(List<TwitterTweet> twitterTweets) {
		
		return new Gson().toJson(twitterTweets);
	}
	
	/**
	 * Connect to Twitter auth token
	 * @return authToken
	 */
	public TwitterAuthToken getTwitterAuthToken(String consumerKeyAndSecretBase64) {
		
		// Create headers map (literally) and add authorization and content type header instances in it
		Map<String,String> headers = new HashMap<String, String>();
		// The value is the Base64 of "key:secret" built by the caller.
		headers.put("Authorization", "Basic " + consumerKeyAndSecretBase64);
		headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		
		// Create request params
		Map<String,String> requestParams = new HashMap<String, String>();
		// The client_credentials grant is sent form-encoded, matching the Content-Type above.
		requestParams.put("grant_type", "client_credentials");
		
		HttpUtil httpUtil = new HttpUtil();
		
		return parseAuthToken(httpUtil.getHttpResponse(headers, requestParams, ConstantURL.BASE + "oauth2/token", "POST"));
	}
	
	/**
	 * Connect to the Twitter API to get some tweets
	 * @return
	 */
	@SuppressLint("NewApi")
	public ArrayList<TwitterTweet> getTwitterTweets(String screenName) {
		
		// Null when encoding fails or no bearer token is obtained. A failed timeline read instead
		// gives an empty list.
		ArrayList<TwitterTweet> twitterTweets = null;
		
		try {
			// Encode consumer key and secret
			String encodedConsumerKey = URLEncoder.encode(this.consumerKey, "UTF-8");
			// Both parts are URL-encoded before joining, so a ':' inside either becomes %3A and
			// cannot be mistaken for the separator. NO_WRAP below keeps the header on one line.
			String encodedConsumerSecret = URLEncoder.encode(this.consumerSecret, "UTF-8");
		
			// Concatenated encode consumer key, colon, and encoded consumer secret
			String consumerKeyAndSecret = encodedConsumerKey + ":" + encodedConsumerSecret;
			// Base64 encode the string
			String consumerKeyAndSecretBase64 = Base64.encodeToString(consumerKeyAndSecret.getBytes(), Base64.NO_WRAP);
			TwitterAuthToken token = getTwitterAuthToken(consumerKeyAndSecretBase64);
			twitterTweets = getTwitterTweets(screenName, token);
		} catch (UnsupportedEncodingException ex1) { } catch (IllegalStateException ex2) { }
		
		
		return twitterTweets;
		
	}
	
	/**
	 * Prepare individual headers for the twitter api user timeline get request
	 * @return
	 */
	public ArrayList<TwitterTweet> getTwitterTweets(String screenName, TwitterAuthToken token) {

		ArrayList<TwitterTweet> twitterTweets = null;

		// Checking twitter auth token
		if(token != null && token.token_type.equals("bearer")) {

			// Create headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + token.access_token);
			headers.put("Content-Type", "application/json");

			HttpUtil httpUtil = new HttpUtil();
			
			// screenName goes into the query unencoded, so it must already be URL-safe.
			twitterTweets = convertJsonToTwitterTweet(httpUtil.getHttpResponse(headers, null, ConstantURL.BASE + "1.1/statuses/user_timeline.json?screen_name=" + screenName, "GET"));
		}
		return twitterTweets;
		
	}
}
