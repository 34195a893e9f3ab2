/*
 * Shows the user's favourite standard and custom lures in a two-section list, reloaded from the
 * local database each time the screen resumes. Tapping a row's star starts a LureFavouriteTask
 * that posts an add or delete request to a web service. On a success reply, updateFavourite writes
 * the flipped is_favorite flag to the matching table, removes the row from its backing list and
 * rebuilds the adapter. Tapping the row itself passes its name, id and image URL to
 * LureBaitDialog's static save listener and closes that dialog. The adapter's sections wrap
 * standardLures and customLures directly, so flat positions run through the standard rows first
 * and then the custom rows.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LureBaitFavouritesActivity extends Activity {
	
	/**
	 * Backing list for the "Standard Lure" section; the adapter holds this same list object, so
	 * removing a row from the section also removes it here.
	 */
	private ArrayList<ListData> standardLures = new ArrayList<ListData>();
	/**
	 * Backing list for the "Custom Lure" section; it is filled only when an access token is
	 * stored.
	 */
	private ArrayList<ListData> customLures = new ArrayList<ListData>();
	
	FavouritesAdapter adapter;
	/**
	 * Read from login prefs with "" as the default; it is sent as IDUser and used to filter custom
	 * lures.
	 */
	private String userId;
	private TextView noFavouritesText;
	private SharedPreferences loginPrefs;
	
	AmazingListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_list_2);
		loginPrefs = getSharedPreferences("login_prefs", MODE_PRIVATE);
		userId = loginPrefs.getString("userId_key", "");
		listView =(AmazingListView)findViewById(R.id.lsComposer);
		listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.fav_header, listView, false));
		noFavouritesText = (TextView) findViewById(R.id.txt_no_fav_msg);
		String msg = "You do not have any items marked as Favorites.\n\n"
				+ "To add a Favorite tap the \u2605 next to an item.";
		// The span offset 74 below is the index of the star in msg, so editing the message text
		// means moving the span too.
		SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fav_item_off);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// Replace the star character with the favourite icon
		ssb.setSpan(imageSpan, 74, 75, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		noFavouritesText.setText(ssb);
		
		AppUsagePingingSystem appPingObj = new AppUsagePingingSystem(
				LureBaitFavouritesActivity.this);
		appPingObj.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Reloading on every resume, not just in onCreate, shows database changes made while the
	    // activity was in the background; a new adapter is then set so it wraps the refilled
	    // lists.
	    loadFavourites();
		listView.setAdapter(adapter = new FavouritesAdapter());
		
		// With both lists empty, the list is hidden and the explanatory message is shown instead.
		if (standardLures.size()==0 && customLures.size()==0){
			listView.setVisibility(View.GONE);
			noFavouritesText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noFavouritesText.setVisibility(View.GONE);
		}	
		
	}

	private void loadFavourites(){
		
		// Cleared first so that repeated resumes do not append duplicate rows.
		standardLures.clear();
		customLures.clear();
		
		DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		dh.openDatabase();
		Cursor c=dh.getAllFavLures();
		if (c!=null) {
			if(c.moveToFirst()){
				do{
					// Standard rows are built with "0" as the last argument, while custom rows
					// below use "1".
					ListData sampleitem = new ListData(
							c.getInt(c
									.getColumnIndex("Lure_id")), c.getString(c
											.getColumnIndex("LureName")), c.getInt(c
													.getColumnIndex("is_favorite")), "0");
					standardLures.add(sampleitem);

				}
				while(c.moveToNext());
			}
			c.close();
		}
		
		// Custom favourites are queried only when the stored access token is non-empty; otherwise
		// customLures stays empty and that section has no rows.
		if (!AccessToken.getInstance(LureBaitFavouritesActivity.this).getAccessToken().equals("")){
			Cursor cc=dh.getAllFavCustomLures(userId);
			if (cc!=null) {
				if(cc.moveToFirst()){
					do{
						String customLureName = cc.getString(cc
										.getColumnIndex("CLurename"));
						ListData sampleitem = new ListData(
								cc.getInt(cc
										.getColumnIndex("CusLureId")), customLureName, cc.getInt(cc
														.getColumnIndex("is_favorite")), "1");
						customLures.add(sampleitem);
	
					}
					while(cc.moveToNext());
				}
				cc.close();
			}
		}

		// Both cursors are closed before the helper is closed.
		dh.close();
	}


	
	/**
	 * Applies a server reply to the row at a flat position and does nothing when the reply is
	 * null. When "success" is "1", it writes the flipped flag to the matching table, removes the
	 * row and rebuilds the adapter. Any other value, or unparsable JSON, shows a toast and leaves
	 * the data unchanged.
	 */
	private synchronized void updateFavourite(String responseResult, int position) {

		if (responseResult != null) {
			JSONObject finalResult;

			try {
				finalResult = new JSONObject(responseResult);
				if (finalResult.getString("success").equals("1")) {

					ListData sampleitem = adapter.getItem(position);
					
					ContentValues values = new ContentValues();
					// Writes the opposite of the row's current flag, so 1 becomes 0 and 0 becomes
					// 1.
					values.put("is_favorite", sampleitem.isFavourite==1? 0:1);
					if (adapter.getSections()[adapter.getSectionForPosition(position)].equals("Standard Lure")){
						DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
						dh.openDatabase();
						dh.updateLures(
								sampleitem.id,
								values);
						dh.close();
						// The first section's list is standardLures itself, so this removal is
						// what lets the emptiness check below see the change.
						adapter.sections.get(0).second
						.remove(position);
					} else if (adapter.getSections()[adapter.getSectionForPosition(position)].equals("Custom Lure")){
						DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
						dh.openDatabase();
						dh.updateCustomLure(
								sampleitem.id, values,
								userId);
						dh.close();
						// Custom rows come after the standard ones: with 3 standard rows, flat
						// position 4 is index 1 in the custom list.
						adapter.sections.get(1).second
						.remove(position - adapter.sections.get(0).second.size());
					}

					adapter.notifyDataSetChanged();
					// A fresh adapter is built over the modified lists so that positions and
					// headers are recomputed.
					listView.setAdapter(adapter = new FavouritesAdapter());

					if (standardLures.size()==0 && customLures.size()==0){
						listView.setVisibility(View.GONE);
						noFavouritesText.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						noFavouritesText.setVisibility(View.GONE);
					}					

				} else {
					Toast t = Toast.makeText(LureBaitFavouritesActivity.this, finalResult.getString("Connection or Server error, State of lure/bait favorite not changed."), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 5, 5);
					t.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast t = Toast.makeText(LureBaitFavouritesActivity.this, "Connection or Server error, State of lure/bait favorite not changed.", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 5, 5);
				t.show();
			}
		}
	}
	
	/**
	 * An AsyncTask to add/remove a lure to/from the user's favourites
	 */
	private class LureFavouriteTask extends AsyncTask<String, Void, String> {

		/**
		 * Parameter names for the request, chosen in onPreExecute according to the row's section.
		 */
		private String[] param;
		private String postURL;
		/**
		 * Holds the values in order: index 0 is the action, 1 is the user id and 2 is the lure id.
		 */
		private String[] paramValues = new String[3];
		private int fav;
		private int position;
		private ListData item;
		/**
		 * Section index captured at tap time, so onPostExecute searches the right list even if
		 * positions have shifted since.
		 */
		private int section;

		/**
		 * The item and section are taken from the adapter now, because the same position may refer
		 * to a different row by the time the reply arrives.
		 */
		public LureFavouriteTask(int fav, int position) {
			this.fav = fav;
			this.position = position;
			this.item = adapter.getItem(position);
			this.section = adapter.getSectionForPosition(position);
		}

		@Override
		protected String doInBackground(String... lureId) {
			// A null result makes updateFavourite ignore the reply.
			if (userId == null) return null;
			paramValues[2] = lureId[0];
			NetworkConnection nc = new NetworkConnection(LureBaitFavouritesActivity.this);
			// Runs off the main thread; index 2 is filled here, and indexes 0 and 1 were filled in
			// onPreExecute, which runs first.
			return nc.webServiceCallURL(postURL, param, paramValues, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Rows may have moved since the tap, so the item's current position is looked up again.
			List<ListData> list = section == 0 ? standardLures : customLures;
			int id = item.id;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id == id) {
					// Converts the list index back to a flat position: a custom item at index 2
					// with 5 standard rows gives 7. If the item is no longer in its list, no
					// update is made.
					updateFavourite(result, (section == 0 ? 0 : standardLures.size()) + i);
					return;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Picks the endpoint and field names by section; fav 1 sends "add" and fav 0 sends
			// "delete".
			if (adapter.getSections()[adapter.getSectionForPosition(position)].equals("Standard Lure")){
				postURL = ConstantURL.STANDARD_LURE_FAVOURITE_URL;
				param = new String[]{"action", "IDUser", "IDLure"};
				if (fav == 1)
					paramValues[0] = "add";
				else if (fav == 0)
					paramValues[0] = "delete";
			} else if (adapter.getSections()[adapter.getSectionForPosition(position)].equals("Custom Lure")){
				postURL = ConstantURL.CUSTOM_LURE_FAVOURITE_URL;
				param = new String[]{"action", "IDUser", "CusLureId"};
				if (fav == 1)
					paramValues[0] = "add";
				else if (fav == 0)
					paramValues[0] = "delete";
			}
			paramValues[1] = userId;
		}
	}

	/**
	 * Presents the two lists as one flat list, with the section order fixed as standard first and
	 * custom second.
	 */
	private class FavouritesAdapter extends AmazingAdapter {

		FavouritesAdapter(){
			sections = new ArrayList<Pair<String, List<ListData>>>();
			sections.add(new Pair<String, List<ListData>>("Standard Lure", standardLures));
			sections.add(new Pair<String, List<ListData>>("Custom Lure", customLures));
		}
		
		List<Pair<String, List<ListData>>> sections;
		
		@Override
		public int getCount() {
			// Total rows is the sum of the section sizes, with no extra rows for headers.
			int res = 0;
			for (int i = 0; i < sections.size(); i++)
				res += sections.get(i).second.size();
			return res;
		}

		@Override
		public ListData getItem(int position) {
			// Walks the sections, adding up their sizes: with sizes 2 and 3, position 3 maps to
			// custom index 1. A position past the last row gives null.
			int cummulSize = 0;
			for (int i = 0; i < sections.size(); i++){
				if (position >= cummulSize && position < cummulSize + sections.get(i).second.size())
					return sections.get(i).second.get(position - cummulSize);
				cummulSize += sections.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range first; with sizes 2 and 3, section 1 starts at
			// flat position 2.
			if (section < 0)   section = 0;
	        if (section >= sections.size())  section = sections.size() - 1;
	        int cummulSize = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (section == i) {
					return cummulSize;
				}
				cummulSize += sections.get(i).second.size();
			}
	        return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int cummulSize = 0;
			for (int i = 0; i < sections.size(); i++){
				if (position >= cummulSize && position < cummulSize + sections.get(i).second.size())
					return i;
				cummulSize += sections.get(i).second.size();
			}
			// Returned when the position lies past the last row.
			return -1;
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
		public void configurePinnedHeader(View header, int position, int alpha) {
		}

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			FavouriteViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.log_list_item, null);
				holder = new FavouriteViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);

				convertView.setTag(holder);
			} else {
				holder = (FavouriteViewHolder) convertView.getTag();
			}

			ListData sampleitem = getItem(position);
			holder.nameView.setText(sampleitem.name);
			holder.nameView.setTypeface(null, Typeface.NORMAL);
			holder.iconView.setVisibility(View.VISIBLE);
			
			holder.iconView.setImageResource((sampleitem.isFavourite==1)? R.drawable.fav_item_on:R.drawable.fav_item_off);
			
			holder.arrowView.setVisibility(View.INVISIBLE);
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						// The task starts only when a connection is available; otherwise a toast
						// is shown and nothing changes.
						if (NetworkConnection.checkInternetConnection(LureBaitFavouritesActivity.this)){
							ListData sampleitem = getItem(position);
							// Requests the opposite of the current state: a favourite (1) asks for
							// delete (0).
							int fav = sampleitem.isFavourite==1? 0:1;
							int lureId = sampleitem.id;
							new LureFavouriteTask(fav, position).execute(String.valueOf(lureId));
						} else {
							Toast t = Toast.makeText(LureBaitFavouritesActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 5, 5);
							t.show();
						}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener and dialog are static fields on LureBaitDialog and may be null,
					// so each is checked before use.
					if (LureBaitDialog.onSaveListener != null)
						LureBaitDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id), getItem(position).imageUrl);
					if (LureBaitDialog.lureBait != null && LureBaitDialog.lureBait.isShowing())
						LureBaitDialog.lureBait.dismiss();
				}
			});
			return convertView;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// Shows the section title only on rows where the list asks for a header.
			if (displaySectionHeader) {
				view.findViewById(R.id.freshWater).setVisibility(View.VISIBLE);
				TextView lSectionTitle = ((TextView) view.findViewById(R.id.freshWater));
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				view.findViewById(R.id.freshWater).setVisibility(View.GONE);
			}
		}
		
		class FavouriteViewHolder {

			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
		}
	}
}
