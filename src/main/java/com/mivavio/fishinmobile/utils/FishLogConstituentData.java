package com.mivavio.fishinmobile.utils;

import java.io.Serializable;

/**
 * One rigging item shown under a catch log: an icon, a title such as "Rig Item Line:" and the
 * item text. Serializable because FishLogData holds a list of these and travels in intent extras.
 */
public class FishLogConstituentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int imageId;
	private String title;
	private String description;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
