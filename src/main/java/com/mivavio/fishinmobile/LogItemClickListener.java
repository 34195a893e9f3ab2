/*
 * Reset handler for one row of the fish log list: for a row that already has a description, it
 * puts the row back to its default and empties the matching fields of the activity's `logData`.
 * The row's entry in the static `LogFishActivity.fishLogDescList` is replaced with a default (the
 * current time for the date row, the current location description for the location row, ""
 * otherwise). Its entry in `fishLogSaveList` becomes "", and the activity's `logAdapter` is
 * notified. When the `log_reset_warning_key` preference is true or unset, the reset waits for the
 * Yes button of a confirmation dialog; otherwise it runs at once.
 */
package com.mivavio.fishinmobile;

import android.view.View;

import com.mivavio.fishinmobile.dialogs.CustomAlertDialog;
import com.mivavio.fishinmobile.dialogs.DateTimeDialog;
import com.mivavio.fishinmobile.utils.CurrentLocation;

import java.util.Date;

// A listener event for handling a reset of log fish item
class LogItemClickListener implements View.OnClickListener {
	
	/**
	 * The adapter supplies both the owning activity and the row count used to place the
	 * end-anchored rows; position is fixed when the listener is created.
	 */
	final LogFishActivity.LogAdapter adapter;
	final int position;
	
	LogItemClickListener(LogFishActivity.LogAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		// Rows whose description is null or "" have nothing to reset, so a click on them does
		// nothing.
		if (LogFishActivity.fishLogDescList.get(position) != null && !LogFishActivity.fishLogDescList.get(position).equals("")) {
			// Defaults to true, so the confirmation is shown until the preference is explicitly
			// set to false.
			if (adapter.activity.prefs.getBoolean(adapter.activity.getString(R.string.log_reset_warning_key), true)) {
				final CustomAlertDialog dialog = new CustomAlertDialog(adapter.activity);
				dialog.setTitle(adapter.activity.getString(R.string.GLOBAL_RESET));
				dialog.setMessage(adapter.activity.getString(R.string.ALERT_RESET_LOGFISH_ITEM));
				dialog.show();
				
				// Only the Yes button is wired here; in this branch the reset runs solely from
				// this listener.
				dialog.btnYes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Remove previous item from list
						LogFishActivity.fishLogDescList.remove(position);
						// Removing and reinserting at the same index keeps both lists the same
						// length, so the index `position` still addresses the same row in each.
						LogFishActivity.fishLogSaveList.remove(position);
						LogFishActivity.fishLogSaveList.add(position, "");

						// Add default text depending on the text of which row was selected
						if (position == adapter.getCount() - 2) {
							// Row mapping: the last six rows are counted back from `getCount()`
							// (count-1 location, count-2 date and time, count-3 depth, count-4
							// water temperature, count-5 structure, count-6 scenario), and rows 0
							// to 5 are counted from the top. With a count of 12, each position
							// from 0 to 11 matches exactly one branch. With a count of 11,
							// position 5 equals count-6 and is reset as the scenario row, because
							// the end-anchored checks come first.
							LogFishActivity.fishLogDescList.add(position, DateTimeDialog.getLongStringFromDate(new Date()));
							// `logData` keeps the `getStringFromDate` form of the current time,
							// while the row shows the long form.
							adapter.activity.logData.setCaughtDateTime(DateTimeDialog.getStringFromDate(new Date()));
						}
						else if (position == adapter.getCount() - 1) {
							// WeatherTask runs asynchronously, so the description inserted next
							// is whatever getLocationDescription returns now, not the task's
							// result.
							adapter.activity.new WeatherTask().execute(String.valueOf(CurrentLocation.getCurrentLat()), String.valueOf(CurrentLocation.getCurrentLon()));
							LogFishActivity.fishLogDescList.add(position, adapter.activity.getLocationDescription());
							adapter.activity.logData.setCaughtGPSLat(String.valueOf(CurrentLocation.getCurrentLat()));
							adapter.activity.logData.setCaughtGPSLong(String.valueOf(CurrentLocation.getCurrentLon()));
							adapter.activity.logData.setCaughtLocDesc(adapter.activity.getLocationDescription());
							adapter.activity.locationDialog = null;
						}
						else if (position == adapter.getCount() - 3) {
							LogFishActivity.fishLogDescList.add(position, "");
							// Both depth fields are cleared together so neither keeps a stale
							// value.
							adapter.activity.logData.setdepth_Ft("");
							adapter.activity.logData.setdepth_Mt("");
						}
						else if (position == adapter.getCount() - 4) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setWaterTempC("");
							adapter.activity.logData.setWaterTempF("");
						}
						else if (position == adapter.getCount() - 5) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setIDFishStructureId("");
						}
						else if (position == adapter.getCount() - 6) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setIDFishScenarioId("");
							adapter.activity.logData.setIDFishScenarioTypeId("");
						}
						else if (position == 0) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setFishName("");
							adapter.activity.logData.setIDFishSpecies("");
							adapter.activity.logData.setIsFavorite("");
						}
						else if (position == 1) {
							LogFishActivity.fishLogDescList.add(position, "");
							// All four weight fields are emptied, whichever one held the entered
							// value.
							adapter.activity.logData.setWeight_G("");
							adapter.activity.logData.setWeight_K("");
							adapter.activity.logData.setWeight_O("");
							adapter.activity.logData.setWeight_P("");
						}
						else if (position == 2) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setLength_In("");
							adapter.activity.logData.setLength_Cm("");
						}
						else if (position == 3) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setGirth_Cm("");
							adapter.activity.logData.setGirth_In("");
						}
						else if (position == 4) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setIDFishLureID("");
							adapter.activity.logData.setLureIsCustom("");
						}
						else if (position == 5) {
							LogFishActivity.fishLogDescList.add(position, "");
							adapter.activity.logData.setIDFishMethodID("");
						}
						// Refreshes the list through the activity's `logAdapter` so the row shows
						// its new default.
						adapter.activity.logAdapter.notifyDataSetChanged();
					}
					
				});
			}
			else {
				// Remove previous item from list
				LogFishActivity.fishLogDescList.remove(position);
				// Same reset as the confirmation branch, run immediately; a change to the row
				// mapping or to the cleared fields has to be made in both branches to keep them in
				// step.
				LogFishActivity.fishLogSaveList.remove(position);
				LogFishActivity.fishLogSaveList.add(position, "");

				// Add default text depending on the text of which row was selected
				if (position == adapter.getCount() - 2) {
					LogFishActivity.fishLogDescList.add(position, DateTimeDialog.getLongStringFromDate(new Date()));
					adapter.activity.logData.setCaughtDateTime(DateTimeDialog.getStringFromDate(new Date()));
				}
				else if (position == adapter.getCount() - 1) {
					adapter.activity.new WeatherTask().execute(String.valueOf(CurrentLocation.getCurrentLat()), String.valueOf(CurrentLocation.getCurrentLon()));
					LogFishActivity.fishLogDescList.add(position, adapter.activity.getLocationDescription());
					adapter.activity.logData.setCaughtGPSLat(String.valueOf(CurrentLocation.getCurrentLat()));
					adapter.activity.logData.setCaughtGPSLong(String.valueOf(CurrentLocation.getCurrentLon()));
					adapter.activity.logData.setCaughtLocDesc(adapter.activity.getLocationDescription());
					adapter.activity.locationDialog = null;
				}
				else if (position == adapter.getCount() - 3) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setdepth_Ft("");
					adapter.activity.logData.setdepth_Mt("");
				}
				else if (position == adapter.getCount() - 4) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setWaterTempC("");
					adapter.activity.logData.setWaterTempF("");
				}
				else if (position == adapter.getCount() - 5) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setIDFishStructureId("");
				}
				else if (position == adapter.getCount() - 6) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setIDFishScenarioId("");
					adapter.activity.logData.setIDFishScenarioTypeId("");
				}
				else if (position == 0) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setFishName("");
					adapter.activity.logData.setIDFishSpecies("");
					adapter.activity.logData.setIsFavorite("");
				}
				else if (position == 1) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setWeight_G("");
					adapter.activity.logData.setWeight_K("");
					adapter.activity.logData.setWeight_O("");
					adapter.activity.logData.setWeight_P("");
				}
				else if (position == 2) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setLength_In("");
					adapter.activity.logData.setLength_Cm("");
				}
				else if (position == 3) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setGirth_Cm("");
					adapter.activity.logData.setGirth_In("");
				}
				else if (position == 4) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setIDFishLureID("");
					adapter.activity.logData.setLureIsCustom("");
				}
				else if (position == 5) {
					LogFishActivity.fishLogDescList.add(position, "");
					adapter.activity.logData.setIDFishMethodID("");
				}
				adapter.activity.logAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
