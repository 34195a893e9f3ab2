/*
 * Tab activity that lists the user's favourite species in two sections, freshwater then saltwater,
 * with a pinned header and an empty-state message. Each resume reloads both lists from the local
 * database and builds a FavouriteAdapter over them. Tapping a row's star sends an add or delete
 * request through a FavouriteTask. On a success reply, updateFavourite writes the flag to the
 * local database, drops the row from its section and rebuilds the adapter. Tapping the row itself
 * reports the species through SpeciesDialog's static listener and dismisses that dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AmazingAdapter;
import com.mivavio.fishinmobile.utils.AmazingListView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeciesFavouriteActivity extends Activity {

	AmazingListView listView;
	FavouriteAdapter adapter;

	private TextView txtNoFav;

	/**
	 * Shared by reference with the adapter's sections, so removing a row through the adapter also
	 * shrinks these lists.
	 */
	private ArrayList<ListData> freshwaterSpecies = new ArrayList<ListData>();
	private ArrayList<ListData> saltwaterSpecies = new ArrayList<ListData>();

	private String userId;
	private SharedPreferences prefs;

	/**
	 * Flat list position of the row being changed, or -1 when it is no longer listed; each new
	 * FavouriteAdapter resets it to 0.
	 */
	private int selectedPosition;

	/**
	 * Handles the server reply for one favourite change. A null result (no request sent, or no
	 * reply) does nothing. A reply whose "success" is not "1", or that fails to parse, shows a
	 * toast and leaves local data unchanged.
	 */
	private synchronized void updateFavourite(String result, int action,
			int favSpeciesId) {
		String success = null;
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				success = json.getString("success");

				if (success.equals("1")) {

					ContentValues values = new ContentValues();
					// Stores the requested state in the species row: 1 to add, 0 to remove.
					values.put("is_favorite", action);

					DatabaseHelper dbloader = new DatabaseHelper(
							getApplicationContext());
					dbloader.openDatabase();

					// update local db
					dbloader.updateSpecies(favSpeciesId, values);
					dbloader.close();

					// update current adapter
					selectedPosition = -1;
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i).id == favSpeciesId) {
							selectedPosition = i;
							break;
						}
					}
					// Flat positions run freshwater first. A freshwater row's flat position is
					// therefore also its index in that list, while a saltwater row's index is its
					// flat position minus the freshwater count. For example, with 3 freshwater
					// rows, flat position 4 is saltwater index 1.
					if (selectedPosition >= 0 && adapter.getSections()[adapter
							.getSectionForPosition(selectedPosition)]
							.equals("Freshwater")) {
						adapter.sections.get(0).second
								.remove(selectedPosition);
					} else if (selectedPosition >= 0 && adapter.getSections()[adapter
							.getSectionForPosition(selectedPosition)]
							.equals("Saltwater")) {
						adapter.sections
								.get(1).second
								.remove(selectedPosition
										- adapter.sections.get(0).second
												.size());
					}

					adapter.notifyDataSetChanged();					
					// A new adapter over the same lists makes the list view redraw with the
					// shortened sections. Its constructor resets selectedPosition to 0.
					adapter = new FavouriteAdapter();
					listView.setAdapter(adapter);
					
					// The lists were changed in place, so this check sees the removal. If both
					// lists are now empty, the message replaces the list.
					if (freshwaterSpecies.size() == 0
							&& saltwaterSpecies.size() == 0) {
						listView.setVisibility(View.GONE);
						txtNoFav.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						txtNoFav.setVisibility(View.GONE);
					}

				} else {
					Toast toast = Toast
							.makeText(
									SpeciesFavouriteActivity.this,
									json.getString("Connection or Server error, State of species favorite not changed."),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast toast = Toast
					.makeText(
							SpeciesFavouriteActivity.this,
							"Connection or Server error, State of species favorite not changed.",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 5, 5);
			toast.show();
		}
	}

	/**
	 * Replaces freshwaterSpecies with the favourite freshwater rows from the database, reading id,
	 * name and the favourite flag by column name.
	 */
	private void loadFreshwaterFavourites() {
		freshwaterSpecies.clear();
		DatabaseHelper dbloader = new DatabaseHelper(getApplicationContext());
		dbloader.openDatabase();

		Cursor cursor = dbloader.getAllFavSpeciesFreshwater();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					freshwaterSpecies.add(new ListData(cursor.getInt(cursor
							.getColumnIndex("IDFishSpecies")), cursor
							.getString(cursor.getColumnIndex("SpeciesName")),
							cursor.getInt(cursor
									.getColumnIndex("is_favorite"))));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		dbloader.close();
	}

	/**
	 * Saltwater counterpart of loadFreshwaterFavourites.
	 */
	private void loadSaltwaterFavourites() {
		saltwaterSpecies.clear();
		DatabaseHelper dbloader = new DatabaseHelper(getApplicationContext());
		dbloader.openDatabase();

		Cursor cursor = dbloader.getAllFavSpeciesSaltwater();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					saltwaterSpecies.add(new ListData(cursor.getInt(cursor
							.getColumnIndex("IDFishSpecies")), cursor
							.getString(cursor.getColumnIndex("SpeciesName")),
							cursor.getInt(cursor
									.getColumnIndex("is_favorite"))));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		dbloader.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_list_2);

		prefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user id is stored. The value is sent as IDUser in
		// every favourite request.
		userId = prefs.getString("userId_key", "");

		listView = (AmazingListView) findViewById(R.id.lsComposer);
		listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.fav_header, listView, false));
		txtNoFav = (TextView) findViewById(R.id.txt_no_fav_msg);

		// The star is at index 74 of this text, so the span over 74..75 draws the favourite-off
		// icon in its place.
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				"You do not have any items marked as Favorites.\n\nTo add a Favorite tap the \u2605 next to an item.");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.fav_item_off);
		ImageSpan span = new ImageSpan(bitmap);
		ssb.setSpan(span, 74, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		txtNoFav.setText(ssb);

		AppUsagePingingSystem pinging=new AppUsagePingingSystem(this);
		pinging.execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume, so changes made in the other tab show up on return.
		loadFreshwaterFavourites();
		loadSaltwaterFavourites();

		adapter = new FavouriteAdapter();
		listView.setAdapter(adapter);
		
		if (freshwaterSpecies.size() == 0 && saltwaterSpecies.size() == 0) {
			listView.setVisibility(View.GONE);
			txtNoFav.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			txtNoFav.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the two lists into one flat, sectioned sequence for AmazingListView. Each section
	 * helper walks the sections in order and adds up their sizes.
	 */
	private class FavouriteAdapter extends AmazingAdapter {

		List<Pair<String, List<ListData>>> sections;

		FavouriteAdapter() {
			sections = new ArrayList<Pair<String, List<ListData>>>();
			sections.add(new Pair<String, List<ListData>>("Freshwater",
					freshwaterSpecies));
			sections.add(new Pair<String, List<ListData>>("Saltwater",
					saltwaterSpecies));

			selectedPosition = 0;
		}

		/**
		 * Walks the sections with a running offset. For example, with sizes 3 and 2, position 4 is
		 * past the first 3 rows, so saltwater item 1 is returned. An out-of-range position gives
		 * null.
		 */
		@Override
		public ListData getItem(int position) {

			int count = 0;

			for (int i = 0; i < sections.size(); i++) {

				if (position >= count
						&& position < sections.get(i).second.size() + count) {
					return sections.get(i).second.get(position - count);
				}

				count += sections.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

			if (displaySectionHeader) {
				view.findViewById(R.id.freshWater).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view.findViewById(R.id.freshWater);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				view.findViewById(R.id.freshWater).setVisibility(View.GONE);
			}
		}

		@Override
		public String[] getSections() {

			String[] res = new String[sections.size()];
			for (int i = 0; i < sections.size(); i++) {
				res[i] = sections.get(i).first;
			}
			return res;
		}

		@Override
		public void configurePinnedHeader(View view, int position, int alpha) {
		}

		/**
		 * Clamps the section into range, then returns the number of rows in the sections before
		 * it. For example, section 1 with 3 freshwater rows gives 3.
		 */
		@Override
		public int getPositionForSection(int section) {

			if (section < 0)
				section = 0;
			if (section >= sections.size())
				section = sections.size() - 1;

			int position = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (section == i) {
					return position;
				}
				position += sections.get(i).second.size();
			}

			return 0;
		}

		/**
		 * Same walk as getItem, but returns the section index, or -1 for a position past the end.
		 */
		@Override
		public int getSectionForPosition(int position) {

			int count = 0;

			for (int i = 0; i < sections.size(); i++) {

				if (position >= count
						&& position < sections.get(i).second.size() + count) {
					return i;
				}

				count += sections.get(i).second.size();

			}
			return -1;
		}

		@Override
		public int getCount() {

			int count = 0;
			for (int i = 0; i < sections.size(); i++) {
				count += sections.get(i).second.size();
			}

			return count;
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			FavouriteHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.log_list_item, null);
				holder = new FavouriteHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.img_arrow);
				convertView.setTag(holder);

			} else {
				holder = (FavouriteHolder) convertView.getTag();
			}
			// Each listener below reads the item again by position rather than using data, so a
			// click uses whatever row is at that position at the time of the click.
			final ListData data = getItem(position);

			holder.nameView.setText(data.name);
			holder.nameView.setTypeface(null, Typeface.NORMAL);
			holder.iconView.setVisibility(View.VISIBLE);

			if (data.isFavourite == 1)
				holder.iconView.setImageResource(R.drawable.fav_item_on);
			else
				holder.iconView.setImageResource(R.drawable.fav_item_off);

			holder.arrowView.setVisibility(View.INVISIBLE);

			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				// An empty access token means guest mode, which only shows a login prompt and
				// sends no request.
				if(AccessToken.getInstance(SpeciesFavouriteActivity.this).getAccessToken().equals("")){
						
						new GuestModeAlertMessage(SpeciesFavouriteActivity.this)
						.cannotDoNeedsLogin();
				}
				else{
					if (NetworkConnection
							.checkInternetConnection(SpeciesFavouriteActivity.this)) {

						// Toggles the flag: a current value of 1 sends a delete (0), and any other
						// value sends an add (1).
						int action = getItem(position).isFavourite == 1 ? 0
								: 1;
						int favSpeciesId = getItem(position).id;
						// Remembered here; updateFavourite finds the row again by species id
						// once the server replies.
						selectedPosition = position;

						new FavouriteTask(action).execute(String
								.valueOf(favSpeciesId));
					} else {
						Toast toast = Toast.makeText(
								SpeciesFavouriteActivity.this,
								getString(R.string.INTERNET_CONNECTION),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 5, 5);
						toast.show();
					}
				  }
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// SpeciesDialog.species must still be set at this point; the dialog clears it
					// in its onStop.
					if (SpeciesDialog.onSaveListener != null) {

						SpeciesDialog.onSaveListener.onValueSave(getItem(position).name,
								String.valueOf(getItem(position).id), String.valueOf(getItem(position).isFavourite));

					}
					SpeciesDialog.species.dismiss();
				}
			});

			return convertView;
		}

		class FavouriteHolder {
			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
		}
	}

	/**
	 * Sends one favourite change. onPreExecute fills the keys, action and user values on the UI
	 * thread. doInBackground adds the species id and calls the service. onPostExecute passes the
	 * reply to updateFavourite.
	 */
	private class FavouriteTask extends AsyncTask<String, Void, String> {

		private String[] keys, values;
		private int action; // 1 = set as favorite, 0 = remove from favorite

		public FavouriteTask(int action) {
			values = new String[3];
			this.action = action;
		}

		@Override
		protected String doInBackground(String... arg0) {

			// With no user id, no request is made and null is returned, which updateFavourite
			// ignores.
			String res = null;
			if (userId != null) {
				values[2] = arg0[0];
				res = new NetworkConnection(SpeciesFavouriteActivity.this)
						.webServiceCallURL(ConstantURL.SPECIES_FAVOURITE_URL,
								keys, values, true);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			int speciesFavouriteId = 0;
			try {
				// Recovers the species id from the value that was sent. If that value was never
				// set or is not numeric, the id falls back to 0.
				speciesFavouriteId = Integer.parseInt(values[2]);
			} catch (NumberFormatException e) {
			}

			updateFavourite(result, action, speciesFavouriteId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			keys = new String[] { "action", "IDUser", "IDSpecies" };

			// Any action other than 0 or 1 leaves values[0] null.
			if (action == 1)
				values[0] = "add";
			else if (action == 0)
				values[0] = "delete";

			values[1] = userId;
		}
	}
}
