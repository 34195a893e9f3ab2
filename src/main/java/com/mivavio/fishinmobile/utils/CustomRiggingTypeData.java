package com.mivavio.fishinmobile.utils;

/**
 * One row of a rigging picker (rigging type, line type or line colour): the table id and the name
 * shown. Id 0 marks the picker's custom entry.
 */
public class CustomRiggingTypeData {

	private int riggingTypeId;
	private String riggingTypeName;

	public CustomRiggingTypeData() {
	}

	public CustomRiggingTypeData(int riggingTypeId, String riggingTypeName) {
		this.riggingTypeId = riggingTypeId;
		this.riggingTypeName = riggingTypeName;
	}

	public int getRiggingTypeId() {
		return riggingTypeId;
	}

	public void setRiggingTypeId(int riggingTypeId) {
		this.riggingTypeId = riggingTypeId;
	}

	public String getRiggingTypeName() {
		return riggingTypeName;
	}

	public void setRiggingTypeName(String riggingTypeName) {
		this.riggingTypeName = riggingTypeName;
	}
}
