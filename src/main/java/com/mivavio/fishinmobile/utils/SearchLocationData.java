package com.mivavio.fishinmobile.utils;

/**
 * Holder for a search location. Coordinates are kept as strings exactly as set; nothing is parsed
 * or checked. All fields start null.
 */
public class SearchLocationData {
 
	private String address,searchLat,searchLon,rowId;
	
	
	public String getAddress() {
		return address;
	}
	public String getRowId() {
		return rowId;
	}
	public String getSearchLat() {
		return searchLat;
	}
	public String getSearchLon() {
		return searchLon;
	}
	/**
	 * This method allow us to set address.
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * This method allow us to set rowId.
	 * @param rowId
	 */
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	/**
	 * This method allow us to set searchLat.
	 * @param searchLat
	 */
	public void setSearchLat(String searchLat) {
		this.searchLat = searchLat;
	}
	/**
	 * This method allow us to set searchLon.
	 * @param searchLon
	 */
	public void setSearchLon(String searchLon) {
		this.searchLon = searchLon;
	}
		
	
}
