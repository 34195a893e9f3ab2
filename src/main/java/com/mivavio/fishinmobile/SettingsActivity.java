/*
 * A preference screen for the app's settings, loaded from R.xml.preference, whose handlers are
 * wired up in onCreate. Whether the login_prefs file holds a user id decides if the profile
 * category is shown, if uploads are allowed and if the password option works. Confirmed actions
 * start AsyncTasks: LogUploadTask sends the logs chosen from FishLogToServerDatabase and shows its
 * progress in a notification, and ChangePasswordTask posts a new password to a web service. Each
 * preference change stamps a last-changed time, and each onPause starts a sync with the server.
 * The change listener is registered in onResume and removed in onPause, so edits are only stamped
 * while the screen is in front.
 */
package com.mivavio.fishinmobile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.DateTimeDialog;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.FishLogToServerDatabase;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.PreferencesHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Action of the broadcast sent when the user confirms the reset of the in-progress log; it is
	 * public and static so other classes can use the same string.
	 */
	public static String mandatoryFieldsBroadcastAction = "com.mivavio.fishinmobile.mandatoryFieldsReset";

	/** Vars for LogUploadTask */
	private int screenWidth;
	/**
	 * The screen size is read once in onCreate and is used only as constructor arguments for
	 * FishLogToServerDatabase.
	 */
	private int screenHeight;
	/**
	 * Created in onCreate; the upload dialogs and LogUploadTask.doInBackground both use this one
	 * instance.
	 */
	private FishLogToServerDatabase objfishLogDatabase;
	/**
	 * Reassigned by each upload path just before that list is handed to a new LogUploadTask.
	 */
	private ArrayList<FishLogData> objLoglist;
	/** Resources of the app */
	private Resources resources;

	/** Vars for reset log */
	private Preference resetLog;

	/** Var for upload pending logs feature */
	private Preference uploadPendingLogs;
	/**
	 * Read once in onCreate from login_prefs; an empty string means no user is logged in. It is
	 * not read again while the activity lives.
	 */
	private String loggedInUserId;
	/**
	 * Stays null unless a user id was found, because it is looked up only inside that branch.
	 */
	private Preference passwordPreference = null;

	/**
	 * Shows a one-button dialog; OK cancels it and nothing else happens.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Alert!");
		dialog.setMessage(message).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		dialog.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// / load the xml preference file <preference.xml>
		addPreferencesFromResource(R.xml.preference);

		// Load all the default values as in preferences.xml
		PreferenceManager.setDefaultValues(this, R.xml.preference, false);

		// get the preference screen that we want to modify
		PreferenceScreen prefScreen = getPreferenceScreen();

		// get the resource of the app
		resources = getResources();

		// **************** Getting Screen Resolution Dimensions
		// *****************//
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// **************** Creating new instance of database class
		// *****************//
		objfishLogDatabase = new FishLogToServerDatabase(this, screenWidth,
				screenHeight);

		// find userID stored in system
		SharedPreferences loginPrefs = this.getSharedPreferences("login_prefs",
				0);
		// Mode 0 is Context.MODE_PRIVATE; a missing key gives "", which counts as logged out.
		loggedInUserId = loginPrefs.getString("userId_key", "");

		// if user isn't logged in, remove profile category
		if (loggedInUserId.equals("")) {
			// The profile category is taken off the screen for logged-out users; the password
			// lookup further down is guarded by the same empty-id check.
			PreferenceCategory profileCategory = (PreferenceCategory) prefScreen
					.findPreference(getString(R.string.profile_category_key));
			prefScreen.removePreference(profileCategory);
		}

		// Accepts only whole numbers from 1 to 12. "7" returns true and is saved; "0" or "13"
		// shows a toast and returns false, so the old value stays; "abc" throws
		// NumberFormatException and is rejected with no message.
		EditTextPreference morseSpeedPref = (EditTextPreference) findPreference(resources
				.getString(R.string.morse_speed_key));
		morseSpeedPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference pref,
							Object newValue) {
						int speed;
						try {
							speed = Integer.parseInt((String) newValue);
							if (speed > 0 && speed < 13) {
								return true;
							} else {
								Toast.makeText(SettingsActivity.this,
										"Value has to be between 1 and 12.",
										Toast.LENGTH_SHORT).show();
								return false;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return false;
						}
					}
				});

		// ***************Reset log feature *****************//
		resetLog = findPreference(resources
				.getString(R.string.reset_new_fish_log_key));
		// assigning click listener
		resetLog.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			// Nothing is erased until the user picks Yes in the confirmation dialog.
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// /New AlertDialog for confirmation
				AlertDialog.Builder clearAllAlert = new AlertDialog.Builder(
						SettingsActivity.this);
				clearAllAlert.setTitle(getString(R.string.GLOBAL_RESET));
				clearAllAlert.setIcon(android.R.drawable.ic_dialog_alert);
				clearAllAlert
						.setMessage(
								"Are you sure you want to erase your in-progress Fish Log?")
						.setPositiveButton(
								getString(R.string.GLOBAL_YES),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Broadcast that the mandatory
										// interface fields have to be reset
										Intent intent = new Intent();
										// The broadcast is sent before the saved file is deleted;
										// receivers get no data besides the action.
										intent.setAction(mandatoryFieldsBroadcastAction);
										SettingsActivity.this
												.sendBroadcast(intent);

										// line to delete file: logFish
										String filepath = getFilesDir()
												+ "/logFish.ser";
										// logFish.ser sits in the app's internal files directory;
										// delete runs only if the file exists, and its boolean
										// result is ignored.
										File file = new File(filepath);
										if (file.exists()) {
											file.delete();
										}
									}
								})
						.setNegativeButton(getString(R.string.GLOBAL_NO),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
				clearAllAlert.show();
				// Returning true marks the click as handled.
				return true;
			}
		});

		// ***************Upload unsynced logs to server feature
		// *****************//
		uploadPendingLogs = findPreference(resources
				.getString(R.string.upload_unsynched_logs_key));
		uploadPendingLogs
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference arg0) {

						// Logged-out users get a toast and no dialog.
						if (loggedInUserId.equals("")) {
							Toast msg = Toast.makeText(SettingsActivity.this,
									"You need to be logged in to do this.",
									Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, 5, 5);
							msg.show();
							return true;
						}

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
								SettingsActivity.this);
						alertBuilder.setTitle("Clear All");
						alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
						alertBuilder
								.setMessage(
										"Are you sure you want to upload unsynched logs?")
								.setPositiveButton(
										getString(R.string.GLOBAL_YES),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// true is the flag passed to readInternalTable in
												// this branch; the same call yields both the size
												// check and the list that is iterated.
												Boolean uploaded = true;
												// check for internet
												// connection
												if (NetworkConnection
														.checkInternetConnection(getApplicationContext())) {
													// The new empty list is replaced at once by the
													// table result.
													objLoglist = new ArrayList<FishLogData>();
													objLoglist = objfishLogDatabase
															.readInternalTable(uploaded);
													// An empty result skips the size scan and shows the
													// "no unsynched logs" toast.
													if (objLoglist.size() > 0) {
														List<FishLogData> unUploadedLogs = objfishLogDatabase
																.readInternalTable(uploaded);
														long sum = 0;
														File f = null;
														boolean hasMultimedia = false;
														ArrayList<FishLogData> smallLogs = new ArrayList<FishLogData>();

														// sum up the size of the local
														// attachments; logs without any
														// existing local attachment count
														// as small logs
														for (FishLogData fishLog : unUploadedLogs) {
															// Reset for each log, so one log's attachments never
															// mark the next as having multimedia.
															hasMultimedia = false;
															// A path counts only if it is non-null, does not
															// contain "http", is not empty and is not the text
															// "null", and the file exists. Each of the audio,
															// image and video files that passes adds its length
															// to sum.
															if (fishLog
																	.getAudiopath() != null
																	&& !fishLog
																			.getAudiopath()
																			.contains(
																					"http")
																	&& !fishLog
																			.getAudiopath()
																			.equals("")
																	&& !fishLog
																			.getAudiopath()
																			.equals("null")) {
																f = new File(
																		fishLog.getAudiopath());
																if (f.exists()) {
																	sum = sum
																			+ f.length();
																	hasMultimedia = true;
																}
															}

															if (fishLog
																	.getImgpath() != null
																	&& !fishLog
																			.getImgpath()
																			.contains(
																					"http")
																	&& !fishLog
																			.getImgpath()
																			.equals("")
																	&& !fishLog
																			.getImgpath()
																			.equals("null")) {
																f = new File(
																		fishLog.getImgpath());
																if (f.exists()) {
																	sum = sum
																			+ f.length();
																	hasMultimedia = true;
																}
															}

															if (fishLog
																	.getVideopath() != null
																	&& !fishLog
																			.getVideopath()
																			.contains(
																					"http")
																	&& !fishLog
																			.getVideopath()
																			.equals("")
																	&& !fishLog
																			.getVideopath()
																			.equals("null")) {
																f = new File(
																		fishLog.getVideopath());
																if (f.exists()) {
																	sum = sum
																			+ f.length();
																	hasMultimedia = true;
																}
															}

															// Logs with no counted local file are kept for the
															// "Sync only small logs" choice.
															if (!hasMultimedia) {
																smallLogs
																		.add(fishLog);
															}

														}

														// A final reference is needed so the anonymous
														// listener below can capture the list.
														final ArrayList<FishLogData> finalSmallLogs = smallLogs;

														// The threshold is 500000 bytes. For example, a
														// 300000-byte image plus a 250000-byte video gives
														// 550000 and shows the warning, while 400000 in
														// total goes straight to the upload below.
														if (sum > 500000) {
															// The dialog cannot be cancelled, so the user must
															// pick one of three buttons: upload everything,
															// upload only logs without attachments, or do
															// nothing.
															new AlertDialog.Builder(
																	SettingsActivity.this)
																	.setTitle(
																			"Warning")
																	.setMessage(
																			"Fishlog contains "
																					+ FileUtils.byteCountToDisplaySize(sum)
																					+ " of attachments."
																					+ " Are you sure to sync all of them now ?")
																	.setPositiveButton(
																			"Sync All",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int arg1) {

																					// "Sync All" reads the table again instead of
																					// reusing unUploadedLogs, so it sends whatever the
																					// table holds at the moment of the click.
																					objLoglist = objfishLogDatabase
																							.readInternalTable(true);
																					if (objLoglist
																							.size() > 0) {
																						new LogUploadTask()
																								.execute(objLoglist);
																					}
																				}
																			})
																	.setNeutralButton(
																			"Sync only small logs",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					// Only logs for which no attachment file was found
																					// are sent; if every log has one, no task starts.
																					objLoglist = finalSmallLogs;
																					if (objLoglist
																							.size() > 0) {
																						new LogUploadTask()
																								.execute(objLoglist);
																					}
																				}
																			})
																	.setNegativeButton(
																			"Don't sync now",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					dialog.dismiss();

																				}
																			})
																	.setCancelable(
																			false)
																	.create()
																	.show();
														} else {
															// Under the threshold, the whole table result is
															// uploaded without asking.
															objLoglist = objfishLogDatabase
																	.readInternalTable(uploaded);
															if (objLoglist
																	.size() > 0) {
																new LogUploadTask()
																		.execute(objLoglist);
															}
														}
													} else {
														Toast msg = Toast
																.makeText(
																		SettingsActivity.this,
																		"There are no unsynched logs to upload.",
																		Toast.LENGTH_LONG);
														msg.setGravity(
																Gravity.CENTER,
																5, 5);
														msg.show();
													}
												}

												else {
													// When there is no connection, nothing is read from
													// the table.
													showAlert("This feature isn't available for use in offline mode!");
												}
											}
										})
								.setNegativeButton(getString(R.string.GLOBAL_NO),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						alertBuilder.show();

						return true;
					}
				});

		// *****************Password Change Settings
		// ***********************//
		// if user is registered then add password change feature
		if (!loggedInUserId.equals("")) {
			// Only reached when a user id exists, so the profile category was not removed above.
			passwordPreference = findPreference(getString(R.string.password_key));
			// add new password change feature.
			passwordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Connectivity is checked before the dialog opens, not when Change is pressed.
					if (!NetworkConnection
							.checkInternetConnection(SettingsActivity.this)) {
						showAlert("Sorry, can't change password in offline mode.");
						return true;
					}

					final EditText input = new EditText(SettingsActivity.this);
					// The password variation masks the typed characters.
					input.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					AlertDialog.Builder alert = new AlertDialog.Builder(
							SettingsActivity.this);
					alert.setTitle("Change Password");
					alert.setMessage("Enter new password");
					alert.setView(input);

					alert.setPositiveButton("Change",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String value = input.getText().toString();
									// An empty entry just closes the dialog without a request or a
									// message.
									if (value.isEmpty())
										return;

									new ChangePasswordTask().execute(value);
								}
							});

					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});

					alert.create().show();
					return true;
				}
			});
		}

		// ****Start app usage pinging*****//
		AppUsagePingingSystem appUsageTimer = new AppUsagePingingSystem(this);
		// A new pinging task is constructed and started on each onCreate, so each recreation of
		// the activity starts another one.
		appUsageTimer.execute("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default handling finishes the activity, so the caller
		// receives RESULT_OK on Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// A server sync starts on every pause, whether or not anything changed.
		super.onPause();

		// Sync saved preferences here
		new PreferencesSyncTask().execute();

		// Release the sharedPreference listener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with the unregister in onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Either name key rebuilds "first last" into name_key in login_prefs. For example, "A" and
		// "" give "A " with a trailing space, because the space is always inserted.
		if (key.equals(getString(R.string.first_name_key))
				|| key.equals(getString(R.string.last_name_key))) {

			String firstName = sharedPreferences.getString(
					getString(R.string.first_name_key), "");
			String lastName = sharedPreferences.getString(
					getString(R.string.last_name_key), "");

			String fullName = firstName + " " + lastName;

			this.getSharedPreferences("login_prefs", 0).edit()
					.putString("name_key", fullName).commit();
		}

		// Update the last updated time so that the system can sync
		// preferences data with server accordingly
		if (!key.equals(getString(R.string.settings_last_changed_by_user_key))) {
			// Every key except the timestamp key itself stamps the time in local 24-hour format.
			// Skipping that key stops the commit below from setting off another stamp when it
			// notifies this listener.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDate = sdf.format(new Date());
			sharedPreferences
					.edit()
					.putString(
							getString(R.string.settings_last_changed_by_user_key),
							currentDate).commit();
		}
	}

	// ***** Asynctask to call sync-prefs webservice **************//
	class PreferencesSyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute on the UI thread and then used in doInBackground.
		 */
		PreferencesHelper helper;

		@Override
		protected void onPreExecute() {
			helper = new PreferencesHelper(SettingsActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			helper.syncWithServer();
			return null;
		}

	}// Asynctask end as PreferencesSyncTask

	// ****Aynctask as LogUploadTask to upload logs to server in bulk******//
	class LogUploadTask extends AsyncTask<ArrayList<FishLogData>, Integer, Integer> {

		private NotificationManager mNotificationManager;

		/**
		 * Used both as the notification id and as the PendingIntent request code, so every upload
		 * task updates the same notification.
		 */
		private int notifyId = 1;

		private Intent contentIntent;

		private PendingIntent pContentIntent;

		private RemoteViews bigView;

		private Notification notification;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// INIT NOTIFICATION //
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			contentIntent = new Intent(SettingsActivity.this,SettingsActivity.class);
			// Tapping the notification opens SettingsActivity; the flags are 0.
			pContentIntent = PendingIntent.getActivity(SettingsActivity.this, notifyId, contentIntent, 0);
			bigView = new RemoteViews(getPackageName(),R.layout.notification_uploader);

			notification = new Notification();
			notification.contentIntent = pContentIntent;
			// Ongoing notifications cannot be swiped away. onPostExecute clears this flag, so the
			// completed notification can be dismissed.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			notification.contentView = bigView;
			// The timestamp is written into the custom layout before the first notify.
			bigView.setTextViewText(R.id.timeStamp,DateTimeDialog.getStringFromDate(new Date()));
			mNotificationManager.notify(notifyId, notification);
		}
		
		@Override
		protected Integer doInBackground(ArrayList<FishLogData>... params) {

			// Progress is published before log i is sent, so 4 logs report 0, 25, 50 and 75; the
			// full bar is set only in onPostExecute.
			int size = params[0].size();
			ArrayList<FishLogData> _log = null;
			for (int i = 0; i < params[0].size(); i++) {
				publishProgress((int) (((float) i / size) * 100));
				// Each pass reassigns the same list from params[0].
				_log = params[0];
				// send log data to server
				objfishLogDatabase.sendLogToServer(_log.get(i), null, true, false);
			}
			// The result is always null; onPostExecute does not read it.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs after the loop ends, whatever each send did.
			notification.contentView.setTextViewText(R.id.progress,"Uploading Complete");
			// A full, determinate bar replaces the percentage bar once every log has been
			// sent.
			notification.contentView.setProgressBar(R.id.progressBar, 100, 100, false);
			// Clearing the ongoing flag lets the user dismiss the finished notification.
			notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(notifyId, notification);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Caps the value at 100; with the pre-send calculation above, values stay under 100
			// anyway.
			if (values[0] >= 100)
				values[0] = 100;

			notification.contentView.setProgressBar(R.id.progressBar, 100,
					values[0], false);
			mNotificationManager.notify(notifyId, notification);
		}

	}

	/**
	 * Sends the password typed in the dialog and reports the JSON reply in a toast.
	 */
	class ChangePasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String newPassword = params[0];
			// The request carries one field, "pwd", set to the new password.
			String[] key = { "pwd" };
			String[] value = { newPassword };

			NetworkConnection nc = new NetworkConnection(SettingsActivity.this);
			String url = ConstantURL.CHANGE_PASSWORD_URL;
			String result = nc
					.webServiceCallURL(url, key, value, Boolean.TRUE);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply ends the task without any message to the user.
			if (result == null)
				return;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only the string "1" counts as success. For any other value the "error" field is
				// shown; if either key is missing, JSONException is thrown and only logged.
				String success = jsonObject.getString("success");
				Toast msg;
				if (!success.equals("1")) {
					String failureReason = jsonObject.getString("error");
					msg = Toast.makeText(SettingsActivity.this,
							"Error occurred while changing password: "
									+ failureReason, Toast.LENGTH_LONG);
				} else {
					msg = Toast.makeText(SettingsActivity.this,
							"Password changed successfully.",
							Toast.LENGTH_SHORT);
				}
				msg.show();
			} catch (JSONException e) {
				// An unparseable reply is logged together with the raw text, and no toast is
				// shown.
				Log.e("FishingMobile",
						"Invalid response while changing password: " + result, e);
			}
		}

	}
}
