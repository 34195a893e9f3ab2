/*
 * Lets the user look up a place by name with the platform Geocoder and store the match as a new
 * row in tbl_location. The search button starts a SearchTask. It geocodes on a background thread
 * and appends at most one match to searchResults, then on the UI thread swaps the search form for
 * a result list. Tapping a result inserts it, passes its latitude, longitude and address to the
 * OnSaveListener in that order, and closes the dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SearchLocationData;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WeatherNewLocationDialog extends Dialog {

	public static boolean check = false;
	private SQLiteDatabase database;
	private LinearLayout descLayout;
	private Activity activity;
	private DatabaseHelper databaseHelper;
	private EditText searchInput;
	private OnSaveListener saveListener;
	private ProgressDialog progressDialog;
	private ListView listView;
	private LinearLayout searchLayout;
	private LinearLayout cancelLayout;
	/**
	 * Geocoded matches shown in the result list. Each search appends to it and only the
	 * constructor clears it, so list positions index it directly.
	 */
	private ArrayList<SearchLocationData> searchResults = new ArrayList<SearchLocationData>();

	/**
	 * The dialog starts in search mode: the description is shown and the result list stays hidden
	 * until a search returns a match.
	 */
	public WeatherNewLocationDialog(Activity activity) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;

		setContentView(R.layout.location_new);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		searchResults.clear();
		databaseHelper = new DatabaseHelper(this.activity);
		listView = (ListView) this.findViewById(R.id.LSV_LOCATIONS);
		descLayout = (LinearLayout) this.findViewById(R.id.LNL_LOC_DESC);
		searchLayout = (LinearLayout) this.findViewById(R.id.searchLayout);
		cancelLayout = (LinearLayout) this.findViewById(R.id.CancelLayout);

		// Taps on the outer layout go to SoftKeyBoardHideUtility as its click listener.
		SoftKeyBoardHideUtility softKeyBoardHideUtility = new SoftKeyBoardHideUtility(activity);
		LinearLayout hideKeyboardView = (LinearLayout) findViewById(R.id.newLocationLayout);
		hideKeyboardView.setOnClickListener(softKeyBoardHideUtility);

		searchInput = (EditText) this.findViewById(R.id.EDT_SEARCH_KEYWORD);
		Button searchDialog = (Button) this.findViewById(R.id.BTN_SEARCH_DIALOG);
		searchDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Input that is empty after trimming shows a toast and starts no search.
				if (searchInput.getText().toString().trim().length() < 1) {
					Toast.makeText(WeatherNewLocationDialog.this.activity, "Please Enter Location", Toast.LENGTH_SHORT).show();
				} else {
					new SearchTask().execute();
				}
			}
		});

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			// Inserts only address, latitude and longitude, so the row id is left for the database
			// to assign. The three strings go to the listener as varargs; WeatherLocationDialog
			// ignores them and only reloads.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				database = databaseHelper.getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put("Address", searchResults.get(position).getAddress());
				contentValues.put("Latitude", searchResults.get(position).getSearchLat());
				contentValues.put("Longitude", searchResults.get(position).getSearchLon());

				database.insert("tbl_location", null, contentValues);
				database.close();
				databaseHelper.close();
				if (saveListener != null) {
					saveListener.onValueSave(searchResults.get(position).getSearchLat(), searchResults.get(position).getSearchLon(), searchResults.get(position).getAddress());
				}
				dismiss();
			}
		});

		// Two cancel buttons exist, one used with the search form and one in the layout shown with
		// results; both only dismiss.
		Button cancelDialog = (Button) this.findViewById(R.id.BTN_CANCEL_DIALOG);
		Button cancelDialogLayout = (Button) this.findViewById(R.id.cancelButtonLayout);
		cancelDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		cancelDialogLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		descLayout.setVisibility(LinearLayout.VISIBLE);
		listView.setVisibility(LinearLayout.GONE);

	}

	public void setOnSaveListener(OnSaveListener saveListener) {
		this.saveListener = saveListener;
	}

	/**
	 * Shows each match's address in the location_list_item layout, filling only its text view.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(getContext());

		public SearchLocationData getItem(int position) {
			return searchResults.get(position);
		}

		public int getCount() {
			return searchResults.size();
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.location_list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TXV_TEXT);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(getItem(position).getAddress());

			return convertView;
		}

		private class ViewHolder {
			TextView text;
		}
	}

	/**
	 * Runs one geocoding lookup per search. onPreExecute shows a modal progress dialog, and
	 * onPostExecute dismisses it whether or not a match was found.
	 */
	private class SearchTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			@SuppressWarnings("unused")
			int progress = progressDialog.getProgress();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The input is read on the background thread and trimmed before the lookup.
			String locationName = searchInput.getText().toString().trim();
			try {
				Geocoder coder = new Geocoder(getContext());
				List<Address> addressList = null;

				// Asks for at most one match, so each search adds no more than one row.
				addressList = coder.getFromLocationName(locationName, 1);
				if (addressList != null && addressList.size() > 0) {
					Address address = addressList.get(0);
					SearchLocationData searchLocationData = new SearchLocationData();
					searchLocationData.setSearchLat(Double.toString(address.getLatitude()));
					searchLocationData.setSearchLon(Double.toString(address.getLongitude()));

					// Joins the non-null parts (feature name, admin area, country code) with ", ".
					// For example, "Pier 3", "Oregon" and "US" give "Pier 3, Oregon, US", and a
					// missing admin area gives "Pier 3, US".
					StringBuilder builder = new StringBuilder();
					if (address.getFeatureName() != null) {
						if (builder.length() > 0) {
							builder.append(", ");
						}
						builder.append(address.getFeatureName());
					}

					if (address.getAdminArea() != null) {
						if (builder.length() > 0) {
							builder.append(", ");
						}
						builder.append(address.getAdminArea());
					}

					if (address.getCountryCode() != null) {
						if (builder.length() > 0) {
							builder.append(", ");
						}
						builder.append(address.getCountryCode());
					}

					searchLocationData.setAddress(builder.toString());
					searchResults.add(searchLocationData);
				} else {
					// Toasts are posted to the UI thread because doInBackground runs off it.
					activity.runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(activity, "Could not find location.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (IOException e) {
				// Geocoder network failures arrive as IOException; the user sees a toast and the
				// list stays as it was.
				activity.runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(activity, "Internet connection error! Please try again.", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Once any match exists, the search form and description are hidden and the cancel
			// layout and a fresh adapter over searchResults are shown.
			if (searchResults.size() >= 1) {
				searchLayout.setVisibility(LinearLayout.GONE);
				descLayout.setVisibility(LinearLayout.GONE);

				cancelLayout.setVisibility(LinearLayout.VISIBLE);
				listView.setVisibility(LinearLayout.VISIBLE);

				SearchResultAdapter adapter = new SearchResultAdapter();
				listView.setAdapter(adapter);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			String title = "";
			String message = "Loading...";
			progressDialog = ProgressDialog.show(activity, title, message);
		}
	}
}
