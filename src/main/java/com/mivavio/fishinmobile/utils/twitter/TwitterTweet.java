/*
 * Gson model for one tweet, read and written by TwitterAPI. @SerializedName binds each private
 * field to its JSON key, including the nested user object.
 */
package com.mivavio.fishinmobile.utils.twitter;

import com.google.gson.annotations.SerializedName;

public class TwitterTweet {

	@SerializedName("id")
	private String id;
	
	@SerializedName("text")
	private String text;
	
	@SerializedName("created_at")
	private String createdAt;
	
	@SerializedName("user")
	private TwitterUser twitterUser;
	
	public TwitterTweet() {}
	
	public String getCreatedAt() {
		return createdAt;
	}
	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public TwitterUser getTwitterUser() {
		return twitterUser;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTwitterUser(TwitterUser twitterUser) {
		this.twitterUser = twitterUser;
	}
	
	@Override
	public String toString() {
		// Returning the id lets TwitterAPI.convertToVisitedTweetIDsString build "id1,id2," by
		// string concatenation.
		return this.getId();
	}
}
