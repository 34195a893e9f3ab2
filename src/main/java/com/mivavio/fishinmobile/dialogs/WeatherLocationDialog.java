/*
 * Shows a dialog listing a current-location row, every place saved in the tbl_location table and a
 * final add-new row, and reports the chosen place to an OnWeatherSaveLocationListener as a
 * WeatherLocationData. reloadLocations rebuilds two parallel lists. locationLabels holds the
 * header label, the saved addresses and the add-new label, while searchResults holds only the
 * saved rows, so a saved row at label index i is searchResults[i - 1]. When GPS is off or the
 * cached coordinates are both 0, the adapter and click handler shift indices by one to hide the
 * first row. The add-new row opens WeatherNewLocationDialog, whose save callback reloads the list.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.OnWeatherSaveLocationListener;
import com.mivavio.fishinmobile.utils.SearchLocationData;
import com.mivavio.fishinmobile.utils.WeatherLocationData;

import java.util.ArrayList;

public class WeatherLocationDialog extends Dialog implements LocationListener {

	private OnWeatherSaveLocationListener saveListener;
	private Cursor cursor;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private String currentLat, currentLon, currentLocationName;
	private Activity activity;
	private SharedPreferences prefs;
	private ListView listView;
	private LocationManager locationManager;
	private LocationAdapter adapter;
	/**
	 * Coordinates passed to the constructor; only the cancel button reads them, to test whether
	 * they match a saved row.
	 */
	private Double selectedLatObj, selectedLonObj;
	private double selectedLat, selectedLon;
	/**
	 * Labels in list order: the current-location label at 0, one address per saved row, then the
	 * add-new label, so this list is always two longer than searchResults.
	 */
	private ArrayList<String> locationLabels = new ArrayList<String>();
	private ArrayList<SearchLocationData> searchResults = new ArrayList<SearchLocationData>();
	/**
	 * Cleared in the constructor when GPS is disabled, when the provider check throws, or when the
	 * cached location is exactly (0, 0); while false the first label is never shown.
	 */
	boolean hasCurrentLocation = true;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Maps the clicked row back to a locationLabels index and handles it in one of three ways.
		// For example, with no current location and two saved rows, labels has 4 entries and the
		// list shows 3, so tapping row 2 becomes index 3, the add-new row.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Without the current location row, list positions are shifted by one
			if (!hasCurrentLocation) {
				position++;
			}

			// Index 0 reports the cached current coordinates, with selected position 0, the number
			// the adapter compares against the stored selection.
			if (position == 0) {
				if (saveListener != null) {
					WeatherLocationData weatherLocationData = new WeatherLocationData();
					weatherLocationData.setLatitude(Double.parseDouble(currentLat));
					weatherLocationData.setLongitude(Double.parseDouble(currentLon));
					weatherLocationData.setLocationName(currentLocationName);
					weatherLocationData.setSelectedPosition(position);
					saveListener.onWeatherLocationSave(weatherLocationData);
				}
			} else if (position == (locationLabels.size() - 1)) {
				WeatherNewLocationDialog newLocationDialog = new WeatherNewLocationDialog(activity);
				newLocationDialog.setOnSaveListener(new OnSaveListener() {

					public void onValueSave(String... th) {
						reloadLocations();
						adapter.notifyDataSetChanged();
					}
				});
				newLocationDialog.show();
				return;
			} else {
				// The stored coordinate strings are parsed here, so a row whose text is not a
				// number would throw at this point.
				selectedLat = Double.parseDouble(searchResults.get(position - 1).getSearchLat());
				selectedLon = Double.parseDouble(searchResults.get(position - 1).getSearchLon());
				String weatherSelectedLocationName = searchResults.get(position - 1).getAddress();

				if (saveListener != null) {
					WeatherLocationData weatherLocationData = new WeatherLocationData();
					weatherLocationData.setLatitude(selectedLat);
					weatherLocationData.setLongitude(selectedLon);
					weatherLocationData.setLocationName(weatherSelectedLocationName);
					// The position passed on uses the same label-index numbering that the adapter
					// compares with the "tidal_selectedPosition" preference.
					weatherLocationData.setSelectedPosition(position);

					saveListener.onWeatherLocationSave(weatherLocationData);
				}
			}
			dismiss();
		}
	};

	/**
	 * lat and lon are kept only for the cancel check. hasCurrentLocation must be settled before
	 * the adapter is built and filled, because getCount and getView read it on every layout.
	 */
	public WeatherLocationDialog(Activity activity, Double lat, Double lon) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;

		prefs = activity.getSharedPreferences("tidal_prefs", 0);
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		try {
			hasCurrentLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			hasCurrentLocation = false;
		}

		// A cached location of exactly (0, 0) counts as no location, even when GPS is enabled.
		if ((CurrentLocation.getCurrentLat() == 0) && CurrentLocation.getCurrentLon() == 0) {
			hasCurrentLocation = false;
		}

		selectedLatObj = lat;
		selectedLonObj = lon;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locations);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		currentLat = String.valueOf(CurrentLocation.getCurrentLat());
		currentLon = String.valueOf(CurrentLocation.getCurrentLon());
		currentLocationName = CurrentLocation.getCurrentLocationName();

		databaseHelper = new DatabaseHelper(this.activity);
		listView = (ListView) this.findViewById(R.id.LSV_LOCATIONS);

		listView.setOnItemClickListener(itemClickListener);

		Button cancelDialog = (Button) this.findViewById(R.id.BTN_CANCEL_DIALOG);
		cancelDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// If the constructor's coordinates match no saved row, the listener receives the
				// current location with no selected position set; otherwise cancel reports
				// nothing. The match compares String.valueOf of each Double with the stored text,
				// so 12.5 matches only a row stored as "12.5".
				boolean isExist = false;
				for (int i = 0; i < searchResults.size(); i++) {
					if (searchResults.get(i).getSearchLat().equals(String.valueOf(selectedLatObj)) && searchResults.get(i).getSearchLon().equals(String.valueOf(selectedLonObj))) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					if (saveListener != null) {
						WeatherLocationData weatherLocationData = new WeatherLocationData();
						weatherLocationData.setLatitude(Double.parseDouble(currentLat));
						weatherLocationData.setLongitude(Double.parseDouble(currentLon));
						weatherLocationData.setLocationName(currentLocationName);
						saveListener.onWeatherLocationSave(weatherLocationData);
					}
				}
				dismiss();
			}
		});

		// The adapter must exist before reloadLocations runs, because that method attaches it to
		// the list.
		adapter = new LocationAdapter();
		reloadLocations();
	}

	/**
	 * Rebuilds both lists from the database and reattaches the adapter, which reads them directly;
	 * this runs at construction, after a new location is saved and after a delete.
	 */
	private void reloadLocations() {
		locationLabels.clear();
		searchResults.clear();

		locationLabels.add(getContext().getString(R.string.GLOBAL_LOCATION));
		database = databaseHelper.getReadableDatabase();
		cursor = database.rawQuery("SELECT * FROM tbl_location;", null);
		while (cursor.moveToNext()) {
			// Columns are read by position, all as strings: 0 is the row id, 1 the address, 2 the
			// latitude and 3 the longitude.
			String rowId = cursor.getString(0);
			String address = cursor.getString(1);
			String latitude = cursor.getString(2);
			String longitude = cursor.getString(3);

			SearchLocationData locationData;
			locationData = new SearchLocationData();
			locationData.setRowId(rowId);
			locationData.setAddress(address);
			locationData.setSearchLat(latitude);
			locationData.setSearchLon(longitude);
			searchResults.add(locationData);
		}

		// The helper is closed after each read; later reads and writes reopen it through
		// getReadableDatabase or getWritableDatabase.
		cursor.close();
		database.close();
		databaseHelper.close();

		for (int i = 0; i < searchResults.size(); i++) {
			locationLabels.add(searchResults.get(i).getAddress());
		}

		// The add-new label ends the list, so the click handler finds it at locationLabels.size()
		// - 1.
		locationLabels.add(getContext().getString(R.string.LOCATION_BUTTON_ADDNEW));

		listView.setAdapter(adapter);
	}

	/**
	 * Renders locationLabels. It hides index 0 when there is no current location by reporting one
	 * row fewer and reading each label one index further on.
	 */
	private class LocationAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(getContext());
		SharedPreferences prefs = activity.getSharedPreferences("tidal_prefs", 0);

		public String getItem(int position) {
			return locationLabels.get(position);
		}

		/**
		 * The row dropped here is the first label, not the last, because getView adds one to every
		 * index when hasCurrentLocation is false.
		 */
		public int getCount() {
			if (hasCurrentLocation) {
				return locationLabels.size();
			} else {
				return locationLabels.size() - 1;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * With a current location, row 0 gets the location icon and the cached place name, and the
		 * last shown row is the add-new entry with a search hint. Every other row gets a delete
		 * button and a radio button, which is checked when its label index equals the stored
		 * selected position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			int selectedLocation = prefs.getInt("tidal_selectedPosition", 0);

			LocationViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.location_list_item, null);
				holder = new LocationViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TXV_TEXT);
				holder.info = (TextView) convertView.findViewById(R.id.TXV_INFO);
				holder.first = (ImageView) convertView.findViewById(R.id.IMB_FIRST);
				holder.last = (ImageView) convertView.findViewById(R.id.IMB_LAST);
				convertView.setTag(holder);
			} else {
				holder = (LocationViewHolder) convertView.getTag();
			}

			// positionIndex is this row's locationLabels index: the shown position plus one while
			// the current-location row is hidden, and the same position otherwise.
			int positionIndex = position + 1;

			if (hasCurrentLocation) {
				positionIndex = position;

				if (position == 0) {

					holder.first.setImageResource(R.drawable.weather_mylocation);
					holder.first.setEnabled(false);

					holder.text.setText(getItem(position));

					holder.last.setImageResource(R.drawable.radiobtn_bg);
					holder.last.setEnabled(true);

					holder.info.setText(currentLocationName);
					if ((currentLocationName == null) || (currentLocationName.equals(""))) {
						holder.info.setVisibility(View.GONE);
					} else {
						holder.info.setVisibility(View.VISIBLE);
					}

					if (position == selectedLocation) {
						holder.last.setSelected(true);
					} else {
						holder.last.setSelected(false);
					}

					return convertView;
				}
			}

			holder.text.setText(getItem(positionIndex));

			if (position == (getCount() - 1)) {
				holder.first.setImageResource(R.drawable.weather_add);
				holder.first.setEnabled(false);

				holder.last.setImageResource(R.drawable.arrow);
				holder.last.setEnabled(false);

				holder.info.setText(getContext().getString(R.string.LOCATION_HINT_SEARCH));
				holder.info.setVisibility(View.VISIBLE);
			} else {
				holder.info.setVisibility(View.GONE);

				holder.first.setImageResource(R.drawable.delete_bg);
				holder.first.setEnabled(true);

				holder.last.setImageResource(R.drawable.radiobtn_bg);
				holder.last.setEnabled(true);

				holder.first.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Converts the shown row to a searchResults index: shown row 1 maps to
						// searchResults[0] with a current location, and shown row 0 does without
						// one.
						int deletePosition = position;
						if (hasCurrentLocation) {
							deletePosition = position - 1;
						}
						deleteLocation(deletePosition);
					}
				});
			}

			if (positionIndex == selectedLocation) {
				holder.last.setSelected(true);
			} else {
				holder.last.setSelected(false);
			}

			return convertView;
		}

		private class LocationViewHolder {
			TextView text;
			TextView info;
			ImageView first;
			ImageView last;
		}
	}

	/**
	 * position is a searchResults index; its label index, position + 1, is the numbering
	 * "tidal_selectedPosition" uses. If the deleted row is the selection while "is_tidal_key" is
	 * set, the selection resets to 0 and the flag is cleared, and any later selection moves down
	 * one. Example: deleting searchResults[1] (label 2) with selection 4 stores 3.
	 */
	private void deleteLocation(int position) {
		if (prefs.getBoolean("is_tidal_key", false)) {
			if (prefs.getInt("tidal_selectedPosition", 0) == (position + 1)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("is_tidal_key", false);
				editor.putInt("tidal_selectedPosition", 0);
				editor.commit();

			}
		}

		int selectedPosition = prefs.getInt("tidal_selectedPosition", 0);
		if (selectedPosition > (position + 1)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tidal_selectedPosition", selectedPosition - 1);
			editor.commit();
		}

		database = databaseHelper.getWritableDatabase();

		// Rows are matched by the id read in the last reload, so searchResults must still be the
		// list that built the rows on screen.
		database.delete("tbl_location", "rowId=" + searchResults.get(position).getRowId(), null);
		database.close();
		databaseHelper.close();
		reloadLocations();
		adapter.notifyDataSetChanged();
	}

	public void onLocationChanged(Location location) {
	}

	/**
	 * Provider-disabled is the only event handled; it unregisters this dialog from the location
	 * manager.
	 */
	public void onProviderDisabled(String provider) {
		locationManager.removeUpdates(this);
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * The listener is read only when a row or the cancel button is used, so it may be set any time
	 * before the user acts.
	 */
	public void setOnSaveListener(OnWeatherSaveLocationListener saveListener) {
		this.saveListener = saveListener;
	}

}
