/*
 * Shows the user's fish catch logs as one list, built from rows in the local SQLite database
 * followed by pages fetched from a server. onCreate blocks until LocalLogLoader has filled
 * localLogs, its parallel lure, method and structure name lists, and displayedLogs. Then, when an
 * access token is present, it starts ServerLogLoader, which the footer button repeats using
 * serverOffset and pageSize. LogListAdapter draws the first loadedCount entries of displayedLogs;
 * a delete goes through showDeleteConfirm, LogDeleteTask and handleDeleteResult, which must remove
 * the same index from every list. selectedIndex is shared by the row buttons, the delete path and
 * onResume, and the filter dialog moves displayedLogs into allLogs and swaps in a
 * FilteredLogAdapter over the matches.
 */
package com.mivavio.fishinmobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.CustomAlertDialog;
import com.mivavio.fishinmobile.dialogs.FilterDialog;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.FishLogConstituentData;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.FishLogFromServerDatabase;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.Rounding;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FishLogActivity extends BaseActivity {
	
	/**
	 * Static handle to the instance most recently created, assigned in onCreate.
	 */
	public static FishLogActivity fishLog;
	/**
	 * When true on resume with an access token, onResume fetches one server log and
	 * ServerLogLoader replaces the entry at selectedIndex instead of appending a page;
	 * ServerLogLoader then sets it back to false.
	 */
	public static boolean editingSuccess = false;
	
	private ListView logListView;
	private View footerView;
	private Button loadMoreButton;
	private LogListAdapter logAdapter;
	private TextView totalLogsText;
	private ImageButton filterButton;
	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;	
	
	/**
	 * "201" selects pounds and ounces in both adapters; any other value selects kilograms.
	 * loadPreferences defaults it to "201".
	 */
	private String 					measurementUnit;
	private SQLiteDatabase 			database;
	private Cursor 					cursor;
	private DatabaseHelper 			databaseHelper;

	/**
	 * Position in displayedLogs of the row whose edit or delete button was last tapped;
	 * LogDeleteTask, handleDeleteResult and onResume all index with it, so it must still point at
	 * that row when they run.
	 */
	private int selectedIndex;	
	/**
	 * Rows added per load, read by loadPreferences; it is also the limit sent with each server
	 * page request.
	 */
	private int pageSize;
	/**
	 * Row count that LogListAdapter reports. It grows by pageSize per load and is capped to a list
	 * size, so displayedLogs can hold entries beyond it that are not drawn.
	 */
	private int loadedCount;
	/**
	 * Number of server logs fetched and still held, sent as the offset of the next page request;
	 * handleDeleteResult lowers it by one when a server log is deleted.
	 */
	private int serverOffset 	= 0;
	
	/**
	 * Buffer for one server request: doInBackground fills it, onPostExecute merges it into
	 * displayedLogs and clears it.
	 */
	private ArrayList<FishLogData> serverLogs 		= new ArrayList<FishLogData>();
	/**
	 * Backing list for LogListAdapter: the local logs first, in LocalLogLoader order, then server
	 * pages in fetch order.
	 */
	private ArrayList<FishLogData> displayedLogs 	= new ArrayList<FishLogData>();
	/**
	 * Matches of the last filter search; FilteredLogAdapter draws this same list.
	 */
	private ArrayList<FishLogData> filteredLogs = new ArrayList<FishLogData>();
	/**
	 * Logs moved out of displayedLogs by a filter search; this class only adds to it.
	 */
	private ArrayList<FishLogData> allLogs 			= new ArrayList<FishLogData>();
	/**
	 * Logs read from the local database, in the same order they were added to displayedLogs.
	 */
	private ArrayList<FishLogData> localLogs			= new ArrayList<FishLogData>();
	
	/**
	 * Names looked up for each local log, kept index-aligned with localLogs; handleDeleteResult
	 * removes the same index from all three.
	 */
	private ArrayList<String> lureNames		= new ArrayList<String>();
	private ArrayList<String> methodNames	= new ArrayList<String>();
	private ArrayList<String> structureNames= new ArrayList<String>();


	
	/**	Class to delete a fish log entry.*/
	private class LogDeleteTask extends AsyncTask<String, Void, String> {
		/**
		 * One value, the IDFish of the selected log, paired with the key in deleteKeys for the
		 * server call.
		 */
		private String[] deleteArgs;
		/**
		 * Set in onPreExecute, which runs on the main thread before doInBackground reads it.
		 */
		private String[] deleteKeys;
		
		public LogDeleteTask(){
			deleteArgs = new String[1];
		}
		/** Deletes the selected log from the local database or from the server.*/
		@Override
		protected String doInBackground(String... params) {
			// Local logs are removed from SQLite with no network call. The reply is built as small
			// JSON-style text so that handleDeleteResult reads its success key the same way it
			// reads the server reply.
			boolean result = displayedLogs.get(selectedIndex).getFlag().equals("local");
			if(result){
				databaseHelper.openDatabase();
				// A return of 1 from deleteFishLog counts as success; any other value, 0 included,
				// counts as failure. The IDFish text must be an integer or parseInt throws.
				long state = databaseHelper.deleteFishLog(Integer.parseInt(displayedLogs.get(selectedIndex).getIDFish()));
				if(state==1)
					result = true;
				else
					result = false;
				
				databaseHelper.close();
				
				if(result)
					return "{success = 1}";
				else
					return "{success = 0}";
					
			}
			// Only server logs reach here; their IDFish is sent as the single request argument.
			deleteArgs[0] = displayedLogs.get(selectedIndex).getIDFish();
			return new NetworkConnection(FishLogActivity.this).webServiceCallURL(ConstantURL.DELETE_FISH_LOG_URL, deleteKeys, deleteArgs, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// onPostExecute runs on the main thread, so handleDeleteResult may update the lists,
			// the adapter and views directly.
			handleDeleteResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			deleteKeys = new String[] { "IDFish" };
		}
	}
	
	
	/** It shows a dialog box asking for confirmation from the user and then deletes the selected log,
	 * locally or on the server. It refreshes data on the list. <br>
	 * It gives a message to the user after the operation is successful or unsuccessful.<br>
	 * It checks the internet connection for logs that are not local.*/
	private void showDeleteConfirm() {
		// Nothing is deleted until Yes is tapped; the Yes listener is attached to the dialog's own
		// button after show().
		final CustomAlertDialog confirmDeleteDialog = new CustomAlertDialog(this);
		confirmDeleteDialog.setTitle("Delete Log");
		confirmDeleteDialog
				.setMessage("The log will be permanently deleted.\n\nAre you sure you want to delete this log?");

		confirmDeleteDialog.show();

		confirmDeleteDialog.btnYes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (confirmDeleteDialog != null && confirmDeleteDialog.isShowing()) {
					confirmDeleteDialog.dismiss();
				}

				// A local log is deleted even offline; a server log needs a connection, otherwise
				// only a toast is shown and the lists stay unchanged.
				boolean checkInternet = NetworkConnection.checkInternetConnection(FishLogActivity.this);
				boolean isLocalLog = displayedLogs.get(selectedIndex).getFlag().equals("local");
				
				if (checkInternet || isLocalLog)
					new LogDeleteTask().execute();
				else {
					Toast t = Toast.makeText(FishLogActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 5, 5);
					t.show();
				}
			}
		});
	}
	
	/**Builds the riggingInfo data array for each Log, and returns that array as a result to be used with log
	 */
	private ArrayList<FishLogConstituentData> buildRiggingList(String fishID)
	{
		// Reads every rigging row for one log and turns each into a titled entry for display. It
		// uses its own DatabaseHelper and closes the cursor, database and helper before returning.
		ArrayList<FishLogConstituentData> rig = new ArrayList<FishLogConstituentData>();
		DatabaseHelper dbh = new DatabaseHelper(this);
		SQLiteDatabase db = dbh.getReadableDatabase();

		// The ID is concatenated into the selection. A null fishID gives the text IDFish=null,
		// which SQL matches to no row, so the result is an empty list.
		Cursor c = db.query("tblLogFishRigging", null, "IDFish=" + fishID, null, null, null, null);
		String inType;

		// With no rows the loop is skipped and an empty list is returned.
		if (c.moveToFirst()) {

			do {
				FishLogConstituentData d = new FishLogConstituentData();
				inType = c.getString(c.getColumnIndex("riggingType"));
				// Every entry gets the same gray rigging icon whatever its type.
				d.setImageId(R.drawable.log_rigging_gray);

				// Float, Note and Connector are matched as literal text, while the other three
				// branches compare against string resources. A type that matches no branch still
				// adds an entry, with only the icon set.
				if (inType.equals("Float")) {
					d.setTitle("Rig Item Float:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));
				}

				else if (inType.equals(getString(R.string.LOG_HEADING_WEIGHT))) {
					d.setTitle("Rig Item Weight:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));

				}

				else if (inType.equals(getString(R.string.LOG_HEADING_MISC))) {
					d.setTitle("Rig Item Misc:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));

				}

				else if (inType.equals("Note")) {
					d.setTitle("Rig Item Note:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));

				}

				else if (inType.equals("Connector")) {
					d.setTitle("Rig Item Connector:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));

				}

				else if (inType.equals(getString(R.string.LOG_HEADING_LINE))) {
					d.setTitle("Rig Item Line:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));

				}

				else if (inType.equals("system") || inType.equals("standard")) {
					d.setTitle("Standard Riggings:");
					d.setDescription(c.getString(c.getColumnIndex("riggingName")));

				}

				rig.add(d);
			} while (c.moveToNext());

		}
		c.close();
		db.close();
		dbh.close();

		return rig;

	}
	
	private class FilteredLogAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<FishLogData> logs;

		public FilteredLogAdapter(Context context, ArrayList<FishLogData> logList) {
			// The list made here is replaced by logList below, so the adapter draws the caller's
			// list itself, not a copy.
			logs = new ArrayList<FishLogData>();
			
			inflater = LayoutInflater.from(context);
			
			logs = logList;
		}

		class FilteredViewHolder {
			TextView dateView;
			TextView titleView;
			ImageButton deleteButton;
		}

		public int getCount() {
			return logs.size();
		}

		public Object getItem(int position) {
			return logs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows for the filter results. The button in the delete slot gets an arrow image and, like
		 * the row itself, opens the detail screen; these rows offer no edit or delete.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			FilteredViewHolder viewHolder;

			// A recycled row reuses its holder from the tag; only new rows inflate the layout and
			// look up the views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fishlog_list_item, null);
				viewHolder = new FilteredViewHolder();
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.TXV_DATE);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.TXV_TITLE);
				viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.IMB_DELETE);
				viewHolder.deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_2_bg));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FilteredViewHolder) convertView.getTag();
			}
			
			
			/** Format the date data from the log to desired format for onscreen display, and prevent a commom crash*/
			SimpleDateFormat dbf = new SimpleDateFormat("yyyy-MM-dd");
			// parse(String) reads only the leading yyyy-MM-dd and ignores what follows, so text in
			// yyyy-MM-dd HH:mm:ss form still parses. Text that does not start with that pattern
			// shows today's date instead.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

			String formattedDate = null;
			Date d;
			try {
				d = dbf.parse(logs.get(position).getCaughtDateTime());

				formattedDate = df.format(d);
			} catch (ParseException e) {
				formattedDate = df.format(new Date());// Use the current date
																			// if parsing fails
			}
			/****************************************************************************************************/
			
			viewHolder.dateView.setText(formattedDate + " " + logs.get(position).getFishName());
			
			// Imperial display: for example, null pounds and null ounces give (0 lbs, 0 oz).
			if(measurementUnit.equals("201"))
			{
				String lbs,weightText,poundsAndOunces;
				
				/** It prevents a common crash and format the weight into lbs & Ounces */
				if(logs.get(position).getWeight_P() == null || logs.get(position).getWeight_P().equals("") || logs.get(position).getWeight_P().equals("null"))
					lbs = "0" + " lbs";
				else
				{	
					lbs = logs.get(position).getWeight_P() + " lbs";
					lbs = Rounding.removeStringDecimalPart(logs.get(position).getWeight_P()) + " lbs";
				}
				// Any of these five zero or missing forms of Weight_O shows as 0 oz; other values
				// go through Rounding.roundToDecimalPlaces with 0 places.
				if(logs.get(position).getWeight_O() == null || logs.get(position).getWeight_O().equals("") || logs.get(position).getWeight_O().equals("0.000") || logs.get(position).getWeight_O().equals("0.0000") || logs.get(position).getWeight_O().equals("null"))
					poundsAndOunces = lbs + ", " + 0;
				else
					poundsAndOunces = lbs + ", " + Rounding.roundToDecimalPlaces(logs.get(position).getWeight_O(), 0);
				/*********************************************************************************/
				
				poundsAndOunces += " oz";
				weightText = "(" + poundsAndOunces + ")";
				viewHolder.titleView.setText(weightText);
			}
			else
			{		
				/** It prevents a common crash and format the weight into kilograms */
				float kgs;
				try{
					// Weight_K may hold a decimal such as "2.000000". Text that is not a number,
					// null included, throws and counts as 0.
					kgs = Float.parseFloat(logs.get(position).getWeight_K());
				}
				catch(NumberFormatException | NullPointerException no)
				{
					kgs		= 0;
				}
				float grams;
				try{
					grams 	= Float.parseFloat(logs.get(position).getWeight_G());
				}
				catch(NumberFormatException | NullPointerException no)
				{
					grams 	= 0;
				}
				// Grams are folded into kilograms: Weight_K 2 and Weight_G 500 give 2.5 before
				// rounding to four places. Missing or non-numeric parts count as 0, so both
				// missing show a zero weight.
				float newKgs 	= kgs + (grams/1000);
				if(newKgs != 0){				
					viewHolder.titleView.setText(Rounding.roundToDecimalPlaces(("" + newKgs), 4)
						+ " kg");
				}
				else{
					viewHolder.titleView.setText(
						Rounding.roundToDecimalPlaces(("" + newKgs), 4) + " kg");
				}
				/***************************************************************************/
			}

			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FishLogActivity.this, FishLogDetailActivity.class);
					i.putExtra("fishData", (Serializable) logs.get(position));
					startActivity(i);
				}
			});

			convertView.setClickable(true);
			convertView.setFocusable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(FishLogActivity.this, FishLogDetailActivity.class);
					i.putExtra("fishData", (Serializable) logs.get(position));
					startActivity(i);
				}
			});

			return convertView;
		}
	}
	
	
	
	
	/**
	 * Main list adapter. getCount returns loadedCount rather than displayedLogs.size(), so rows
	 * appear only as the loaders raise loadedCount, and that count must stay within the list size
	 * for getItem and getView to find an entry.
	 */
	private class LogListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public LogListAdapter(Context context) {		
			inflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			TextView dateView;
			TextView titleView;
			ImageButton editButton;
			ImageButton deleteButton;
			ImageButton localIcon;
		}

		public int getCount() {
			return loadedCount;
		}

		public Object getItem(int position) {
			return displayedLogs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fishlog_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.TXV_DATE);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.TXV_TITLE);
				viewHolder.localIcon = (ImageButton) convertView.findViewById(R.id.IMB_LOCAL_LOG);
				viewHolder.editButton = (ImageButton) convertView.findViewById(R.id.IMB_EDIT);
				viewHolder.editButton.setVisibility(View.VISIBLE);
				viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.IMB_DELETE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Local logs show the local marker and hide edit; server logs show edit. Both branches
			// set both views because a recycled row may come from the other kind.
			if (displayedLogs.get(position).getFlag().equals("local")) {
				viewHolder.localIcon.setVisibility(View.VISIBLE);
				viewHolder.editButton.setVisibility(View.GONE);
			} else {
				viewHolder.localIcon.setVisibility(View.GONE);
				viewHolder.editButton.setVisibility(View.VISIBLE);
			}
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			
			// Same leading yyyy-MM-dd parse as the filtered rows, with today's date when parsing
			// fails.
			SimpleDateFormat dbf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

			String formattedDate = null;
			Date d;
			try {
				d = dbf.parse(displayedLogs.get(position).getCaughtDateTime());

				formattedDate = df.format(d);
			} catch (ParseException e) {
				formattedDate = df.format(new Date());// Use the current date
																				// if parsing fails
			}
			
			viewHolder.dateView.setText(formattedDate + " " + displayedLogs.get(position).getFishName());
			
			
			// Missing pounds blank the weight text before the unit is checked, so a log without
			// Weight_P shows no weight even in kilogram mode, whereas the filtered list shows 0
			// lbs.
			if ((displayedLogs.get(position).getWeight_P() == null) 
				|| displayedLogs.get(position).getWeight_P().equals("") || displayedLogs.get(position).getWeight_P().equals("null")) {
				viewHolder.titleView.setText("");
			} 
			else {
				if (measurementUnit.equals("201")) {
					String lbs, oun, units;
					
					lbs = Rounding.removeStringDecimalPart(displayedLogs.get(position).getWeight_P()) + " lbs";

					if ((displayedLogs.get(position).getWeight_O() == null) || displayedLogs.get(position).getWeight_O().equals("")
						|| displayedLogs.get(position).getWeight_O().equals("0.000") || displayedLogs.get(position).getWeight_O().equals("0.0000")
						|| displayedLogs.get(position).getWeight_O().equals("null"))
					{
						oun = lbs + ", " + 0;
					}
					else {
						oun = lbs + ", " + Rounding.roundToDecimalPlaces(displayedLogs.get(position).getWeight_O(), 0);
					}

					oun += " oz";
					units = "(" + oun + ")";
					viewHolder.titleView.setText(units);
				} 
				else {
					
					/** It prevents a common crash and format the weight into kilograms */
					float kgs;
					try{
						kgs = Float.parseFloat(displayedLogs.get(position).getWeight_K());
					}
					catch(NumberFormatException | NullPointerException no){
						kgs = 0;
					}
					float grams;
					try{
						grams = Float.parseFloat(displayedLogs.get(position).getWeight_G());
					}
					catch(NumberFormatException | NullPointerException no)
					{
						grams = 0;
					}
					// Same kilogram sum as the filtered rows: Weight_K 1.2 and Weight_G 300 give
					// 1.5.
					float newKgs = kgs + (grams / 1000);
					if (newKgs != 0) {
						viewHolder.titleView.setText(Rounding.roundToDecimalPlaces(("" + newKgs), 4) + " kg");
					} else {
						viewHolder.titleView.setText(Rounding.roundToDecimalPlaces(("" + newKgs), 4) + " kg");
					}
					/**********************************************************************/
				}
			}

			// Records the row before opening LogFishActivity so that onResume can reload this log
			// when editingSuccess is set on return. The edit button is gone for local rows, so
			// only server logs reach here.
			viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FishLogActivity.this, LogFishActivity.class);
					i.putExtra("fishData", (Serializable) displayedLogs.get(position));
					selectedIndex = position;
					startActivity(i);
				}
			});
			
			// Records the row for LogDeleteTask and handleDeleteResult, which read selectedIndex
			// after the dialog is confirmed.
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedIndex = position;
					showDeleteConfirm();
				}
			});
			
			convertView.setClickable(true);
			convertView.setFocusable(true);
			// Tapping elsewhere on the row opens the detail screen with the same log.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FishLogActivity.this, FishLogDetailActivity.class);
					i.putExtra("fishData", (Serializable) displayedLogs.get(position));
					startActivity(i);
				}
			});

			return convertView;
		}
	}
	
	
	
	
	/**	Asynchronous task that loads a page of logs from the server and displays them. */
	private class ServerLogLoader extends AsyncTask<Object, Integer, Object> {
		/**
		 * Stays null when onPreExecute finds no connection, which is why onPostExecute checks it
		 * before dismissing.
		 */
		private ProgressDialog pd;
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// An empty fetch leaves displayedLogs unchanged.
			if (serverLogs.size() > 0) {
				if (!editingSuccess) {	
					// Append the loaded logs
					displayedLogs.addAll(serverLogs);
				} 
				else {
					// Replace the edited log
					displayedLogs.remove(selectedIndex);
					// The first fetched log replaces the entry at selectedIndex and keeps its
					// position; this expects a fetch of one log from the edit offset.
					displayedLogs.add(selectedIndex, serverLogs.get(0));
				}
			}
			
			// A reload after editing replaces a single log and does not page
			if (editingSuccess == false) {
				// Paging example: with 5 local logs and pageSize 20, a full page makes
				// displayedLogs 25 and loadedCount 25, so the footer stays. A next page of 7 makes
				// the list 32 and loadedCount 45, which is capped to 32 and removes the footer.
				// serverOffset goes 20, then 27.
				loadedCount = loadedCount + pageSize;
				serverOffset = serverOffset + serverLogs.size();
				
				// A short or empty page pushes loadedCount past the list size; it is then capped
				// and the footer removed, ending paging. An offline run that fetched nothing ends
				// it the same way.
				if (loadedCount > displayedLogs.size()) {
					loadedCount = displayedLogs.size();
					logListView.removeFooterView(footerView);
				}
			} 
			else 
			{
				// Clearing the flag here stops a later resume from reloading the same log again.
				editingSuccess = false;
			}
			logAdapter.notifyDataSetChanged();
			
			// Set the toal log count and the loaded logs
			if(MainActivity.totalLogs == null) {
				totalLogsText.setText(loadedCount + " Logs Found:");
			}
			else {
				totalLogsText.setText(loadedCount + " of " + MainActivity.totalLogs +" Logs Found:");
			}
			// Cleared so the next run starts from an empty buffer, since an offline doInBackground
			// does not touch it.
			serverLogs.clear();
			
			if(pd!=null && pd.isShowing()){
				pd.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Without a connection no dialog is shown and pd stays null.
			boolean checkInternetConnection = NetworkConnection.checkInternetConnection(getApplicationContext());
			if(checkInternetConnection)
				pd = ProgressDialog.show(FishLogActivity.this, "", "Loading logs from server...");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.getProgress();
		}

		protected Object doInBackground(Object... arg) {
			// The connection is checked again in the background; if it is gone nothing is fetched
			// and onPostExecute works on an empty buffer.
			boolean checkInternetConnection = NetworkConnection.checkInternetConnection(getApplicationContext());
			if(checkInternetConnection)
			{
				serverLogs.clear();
				// The two arguments must be Integers, offset then limit, as passed by onCreate,
				// the footer button and onResume.
				int offset = (Integer) arg[0];
				int limit = (Integer) arg[1];
				
				FishLogFromServerDatabase table = new FishLogFromServerDatabase(FishLogActivity.this);
	
				// The buffer field is replaced with the returned list, which onPostExecute then
				// reads.
				serverLogs = table.getServerFishLog(offset, limit);
			}
			return null;
		}

	}
	
	/**
	 * Applies a delete reply to the screen. A null reply does nothing, not even a toast; malformed
	 * text or a success value other than "1" shows the error toast and leaves all lists as they
	 * are.
	 */
	private void handleDeleteResult(String result) {
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);

				if (object.getString("success").equals("1")) {
					Toast toast = Toast.makeText(FishLogActivity.this, "Log deleted successfully.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
					
					// Local logs sit at the start of displayedLogs in localLogs order, as
					// LocalLogLoader adds them, so the same index removes the log from localLogs
					// and its three name lists.
					if (displayedLogs.get(selectedIndex).getFlag().equals("local")) {
						localLogs.remove(selectedIndex);
						lureNames.remove(selectedIndex);
						methodNames.remove(selectedIndex);
						structureNames.remove(selectedIndex);
					} else {
						// Keeps serverOffset equal to the number of server logs still held, since
						// it is the offset of the next page request.
						serverOffset = serverOffset - 1;
					}
					displayedLogs.remove(selectedIndex);
					// Lowered so the drawn count stays within the shortened list.
					loadedCount = loadedCount - 1;
					logAdapter.notifyDataSetChanged();
					
					// If MainActivity's totalLogs is not set
					if(MainActivity.totalLogs == null)
						totalLogsText.setText(loadedCount + " Logs Found:");
					else
					{
						// A numeric totalLogs is reduced by one so the header matches the deletion;
						// "?" (counted offline) stays as it is.
						if (!MainActivity.totalLogs.equals("?"))
							MainActivity.totalLogs = String.valueOf(Integer.parseInt(MainActivity.totalLogs) - 1);
						
						totalLogsText.setText(loadedCount + " of " + MainActivity.totalLogs + " Logs Found:");
					}
				} else {
					Toast toast = Toast.makeText(FishLogActivity.this, "Connection or Server error, Log did not delete.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(FishLogActivity.this, "Connection or Server error, Log did not delete.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 5, 5);
				toast.show();
			}
		}
	}

	private class LocalLogLoader extends AsyncTask<Object, Integer, Object> {
		
		public LocalLogLoader() {
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// The local load also counts as one page. For example, 5 local logs with pageSize 20
			// gives 20, which is capped to 5. The cap is the local count, because the first server
			// page may already be in displayedLogs.
			loadedCount = loadedCount + pageSize;
			Log.e("Local Database", "" + String.valueOf(displayedLogs));
			if (loadedCount > localLogs.size()) {
				loadedCount = localLogs.size();
			}
			logAdapter.notifyDataSetChanged();

			if(MainActivity.totalLogs == null) {
				totalLogsText.setText(loadedCount + " Logs Found:");
			}
			else {
				totalLogsText.setText(loadedCount + " of " + MainActivity.totalLogs +" Logs Found:");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected Object doInBackground(Object... arg) {

			String query;
			
			// The readable database is kept in the field and closed at the end of doInBackground,
			// after the name lookups that reuse it.
			database = databaseHelper.getReadableDatabase();

			// Column order fixes the indexes read below, 0 to 43; a column added or moved here
			// must be matched in the getString calls.
			query = "SELECT FishName, Weight_P, Weight_O, Weight_K, Weight_G, Length_In, Length_Cm, CaughtDateTime, "
					+ "CaughtLocDesc, Imgpath, Videopath, Audiopath, Girth_In, Girth_Cm, Length_Ft, Length_Mt, TempF, TempC, "
					+ "FishCreateDate, FishModdate, WaterTempF, WaterTempC, FishRigging, IDFishLureID, IDFishMethodID, "
					+ "IDFishStructureId, IDFishScenarioId, note, depth_Mt, depth_Ft, IDFishScenarioTypeId, IDFish, "
					+ "LureIsCustom, CaughtGPSLat, CaughtGPSLong, WindSpeedMPH, WindSpeedKMPH, WindDirection, "
					+ "PrecipitationIN, PrecipitationMM, Pressure, VisibilityMt, VisibilityKm, WeatherImage"
					+ " FROM LogFishtbl" 
					+ " WHERE " 	+ databaseHelper._IDFishUserIdForSQL("IDFishUserId") 
					+ " ORDER BY IDFish DESC;";

			// Rows come newest first by IDFish, limited by the condition databaseHelper builds for
			// the IDFishUserId column.
			cursor = database.rawQuery(query, null);
		
			FishLogData fishData;
			while (cursor.moveToNext()) {
				fishData = new FishLogData();
				fishData.setFishName(cursor.getString(0));
				fishData.setWeight_P(cursor.getString(1));
				fishData.setWeight_O(cursor.getString(2));
				fishData.setWeight_K(cursor.getString(3));
				fishData.setWeight_G(cursor.getString(4));
				fishData.setLength_In(cursor.getString(5));
				fishData.setLength_Cm(cursor.getString(6));
				// The raw text is stored first so it remains when the conversion below fails.
				fishData.setCaughtDateTime(cursor.getString(7));
				// The log screen stores "MM/dd/yyyy h:mm a"; the lists, filter and detail read the
				// server's "yyyy-MM-dd HH:mm:ss".
				try {
					fishData.setCaughtDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("MM/dd/yyyy h:mm a").parse(cursor.getString(7))));
				} catch (ParseException e) {
				}
				fishData.setCaughtLocDesc(cursor.getString(8));
				fishData.setImgpath(cursor.getString(9));
				fishData.setVideopath(cursor.getString(10));
				fishData.setAudiopath(cursor.getString(11));
				fishData.setGirth_In(cursor.getString(12));
				fishData.setGirth_Cm(cursor.getString(13));
				fishData.setLength_Ft(cursor.getString(14));
				fishData.setLength_Mt(cursor.getString(15));
				fishData.setTempF(cursor.getString(16));
				fishData.setTempC(cursor.getString(17));
				fishData.setFishCreateDate(cursor.getString(18));
				fishData.setFishModdate(cursor.getString(19));
				fishData.setWaterTempF(cursor.getString(20));
				fishData.setWaterTempC(cursor.getString(21));
				fishData.setRiggingIDs(cursor.getString(22));
				fishData.setIDFishLureID(cursor.getString(23));
				fishData.setIDFishMethodID(cursor.getString(24));
				fishData.setIDFishStructureId(cursor.getString(25));
				fishData.setIDFishScenarioId(cursor.getString(26));
				fishData.setNote(cursor.getString(27));
				fishData.setdepth_Mt(cursor.getString(28));
				fishData.setdepth_Ft(cursor.getString(29));
				fishData.setIDFishScenarioTypeId(cursor.getString(30));
				fishData.setIDFish(cursor.getString(31));
				fishData.setLureIsCustom(cursor.getString(32));
				fishData.setCaughtGPSLat(cursor.getString(33));
				fishData.setCaughtGPSLong(cursor.getString(34));
				fishData.setWindSpeedMPH(cursor.getString(35));
				fishData.setWindSpeedKMPH(cursor.getString(36));
				fishData.setWindDirection(cursor.getString(37));
				fishData.setPrecipitationIN(cursor.getString(38));
				fishData.setPrecipitationMM(cursor.getString(39));
				fishData.setPressure(cursor.getString(40));
				fishData.setVisibilityMt(cursor.getString(41));
				fishData.setVisibilityKm(cursor.getString(42));
				
				fishData.setWeatherImage(cursor.getString(43));
				
				// The flag decides local handling in the adapter, the delete task and
				// handleDeleteResult.
				fishData.setFlag("local");

				localLogs.add(fishData);
			}
			
			cursor.close();

			// The names are read back by index i below, so each of lureNames, methodNames and
			// structureNames has to gain one entry per log, in the same order. An empty string
			// stands in when the ID is null, empty, the literal text "null" or matches no row.
			for(int i=0;i<localLogs.size();i++)
			{
				if(localLogs.get(i).getIDFishLureID() != null && (!localLogs.get(i).getIDFishLureID().equals("null")) && (!localLogs.get(i).getIDFishLureID().equals("")))
				{
					// LureIsCustom "0" looks the lure up in Lures, "1" in tbllurecustom, and any
					// other value records an empty name.
					if(localLogs.get(i).getLureIsCustom().equals("0"))
					{
						query = "SELECT LureName FROM Lures WHERE Lure_id="
								+ localLogs.get(i).getIDFishLureID();
					
				    	cursor = database.rawQuery(query, null);
				    	String lureName;
				    	while (cursor.moveToNext()) {
				    		lureName = cursor.getString(0);			    		
				    		// Appending "" turns a NULL column into the text null, so a NULL
				    		// LureName is stored as that word.
				    		lureName += "";
				    		lureNames.add(lureName);
				    	}
				    	cursor.close();
					}
					else if(localLogs.get(i).getLureIsCustom().equals("1"))
					{
						query = "SELECT CLurename FROM tbllurecustom WHERE CusLureId="
								+ localLogs.get(i).getIDFishLureID();
					
				    	cursor = database.rawQuery(query, null);
				    	String CLurename;
				    	while (cursor.moveToNext()) {
				    		CLurename = cursor.getString(0);			    		
				    		CLurename += "";
				    		lureNames.add(CLurename);
				    	}
				    	cursor.close();
					}
					else
					{
						lureNames.add("");
					}
				}
				else
				{
					lureNames.add("");
				}
				
				if(localLogs.get(i).getIDFishMethodID() != null && (!localLogs.get(i).getIDFishMethodID().equals("null")) && (!localLogs.get(i).getIDFishMethodID().equals("")))
				{
					query = "SELECT methname FROM methods WHERE methid="
							+ localLogs.get(i).getIDFishMethodID();
					
					cursor = database.rawQuery(query, null);
					String methname;
					while (cursor.moveToNext()) {
						methname = cursor.getString(0);			    		
						methname += "";
						methodNames.add(methname);
				    }
				    cursor.close();
				    
				}
				else
				{
					methodNames.add("");
				}
				
				if(localLogs.get(i).getIDFishStructureId() != null && (!localLogs.get(i).getIDFishStructureId().equals("null")) && (!localLogs.get(i).getIDFishStructureId().equals("")))
				{
					query = "SELECT name FROM structures WHERE strucid="
							+ localLogs.get(i).getIDFishStructureId();
					
					cursor = database.rawQuery(query, null);
					String structureName;
					while (cursor.moveToNext()) {
						structureName = cursor.getString(0);			    		
						structureName += "";
						structureNames.add(structureName);
				    }
				    cursor.close();
				}
				else
				{
					structureNames.add("");
				}
			
				// A size still equal to i means the lookup for log i matched no row, so an empty
				// name is added to keep the index aligned before it is read below.
				if(lureNames.size() == i) lureNames.add("");
				if(methodNames.size() == i) methodNames.add("");
				if(structureNames.size() == i) structureNames.add("");

				// This is the same object held in localLogs, so the names set here are seen
				// through both lists.
				FishLogData log = localLogs.get(i);
				log.setLureName(lureNames.get(i));
				log.setMethodname(methodNames.get(i));
				log.setStructureName(structureNames.get(i));
				
				// Each local log opens its own helper in buildRiggingList, one rigging query per
				// log.
				log.setFishRiggingsDisplay(buildRiggingList(log.getIDFish()));
				
				log.setFlag("local");
				// Added in localLogs order, which handleDeleteResult relies on when it removes by
				// index.
				displayedLogs.add(log);
			
			}
			
			cursor.close();
			database.close();
			
			return null;
		}
	}
	
	/**
	 * Layout resource for this screen.
	 */
	public int getLayoutXML() {
		return R.layout.fishlogs;
	}
	
	public int getMenuId() {
		return 1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Created before LocalLogLoader runs, since its doInBackground and LogDeleteTask use it.
		databaseHelper = new DatabaseHelper(this);
		
		fishLog = this;
		
		// Get the footer view and the button
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer and its button must exist before loadPreferences, which sets the button text.
		footerView = inflater.inflate(R.layout.listfooter_loadmore, null, false);
		loadMoreButton = (Button) footerView.findViewById(R.id.footer_1);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs before either loader so pageSize is set for the first load and the first server
		// request.
		loadPreferences();
		
		// Load local logs first 
		try {
			// get() blocks the main thread until doInBackground has read the local rows.
			// onPostExecute is queued on the main thread and runs only after onCreate returns, by
			// which time logAdapter and totalLogsText are assigned.
			new LocalLogLoader().execute(0).get(); // Wait if it is still storing data
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		// Server logs are fetched only with a non-empty access token; without one the list holds
		// local logs only.
		if(!AccessToken.getInstance(this).getAccessToken().equals(""))
		{
			// Load first batch from server
			new ServerLogLoader().execute(serverOffset, pageSize);
		}
		
		// Configure the ListView and its adapter
		totalLogsText = (TextView) findViewById(R.id.totallogs);
		
		logListView = (ListView) findViewById(R.id.LSV_LOGS);
		// The footer is added before setAdapter, which older Android releases require for footer
		// views.
		logListView.addFooterView(footerView);
		
		logAdapter = new LogListAdapter(this);
		logListView.setAdapter(logAdapter);
		
		
		/** Configure the LOAD MORE LOG button to load more logs from the server,
		 * if the access token is not a blank string. */
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap requests the next pageSize logs starting at serverOffset.
				boolean hasAccessToken = !AccessToken.getInstance(FishLogActivity.this).getAccessToken().equals("");
				
				if (hasAccessToken)
				new ServerLogLoader().execute(serverOffset, pageSize);
			}
		});
		
		// Configure the Create New Log
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		// This activity finishes when a new log is started, so the list is not kept behind the
		// new-log screen.
		imbRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent logFishIntent = new Intent(FishLogActivity.this, LogFishActivity.class);
				startActivity(logFishIntent);
				finish();
			}
		});
		
		// Configure the Filters dialog
		filterButton = (ImageButton) findViewById(R.id.IMB_FILTER);
		
		filterButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final FilterDialog filterDialog = new FilterDialog(FishLogActivity.this);
				
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(filterDialog.getWindow().getAttributes());
				// The dialog spans the screen width; the attributes are applied after show().
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				
				filterDialog.show();
				filterDialog.getWindow().setAttributes(params);
				
				filterDialog.searchButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Every search first moves displayedLogs into allLogs and empties
						// displayedLogs. After the first search displayedLogs is already empty, so
						// later searches add nothing and filter the same allLogs.
						allLogs.addAll(displayedLogs);
						displayedLogs.clear();
						filteredLogs.clear();
						
						String date = (String) filterDialog.dateDescTextView.getText();
						String spec = (String) filterDialog.speciesDescTextView.getText();
						
						// A chosen date range takes priority; the species is used only when the
						// date label is empty or still the prompt.
						if(date != null && !date.equals("")&& !date.equals("Tap to select Date.")){
							
							// The label is split on the dash into the from and to bounds; if
							// either fails to parse, both fall back to the current time.
							String[] temp = date.split("-");
							SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
							  
							Date newDateFrom;
							Date newDateTo;
							try {
								// The label reads "MM/dd/yyyy - MM/dd/yyyy"; the logs hold yyyy-MM-dd.
								newDateFrom = new SimpleDateFormat("MM/dd/yyyy").parse(temp[0].trim());
								newDateTo = new SimpleDateFormat("MM/dd/yyyy").parse(temp[1].trim());
							} catch (ParseException e) {
								newDateFrom = new Date();
								newDateTo = new Date();
							}
							
							for(int i=0;i<allLogs.size();i++){
								Date compareWith = null;
								try {
									// Reads only the leading yyyy-MM-dd, giving midnight of the
									// catch day; logs whose date text does not parse are left out.
									compareWith = sdfDate.parse(allLogs.get(i).getCaughtDateTime());
								} catch (ParseException e) {
									continue;
								}
								
								// Both ends are inclusive: a log on the last day parses to the
								// same midnight as newDateTo and is kept through the equals check.
								if((compareWith.after(newDateFrom) && compareWith.before(newDateTo)) || compareWith.equals(newDateFrom) || compareWith.equals(newDateTo))
								{
									filteredLogs.add(allLogs.get(i));
								}
								
							}
							
							totalLogsText.setText(filteredLogs.size() + " Logs found for " + date);
							
							
						}
						else{
							// The species must equal the fish name exactly. With neither a date
							// nor a species chosen, the results are empty and the header text is
							// left unchanged.
							if(!spec.equals("Tap to select a species.")){
								
								
								for(int i=0;i<allLogs.size();i++){
									if(spec.equals(allLogs.get(i).getFishName())){
										filteredLogs.add(allLogs.get(i));
									}
									
								}
								
								totalLogsText.setText(filteredLogs.size() + " Logs found for " + spec);
							}
						}
						
						
						
						
						FilteredLogAdapter filteredLogAdapter = new FilteredLogAdapter(FishLogActivity.this, filteredLogs);
						
						// Shows the results in place of the main list; the footer is removed, so
						// no more pages can be requested from this view.
						logListView.setAdapter(filteredLogAdapter);
						logListView.removeFooterView(footerView);
						
						
						
						if (filterDialog != null && filterDialog.isShowing()) {
							filterDialog.dismiss();
						}
						
					}
				});
			}
		});
		
		// Configure the Preference Listener
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {			
			// Redraws with the new unit and page size whenever any preference changes.
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				loadPreferences();
				logAdapter.notifyDataSetChanged();
			}
		};
		// SharedPreferences keeps its listeners only weakly, so the field holds this one to keep
		// it registered.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		
		new AppUsagePingingSystem(FishLogActivity.this).execute("");
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		displayedLogs.clear();
		serverLogs.clear();
		
		System.gc();
	}

	protected void onResume() {
		super.onResume();
		
		/**	Refresh the log list when user clicked Done at the created or updated log. */
		if (!(AccessToken.getInstance(this).getAccessToken().equals("") == true) && editingSuccess == true) {
			// Get the valid offset for server loading and its limit
			final int EDITED_LIMIT = 1;
			// Server logs follow the local ones in displayedLogs, so this turns the row position
			// into a server offset: with 5 local logs, row 8 gives offset 3 and a limit of one.
			int editOffset = selectedIndex - localLogs.size();
			
			// Reload a single log only
			new ServerLogLoader().execute(editOffset, EDITED_LIMIT);
		}
	}
	
	private void loadPreferences() {
		// Defaults apply when the keys are unset: "201" for the unit and "20" for the page size.
		measurementUnit = preferences.getString(getString(R.string.measurement_unit_key), "201");

		String indexValue = preferences.getString(getString(R.string.index_key), "20");

		try {
			// The page size is stored as text; a value that is not an integer, such as 10.5, falls
			// back to 20.
			pageSize = Integer.parseInt(indexValue);
		} catch (NumberFormatException e) {
			pageSize = 20; //Set default if not number
		}
		
		loadMoreButton.setText("Load More Fish Logs");
	}
}
