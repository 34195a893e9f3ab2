/*
 * Gson model for the user object nested in a tweet. @SerializedName maps name, profile_image_url
 * and screen_name onto the private fields, which are reached through plain getters and setters.
 */
package com.mivavio.fishinmobile.utils.twitter;

import com.google.gson.annotations.SerializedName;

public class TwitterUser {

	@SerializedName("name")
	private String name;
	
	@SerializedName("profile_image_url")
	private String profileImageUrl;
	
	@SerializedName("screen_name")
	private String screenName;
	
	public TwitterUser() {}
	
	public String getName() {
		return name;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public String getScreenName() {
		return this.screenName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
