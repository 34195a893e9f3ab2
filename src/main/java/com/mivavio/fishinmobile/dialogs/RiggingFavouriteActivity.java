/*
 * Lists favourite riggings in two sections, custom then standard, read from the local database,
 * and lets the user pick one or remove it from favourites. onResume reloads both lists and
 * rebuilds the adapter, which flattens the sections into one position range. A row tap reports the
 * rigging through RiggingDialog's static listener and closes that dialog. A star tap starts
 * FavouriteToggleTask, which posts the change to a web service; on success handleFavouriteResponse
 * updates the database row and drops the item from its section. Custom riggings load only for a
 * logged-in user, shown by a non-empty access token.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

/**
 * 
 *
 *	This activity show list of Favorite Riggings(both Standard and Custom). 
 *	User can tap on any item to choose it or tap on the star icon to toggle it's favorite state
 */
public class RiggingFavouriteActivity extends Activity {
	
	FavouriteListAdapter adapter;
	AmazingListView listView;
	/**
	 * Backing lists owned by the activity; the adapter's sections refer to these same lists, so
	 * clearing or removing from them changes what the adapter shows.
	 */
	private ArrayList<ListData> customRiggings = new ArrayList<ListData>();
	private ArrayList<ListData> standardRiggings = new ArrayList<ListData>();
	private String userId;
	private SharedPreferences prefs;
	private TextView emptyMessageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_list_2);
		
		prefs = getSharedPreferences("login_prefs", MODE_PRIVATE);
		// Empty when no user is stored; custom riggings are filtered by this id.
		userId = prefs.getString("userId_key", "");
		
		listView = (AmazingListView) findViewById(R.id.lsComposer);
		View listHeader = LayoutInflater.from(this).inflate(R.layout.fav_header, listView, false);
		listView.setPinnedHeaderView(listHeader);
		
		emptyMessageView = (TextView) findViewById(R.id.txt_no_fav_msg);
		SpannableStringBuilder builder = new SpannableStringBuilder("You do not have any items marked as Favorites.\n\nTo add a Favorite tap the \u2605 next to an item.");
		Bitmap favItemOff = BitmapFactory.decodeResource(getResources(), R.drawable.fav_item_off);
		ImageSpan imageSpan = new ImageSpan(this, favItemOff);
		// Index 74 is the ★ character in the text above, so the span draws the fav_item_off image
		// in its place.
		builder.setSpan(imageSpan, 74, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		emptyMessageView.setText(builder);
		new AppUsagePingingSystem(this).execute("");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		String accessToken = AccessToken.getInstance(this).getAccessToken();
		if (!accessToken.equals("")) {
			loadCustomRiggings();
		}
		
		loadStandardRiggings();
		
		// A new adapter is built on each resume so its sections match the freshly loaded lists.
		adapter = new FavouriteListAdapter();
		listView.setAdapter(adapter);
		
		// The empty message replaces the list only when both sections are empty.
		if (customRiggings.size() == 0 && standardRiggings.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyMessageView.setVisibility(View.GONE);
		}
		
	}
	
	private class FavouriteListAdapter extends AmazingAdapter {

		class ItemViewHolder {
			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
		}
		
		/**
		 * Section 0 is custom and section 1 is standard; handleFavouriteResponse relies on this
		 * order when removing an item.
		 */
		List<Pair<String, List<ListData>>> sections;
		
		FavouriteListAdapter() {
			sections = new ArrayList<Pair<String,List<ListData>>>();
			sections.add(new Pair<String, List<ListData>>(getString(R.string.LOG_HEADING_CUSTOM_RIGGING), customRiggings));
			sections.add(new Pair<String, List<ListData>>("Standard Riggings", standardRiggings));
		}
		
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.freshWater).setVisibility(View.VISIBLE);
				TextView textView = (TextView) view.findViewById(R.id.freshWater);
				// Shows the title of the section the position falls in, for example "Standard
				// Riggings" for any position past the custom items.
				textView.setText(getSections()[getSectionForPosition(position)]);
			} else {
				view.findViewById(R.id.freshWater).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(final int position, final View convertView, ViewGroup parent) {

			View res = convertView;
			ItemViewHolder holder;
			
			// Reuses a recycled row and its holder when one is given; the listeners below are set
			// again on every bind, so a recycled row never keeps an old position.
			if (res == null) {
				res = getLayoutInflater().inflate(R.layout.log_list_item, null);
				holder = new ItemViewHolder();
				holder.nameView = (TextView) res.findViewById(R.id.txt_name);
				holder.iconView = (ImageView) res.findViewById(R.id.img_icon);
				holder.arrowView = (ImageView) res.findViewById(R.id.img_arrow);
				res.setTag(holder);
			} else {
				holder = (ItemViewHolder) res.getTag();
			}
			
			ListData item = getItem(position);
			holder.nameView.setText(item.name);
			holder.nameView.setTypeface(null, Typeface.NORMAL);
			holder.iconView.setVisibility(View.VISIBLE);
			// Every row here is loaded with isfavourite=1, so the star normally shows as on.
			holder.iconView.setImageResource(item.isFavourite == 1 ? R.drawable.fav_item_on : R.drawable.fav_item_off);
			holder.arrowView.setVisibility(View.INVISIBLE);
			
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String accessToken = AccessToken.getInstance(RiggingFavouriteActivity.this).getAccessToken();
					if (accessToken.equals("")) {
						new GuestModeAlertMessage(RiggingFavouriteActivity.this)
								.cannotDoNeedsLogin();
					} else {
					
						if (!NetworkConnection.checkInternetConnection(RiggingFavouriteActivity.this)) {
							Toast toast = Toast.makeText(RiggingFavouriteActivity.this,
									getString(R.string.INTERNET_CONNECTION),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 5, 5);
							toast.show();
						} else {
							ListData item = getItem(position);
							// Flips the state: a favourite (1) requests removal with 0, anything
							// else requests adding with 1.
							int action = item.isFavourite == 1 ? 0 : 1;
							int id = item.id;
							// The section and id are captured now and used to find the item's
							// current position when the response arrives, to remove it.
							new FavouriteToggleTask(action, position).execute(String.valueOf(id));
						}
					}
				}
			});
			
			res.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {					
					if (RiggingDialog.onSaveListener != null) {
						// The section title decides the type tag passed on: "custom" for custom
						// riggings and "system" for standard ones.
						if (getSections()[getSectionForPosition(position)].equals(getString(R.string.LOG_HEADING_CUSTOM_RIGGING))) {
							 RiggingDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id), "custom");
						} else if (getSections()[getSectionForPosition(position)].equals("Standard Riggings")) {
							 RiggingDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id), "system");
						}
					}
					// Closes the hosting dialog after a pick, whether or not a listener was set.
					if (RiggingDialog.rigging!=null && RiggingDialog.rigging.isShowing()) {
						RiggingDialog.rigging.dismiss();
					}
				}
			});
			
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range section numbers are clamped to the first or last section. Example with
			// 2 custom and 3 standard items: section 1 returns 2, the count of items before it.
			if (section < 0)
				section = 0;
			if (section >= sections.size())
				section = sections.size() - 1;
			int c = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (section == i) {
					return (c);
				}
				c += sections.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < sections.size(); i++) {
				// Positions are counted across the sections in order; with 2 custom and 3 standard
				// items, position 3 falls in section 1. Returns -1 past the end.
				if (position >= c && position < c + sections.get(i).second.size()) {
					return (i);
				}
				c += sections.get(i).second.size();
			}
			return -1;
		}

		@Override
		protected void onNextPageRequested(int page) {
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
		public ListData getItem(int position) {
			int c = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (position >= c && position < c + sections.get(i).second.size()) {
					// Same walk as getSectionForPosition; in that example position 3 gives the
					// standard list's item at index 1. Returns null past the end.
					return sections.get(i).second.get(position - c);
				}
				c += sections.get(i).second.size();
			}
			return null;
		}

		@Override
		public int getCount() {
			int c = 0;
			for (int i = 0; i < sections.size(); i++) {
				c += sections.get(i).second.size();
			}
			return c;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
	
	/**
	 * Receives a position recomputed from the item's id. Only a "success" value of "1" changes
	 * anything: the row's isfavourite is flipped in the matching table and the item leaves its
	 * section, since these lists hold favourites only.
	 */
	private synchronized void handleFavouriteResponse(String result, int position) {
		try {
			if (result != null) {
				JSONObject response = new JSONObject(result);
				if (response.getString("success").equals("1")) {
					
					ListData item = adapter.getItem(position);
					if (adapter.getSections()[adapter.getSectionForPosition(position)].equals(getString(R.string.LOG_HEADING_CUSTOM_RIGGING))) {
						// Custom rigging
						ContentValues values = new ContentValues();
						values.put("isfavourite", item.isFavourite == 1 ? 0 : 1);
						DatabaseHelper helper = new DatabaseHelper(this);
						SQLiteDatabase db = helper.getWritableDatabase();
						db.update("tblriggingcustom", values, "CusRigId=" + item.id, null);
						helper.close();
						// Remove from the section list
						adapter.sections.get(0).second.remove(position);
						
					} else if (adapter.getSections()[adapter.getSectionForPosition(position)].equals("Standard Riggings")) {
						// It's a standard rigging
						ContentValues values = new ContentValues();
						values.put("isfavourite", item.isFavourite == 1 ? 0 : 1);
						DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
						SQLiteDatabase db = helper.getWritableDatabase();
						db.update("RiggingStandard", values, "Stanrigid=" + item.id, null);
						helper.close();
						// Remove from the section list
						adapter.sections.get(1).second.remove(position - adapter.sections.get(0).second.size());
						
					}
					
					adapter.notifyDataSetChanged();
					// The adapter is rebuilt and reattached after the removal so the list reflects
					// the changed sections.
					adapter = new FavouriteListAdapter();
					listView.setAdapter(adapter);
					
					if (customRiggings.size() == 0 && standardRiggings.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyMessageView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyMessageView.setVisibility(View.GONE);
					}
					
					
					
				} else {
					Toast toast = Toast
							.makeText(
									this,
									response
											.getString("Connection or Server error, State of rigging favorite not changed."),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}
		} catch (JSONException e) {
			// An unparsable body leaves the local state unchanged and tells the user.
			e.printStackTrace();
			Toast toast = Toast.makeText(this,
					"Connection or Server error, State of rigging favorite not changed.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 5, 5);
			toast.show();

		} 
	}
	
	/*
	 * Loads the user's favourite Custom Riggings from the local database.
	 */
	private void loadCustomRiggings() {
		customRiggings.clear();
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor riggingCursor = null;
		// Returns only the current user's favourites, sorted by name; the placeholder binds
		// userId.
		riggingCursor = db.rawQuery("SELECT CusRigId,cusRigname,isfavourite FROM tblriggingcustom WHERE isfavourite=1 AND CusRigUserid=? ORDER BY cusRigname", new String[]{ userId });
		if (riggingCursor != null) {
			if (riggingCursor.moveToFirst()) {
				do{
					customRiggings.add(new ListData(riggingCursor.getInt(0), riggingCursor.getString(1), riggingCursor.getInt(2), "custom"));
				}while(riggingCursor.moveToNext());
			}
			riggingCursor.close();
		}
		db.close();
		helper.close();
	}
	
	/* 
	 * Loads the favourite Standard Riggings.
	 */
	private void loadStandardRiggings() {
		standardRiggings.clear();
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor riggingCursor = null;
		// Standard riggings are not filtered by user.
		riggingCursor = db.rawQuery("SELECT Stanrigid,stanrigname,isfavourite FROM RiggingStandard WHERE isfavourite=1", null);
		
		if (riggingCursor != null) {
			if (riggingCursor.moveToFirst()) {
				do{
					standardRiggings.add(new ListData(riggingCursor.getInt(0), riggingCursor.getString(1), riggingCursor.getInt(2), "system"));
				}while(riggingCursor.moveToNext());
			}
			riggingCursor.close();
		}
		db.close();
		helper.close();
	}
	
	/**
	 * Sends one favourite change to the server. The constructor captures the item's section and id
	 * while the position is still valid. onPreExecute picks the endpoint and fills every request
	 * value but the id, which doInBackground adds at index 1 on the worker thread.
	 */
	private class FavouriteToggleTask extends AsyncTask<String, Void, String> {
		
		private String url;
		private String[] endpointParams;
		private String[] requestValues;
		private int action;
		private int position;
		private int section;
		private int itemId;
		
		public FavouriteToggleTask(int action, int position) {
			this.action = action;
			this.position = position;
			this.section = adapter.getSectionForPosition(position);
			this.itemId = adapter.getItem(position).id;
		}
		
		/**
		 * Finds the item again by id in its captured section, since the list may have been
		 * reloaded while the request ran; returns -1 if it is gone.
		 */
		private int currentPosition() {
			List<ListData> list = adapter.sections.get(section).second;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id == itemId) {
					return adapter.getPositionForSection(section) + i;
				}
			}
			return -1;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// Index 1 is "IDRigging" for standard riggings and "CusRigId" for custom ones;
			// params[0] is the item id.
			requestValues[1] = params[0];
			String response = new NetworkConnection(RiggingFavouriteActivity.this).webServiceCallURL(url, endpointParams, requestValues, Boolean.TRUE);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A result for an item no longer listed is ignored.
			int current = currentPosition();
			if (current >= 0) {
				handleFavouriteResponse(result, current);
			}
		};
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The standard endpoint takes the action as "add" or "delete" plus the user id; the
			// custom endpoint takes the raw 0 or 1 and no user id.
			if (adapter.getSections()[adapter.getSectionForPosition(position)].equals("Standard Riggings")) {
				// Standard rigging
				url = ConstantURL.STANDARD_RIGGING_FAVOURITE_URL;
				endpointParams = new String[]{ "action", "IDRigging", "IDUser" };
				requestValues = new String[3];
				if (action == 1) {
					requestValues[0] = "add";
				} else if (action == 0) {
					requestValues[0] = "delete";
				}
				requestValues[2] = userId;
			} else if (adapter.getSections()[adapter.getSectionForPosition(position)].equals(getString(R.string.LOG_HEADING_CUSTOM_RIGGING))) {
				// Custom rigging
				url = ConstantURL.CUSTOM_RIGGING_FAVOURITE_URL;
				endpointParams = new String[]{ "isfavourite", "CusRigId" };
				requestValues = new String[2];
				requestValues[0] = String.valueOf(action);
			}
		}
	}
}
