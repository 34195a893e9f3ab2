/*
 * Serializable carrier that groups one FishLogData with a rigging count, five string lists, an
 * integer list, three unit strings, a list of flags and a text color, so they can be passed or
 * saved as one object. Each member is a plain getter and setter pair with no checks, and the
 * getters return the field's own list, so edits a caller makes through them change this object
 * directly.
 */
package com.mivavio.fishinmobile.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FishLogRetentiveData implements Serializable {

	/**
	 * Changing this number makes previously serialized instances fail to deserialize with an
	 * InvalidClassException, so change it only when the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 3L;
	private FishLogData fishLogData;
	private int riggingsCount=0;
	/**
	 * The lists start empty rather than null, so readers can iterate them before any setter runs;
	 * a setter swaps in the caller's own list object, and passing null leaves the field null.
	 */
	private ArrayList<String> lstFishLogTitle = new ArrayList<String>();
	private ArrayList<String> fishLogDescList = new ArrayList<String>();
	private ArrayList<String> fishLogSaveList = new ArrayList<String>();
	private ArrayList<String> fishLogRiggingList = new ArrayList<String>();
	private ArrayList<String> fishLogDefaultList = new ArrayList<String>();
	private List<Integer> fishLogIconList = new ArrayList<Integer>();
	private String speedUnit,measurementUnit,temperatureUnit;
	/**
	 * Unlike the lists above, this starts null and stays null until setLogsMand is called, so
	 * readers must check it before indexing.
	 */
	private ArrayList<Boolean> logsMand = null;
	private  int textColor;
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public ArrayList<Boolean> getLogsMand() {
		return logsMand;
	}
	public void setLogsMand(ArrayList<Boolean> logsMand) {
		this.logsMand = logsMand;
	}
public String getSpeedUnit() {
		return speedUnit;
	}
	public void setSpeedUnit(String speedUnit) {
		this.speedUnit = speedUnit;
	}
	public String getMeasurementUnit() {
		return measurementUnit;
	}
	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}
	public String getTemperatureUnit() {
		return temperatureUnit;
	}
	public void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}
public ArrayList<String> getLstFishLogTitle() {
		return lstFishLogTitle;
	}
	public void setLstFishLogTitle(ArrayList<String> lstFishLogTitle) {
		this.lstFishLogTitle = lstFishLogTitle;
	}
	public ArrayList<String> getFishLogDescList() {
		return fishLogDescList;
	}
	public void setFishLogDescList(ArrayList<String> fishLogDescList) {
		this.fishLogDescList = fishLogDescList;
	}
	public ArrayList<String> getFishLogSaveList() {
		return fishLogSaveList;
	}
	public void setFishLogSaveList(ArrayList<String> fishLogSaveList) {
		this.fishLogSaveList = fishLogSaveList;
	}
	public ArrayList<String> getFishLogRiggingList() {
		return fishLogRiggingList;
	}
	public void setFishLogRiggingList(ArrayList<String> fishLogRiggingList) {
		this.fishLogRiggingList = fishLogRiggingList;
	}
	public ArrayList<String> getFishLogDefaultList() {
		return fishLogDefaultList;
	}
	public void setFishLogDefaultList(ArrayList<String> fishLogDefaultList) {
		this.fishLogDefaultList = fishLogDefaultList;
	}
	public List<Integer> getFishLogIconList() {
		return fishLogIconList;
	}
	public void setFishLogIconList(List<Integer> fishLogIconList) {
		this.fishLogIconList = fishLogIconList;
	}
	public int getRiggingsCount() {
		return riggingsCount;
	}
	public void setRiggingsCount(int riggingsCount) {
		this.riggingsCount = riggingsCount;
	}
	public FishLogData getFishLogData() {
		return fishLogData;
	}
	public void setFishLogData(FishLogData fishLogData) {
		this.fishLogData = fishLogData;
	}
}
