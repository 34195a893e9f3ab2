/*
 * Lists every structure in the local database, narrowed by a keyword typed in a search box that is
 * built in code, with a star showing each row's favourite flag. Tapping a row passes its name and
 * id to StructureDialog's static save listener and closes that dialog. Tapping the star runs
 * ViewListToggleTask, which posts an add or delete request. On a reply whose "success" is "1", the
 * target flag is written to the database and to the matching in-memory row. The task copies its
 * structure id and target state into pendingId and pendingState right before calling
 * onFavouriteResult, which reads them from there.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureViewListActivity extends Activity {
	private ListView listView;

	/**
	 * Rebuilt from the database on every load, including each keystroke in the search box.
	 */
	private ArrayList<ListData> structures = new ArrayList<ListData>();

	/**
	 * Replaced with a new instance on every load that returns rows.
	 */
	StructureListAdapter adapter;
	private SharedPreferences prefs;
	private String userId;

	private LinearLayout searchView;
	private EditText searchBox;
	// Structure id and target state of the request whose reply is being handled.
	private int pendingId;
	private int pendingState;
	/**
	 * Every text change re-runs the full database query with the new keyword.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			System.out.println(s.toString());
			loadStructures();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Finds the row by pendingId rather than by position. If the list was reloaded while the
	 * request ran, the row with that id is still the one updated.
	 */
	private synchronized void onFavouriteResult(String result, int position) {
		if (result != null) {
			try {
				JSONObject response = new JSONObject(result);
				if (response.getString("success").equals("1")) {
					ContentValues values = new ContentValues();
					// Writes the state that was requested, e.g. 1 after an "add", instead of
					// flipping whatever is stored.
					values.put("is_favorite", pendingState);

					DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
			        helper.openDatabase();
					helper.updateStructure(pendingId, values);
			        helper.close();
			        
					// The database write does not touch the in-memory list, so the matching item is
					// set too. Without this the icon would stay stale until the next reload.
					for (ListData data : structures) {
						if (data.id == pendingId) data.isFavourite = pendingState;
					}
					adapter.notifyDataSetChanged();
				} else {
					String msg = response.getString("Connection or Server error, State of structure favorite not changed.");
					Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or has no "success" key, changes nothing and
				// shows the error message.
				e.printStackTrace();
				String msg = "Connection or Server error, State of structure favorite not changed.";
				Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 5, 5);
				toast.show();
			}
		}
	}

	private class ViewListToggleTask extends AsyncTask<String, Void, String> {
		private String[] keys, values = new String[3];
		private int state;
		private int position;
		private int structureId;

		/**
		 * The id is captured now because the list may be reloaded by a search before the reply
		 * arrives.
		 */
		public ViewListToggleTask(int isFavourite, int pos) {
			state = isFavourite;
			position = pos;
			structureId = adapter.getItem(pos).id;
		}

		@Override
		protected String doInBackground(String... params) {
			if (userId != null) {
				values[2] = params[0];
				NetworkConnection conn = new NetworkConnection(StructureViewListActivity.this);
				return conn.webServiceCallURL(ConstantURL.STANDARD_STRUCTURES_FAVOURITE_URL, keys, values, true);
			} else return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute and onFavouriteResult both run on the UI thread. No other task can
			// overwrite pendingId or pendingState between these assignments and the call.
			pendingId = structureId;
			pendingState = state;
			onFavouriteResult(result, position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			keys = new String[]{"action", "IDUser", "IDStructure"};
			if (state == 1) values[0] = "add";
			else if (state == 0) values[0] = "delete";
			values[1] = userId;
		}
	}

	/**
	 * A keyword that is blank after trimming loads all structures; otherwise the keyword query is
	 * used. For example, "  pier " searches for "pier", and "   " lists everything.
	 */
	private void loadStructures() {
		structures.clear();
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor c;
        String keyword = searchBox.getText().toString().trim();
        if (keyword != null && !keyword.trim().equals(""))
        c = helper.getAllStructures(keyword);
        else
        c = helper.getAllStructures();
        
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					ListData item = new ListData(c.getInt(c.getColumnIndex("strucid"))
							, c.getString(c.getColumnIndex("name"))
							, c.getInt(c.getColumnIndex("is_favorite"))
					);
					structures.add(item);
				} while (c.moveToNext());
			}
			c.close();
		}
		helper.close();
		// When rows are found, a new adapter is set. When none are found, the previous adapter is
		// told to redraw, and it now reads the empty list.
		if (structures.size() > 0) {
			adapter = new StructureListAdapter();
			listView.setAdapter(adapter);
		} else if (adapter != null) {
			// The old adapter still reads the now empty list
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The text is cleared before the watcher is attached, so the clearing itself does not trigger
	 * a reload.
	 */
	private void showSearchBox()
	{
		searchView.setVisibility(View.VISIBLE);
        searchBox.setText("");
        searchBox.addTextChangedListener(searchWatcher);
        
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_category_list);

		prefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
		userId = prefs.getString("userId_key", "");

        listView = (ListView) findViewById(R.id.log_list);
        searchView = (LinearLayout) findViewById(R.id.searchView);
        // The search field is created in code and placed inside the searchView container from the
        // layout.
        searchBox = new EditText(this);
        searchBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchBox.setHint("Search");
        // A single-line field with the Done action, so the keyboard offers Done instead of
        // inserting new lines.
        searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchBox.setSingleLine(true);
        searchView.addView(searchBox);
        showSearchBox();
        new AppUsagePingingSystem(this).execute("");
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also runs on tab switches in StructureDialog, which picks up favourites
		// unmarked in the other tab.
		loadStructures();
	}

	private class StructureListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public StructureListAdapter() {
			super();
			inflater = LayoutInflater.from(StructureViewListActivity.this);
		}

		@Override
		public ListData getItem(int arg0) {
			return structures.get(arg0);
		}

		@Override
		public int getCount() {
			return structures.size();
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are simply positions.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			StructureRowHolder rowHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_list_item, null);
				rowHolder = new StructureRowHolder();
				rowHolder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				rowHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
				rowHolder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(rowHolder);
			} else {
				rowHolder = (StructureRowHolder) convertView.getTag();
			}

			ListData data = getItem(position);
			rowHolder.nameView.setText(data.name);
			rowHolder.nameView.setTypeface(null, Typeface.NORMAL);
			rowHolder.iconView.setVisibility(View.VISIBLE);
			// The star is drawn from the in-memory flag, which onFavouriteResult updates after a
			// successful toggle.
			rowHolder.iconView.setImageResource((data.isFavourite == 1) ? R.drawable.fav_item_on : R.drawable.fav_item_off);
			rowHolder.arrowView.setVisibility(View.INVISIBLE);
			rowHolder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AccessToken.getInstance(StructureViewListActivity.this).getAccessToken().equals("")){
						GuestModeAlertMessage guestModeAlertMessage = new GuestModeAlertMessage(StructureViewListActivity.this);
						guestModeAlertMessage.cannotDoNeedsLogin();
					}
					else {
						if (NetworkConnection.checkInternetConnection(StructureViewListActivity.this)) {
							ListData data = getItem(position);
							// Sends the opposite of the current flag. A non-favourite (0) is sent
							// as "add" (1).
							int state = (data.isFavourite == 1) ? 0 : 1;
							int spotId = data.id;
							new ViewListToggleTask(state, position).execute("" + spotId);
						} else {
							String msg = getString(R.string.INTERNET_CONNECTION);
							Toast toast = Toast.makeText(StructureViewListActivity.this, msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 5, 5);
							toast.show();
						}
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called before dismiss because dismissing stops the dialog,
					// and its onStop resets onSaveListener to null.
					if( StructureDialog.onSaveListener != null)
						StructureDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id));

					if(StructureDialog.structure != null && StructureDialog.structure.isShowing())
						StructureDialog.structure.dismiss();
				}
			});

			return convertView;
		}

		class StructureRowHolder {
			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
		}
	}
}
