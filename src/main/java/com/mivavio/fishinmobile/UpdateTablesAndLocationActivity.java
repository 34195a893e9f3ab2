/*
 * Shown while the app starts up: it uploads fish logs still stored only on the device, refreshes
 * the local tables from the server, then requests a location fix and finishes with RESULT_OK.
 * onCreate builds the views, picks a banner ad and creates the log uploader. onStart chooses which
 * logs to send, asking first when attachments are large, and runs UpdateTablesTask. That task's
 * onPostExecute calls startLocationUpdate. Offline starts, and debug super-fast starts, skip the
 * task and go straight to the location step. progressPercent is static, so onCreate resets it
 * before each run.
 */
package com.mivavio.fishinmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavio.fishinmobile.utils.AbstractUpdateTables;
import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.FishLogToServerDatabase;
import com.mivavio.fishinmobile.utils.LocationUpdateHandler;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.PreferencesHelper;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UpdateTablesAndLocationActivity extends BaseActivity {

	/**
	 * Kept so onDestroy can stop location updates that are still pending.
	 */
	private LocationUpdateHandler locationHandler;

	private ProgressBar progressBar;
	private TextView loadingPercentView;
	static int progressPercent = 0;
	private TextView loadingMessageView;
	private FishLogToServerDatabase fishLogServerDatabase;

	private List<FishLogData> pendingFishLogs;
	private DatabaseHelper databaseHelper;
	/**
	 * Set on the first onStart so that later onStart calls, such as returning from Settings, do
	 * not run the upload and update again.
	 */
	private boolean updateStarted = false;
	/**
	 * Set only by the GPS Settings button; onStart uses it once to request the location again.
	 */
	private boolean retryLocation = false;

	/**
	 * Each path that ends this activity here sets RESULT_OK, whether or not a location was found.
	 * Only the GPS Settings button leaves the activity open.
	 */
	private void startLocationUpdate()
	{
		loadingMessageView.setText("Updating location...");

		locationHandler = new LocationUpdateHandler(this, new LocationUpdateHandler.LocationUpdate() {

			@Override
			public void onLocationFindSuccess() {

				Intent returnIntent = new Intent();
				//Finishing this activity with result OK
				UpdateTablesAndLocationActivity.this.setResult(RESULT_OK, returnIntent);
				UpdateTablesAndLocationActivity.this.finish();
			}

			@Override
			public void onLocationFindError(String error) {
				// Only a missing provider, while the activity is not already finishing, asks the
				// user; any other error finishes at once.
				if (error.equals(LocationUpdateHandler.ERROR_PROVIDER_NOT_FOUND) && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateTablesAndLocationActivity.this);
					builder.setTitle(getString(R.string.GLOBAL_HEADING_GPS_SETTINGS));
					builder.setMessage("This application requires GPS connectivity to work best. Please make sure you enable this in your device settings.")
							.setCancelable(false)
							.setPositiveButton(getString(R.string.MENU_SETTINGS), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Settings does not finish the activity. The button closes the
									// dialog, and onStart asks for the location again on return.
									retryLocation = true;
									startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
							.setNegativeButton(getString(R.string.GLOBAL_CONTINUE), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent returnIntent = new Intent();
									//Finishing this activity with result OK
									UpdateTablesAndLocationActivity.this.setResult(RESULT_OK, returnIntent);
									UpdateTablesAndLocationActivity.this.finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					Intent returnIntent = new Intent();

					//Finishing this activity with result OK
					UpdateTablesAndLocationActivity.this.setResult(RESULT_OK, returnIntent);
					UpdateTablesAndLocationActivity.this.finish();
				}
			}
		});
		locationHandler.requestForLocation();
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		// onCreate sets its own content view (update_tables) instead of using this value.
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_tables);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingMessageView = (TextView) findViewById(R.id.tvLoadingMsg);
		loadingPercentView = (TextView) findViewById(R.id.tvLoading);

		progressBar.setVisibility(View.VISIBLE);
		loadingMessageView.setText("Updating tables...");
		progressPercent = 0;

		// Ads load only when the heap limit is above 20971520 bytes (20 MiB).
		if (Runtime.getRuntime().maxMemory() > 20971520) {
			//Show advertisements
			AdView adView = (AdView) findViewById(R.id.adView);
			com.google.android.gms.ads.AdView bannerView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);

			DatabaseHelper databaseHelper = new DatabaseHelper(this);
			databaseHelper.openDatabase();
			Ad ad = null;

			// If there is no banners table yet, ad stays null and the AdMob branch is used
			// instead.
			if(databaseHelper.isTableExists("banners", false)){
				ad = databaseHelper.getSingleAdWithType("mobile_loading_page");
			}

			databaseHelper.close();

			if (NetworkConnection.checkInternetConnection(UpdateTablesAndLocationActivity.this)) {

				if(ad != null){
					/** Show the banner ad stored in the database*/
					adView.ad = ad;
					// The stored ad image is requested at 300 by 200.
					DownloadImageTask downloadImageTask = new DownloadImageTask(UpdateTablesAndLocationActivity.this, adView,300,200);
					downloadImageTask.execute(ad.img_url);


				}else if(ConstantURL.ACTIVATE_ADMOB){

					String adUnitId = getResources().getString(R.string.banner_splash_page_ad_unit_id);
					if (adUnitId != null && !adUnitId.trim().equals("")) {
						/** Generate and show admob ad*/
						AdRequest adRequest = new AdRequest.Builder().build();
						try {
							bannerView.loadAd(adRequest);
							bannerView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							//Ignore ad loading errors
						}

					}else{
						bannerView.setVisibility(View.GONE);
					}
				}
			} else {
				adView.setVisibility(View.GONE);
				bannerView.setVisibility(View.GONE);
			}
		}

		//Size of screen
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Must be created here, because onStart reads the internal log table through it.
		fishLogServerDatabase = new FishLogToServerDatabase(this, screenWidth, screenHeight);

		new AppUsagePingingSystem(this).execute("");

	}

	@Override
	protected void onDestroy() {
		if (locationHandler != null) {
			locationHandler.removeUpdates();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (updateStarted) {
			if (retryLocation) {
				retryLocation = false;
				startLocationUpdate();
			}
			return;
		}
		updateStarted = true;

		//Check for network/internet connection
		if (NetworkConnection.checkInternetConnection(getApplicationContext()) == true) {
			//for activating super fast start up
			if (ConstantURL.DEBUG_MODE == false || ConstantURL.SUPER_FAST_INIT == false) {
				SharedPreferences loginPrefs = getSharedPreferences("login_prefs", 0);
				String userId = loginPrefs.getString("userId_key", "");

				// Without a stored user id no logs are sent, but the tables are still updated.
				if (!userId.equals("")) {
					boolean isInternalTable = true;

					List<FishLogData> fishLogs = fishLogServerDatabase.readInternalTable(isInternalTable);

					// Running total, in bytes, of the local attachment files that exist on disk.
					long size = 0;

					List<FishLogData> smallFishLogs = new ArrayList<FishLogData>();

					for (FishLogData log : fishLogs) {

						boolean hasMultimedia = false;

						// A path counts as a local attachment only if it is non-null, not empty,
						// not the text "null", and does not contain "http" (an http path points to
						// a remote copy). The file must also exist.
						if (log.getAudiopath() != null && !log.getAudiopath().contains("http") &&
								!log.getAudiopath().equals("") && !log.getAudiopath().equals("null")) {
							File f = new File(log.getAudiopath());
							if (f.exists()) {
								size += f.length();
								hasMultimedia = true;
							}
						}

						if (log.getImgpath() != null && !log.getImgpath().contains("http") &&
								!log.getImgpath().equals("") && !log.getImgpath().equals("null")) {
							File f = new File(log.getImgpath());
							if (f.exists()) {
								size += f.length();
								hasMultimedia = true;
							}
						}

						if (log.getVideopath() != null && !log.getVideopath().contains("http") &&
								!log.getVideopath().equals("") && !log.getVideopath().equals("null")) {
							File f = new File(log.getVideopath());
							if (f.exists()) {
								size += f.length();
								hasMultimedia = true;
							}
						}

						// Logs with no existing local attachment go into the "small logs" choice.
						if (!hasMultimedia) {

							smallFishLogs.add(log);

						}
					}

					// Above 500000 bytes the user chooses what to send. For example, a 300000-byte
					// image plus a 250000-byte audio file gives 550000 and shows the dialog;
					// 400000 in total sends everything without asking.
					if (size > 500000) {
						new AlertDialog.Builder(this)
								.setTitle("Warning")
								.setMessage("Fishlog contains " + FileUtils.byteCountToDisplaySize(size) + " of attachments. Are you sure to sync all of them now ?")
								.setPositiveButton("Sync All", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Reads the whole internal table again, so logs with
										// attachments are included.
										pendingFishLogs = fishLogServerDatabase.readInternalTable(true);
										new UpdateTablesTask().execute();
									}
								})
								.setNeutralButton("Sync only small logs", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										pendingFishLogs = smallFishLogs;
										new UpdateTablesTask().execute();
									}
								})
								.setNegativeButton("Don't sync now", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// pendingFishLogs stays null, so doInBackground sends
										// nothing but still updates the tables.
										new UpdateTablesTask().execute();
										dialog.dismiss();
									}
								})
								.setCancelable(false)
								.create().show();
					} else {
						pendingFishLogs = fishLogServerDatabase.readInternalTable(true);
						new UpdateTablesTask().execute();
					}


				} else {
					new UpdateTablesTask().execute();
				}
			} else {
				startLocationUpdate();
			}
		} else {
			startLocationUpdate();
		}
	}

	//Sends pending fish logs, then updates the tables from the server
	private class UpdateTablesTask extends AbstractUpdateTables {
		private PreferencesHelper preferencesHelper;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			databaseHelper = new DatabaseHelper(UpdateTablesAndLocationActivity.this);
			// Settings are synced only when the launching Intent sets shouldSyncUserSettings to
			// true.
			if (getIntent().getBooleanExtra("shouldSyncUserSettings", false)) {
				preferencesHelper = new PreferencesHelper(UpdateTablesAndLocationActivity.this);
			}
		}

		@Override
		protected Integer doInBackground(String... strings) {
			// Logs are sent in list order, and sending stops at the first failure, so later logs
			// stay local.
			if (pendingFishLogs != null && pendingFishLogs.size() > 0) {
				for (int i = 0; i < pendingFishLogs.size(); i++) {
					if (!fishLogServerDatabase.sendLogToServer(pendingFishLogs.get(i), null, true, false))
					{
						break;
					}
				}
			}
			// The task passes itself, which is how the server update feeds onProgressUpdate.
			databaseHelper.updateTablesFromServer(UpdateTablesAndLocationActivity.this, this, false);
			if (this.preferencesHelper != null) {
				this.preferencesHelper.syncWithServer();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			// Each value is an increment added to the running total and capped at 100; 95 plus 10
			// shows 100%.
			progressPercent += value[0];
			if (progressPercent > 100)
				progressPercent = 100;
			loadingPercentView.setText("Loading... " + progressPercent + "%");

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			databaseHelper.close();

			// The location step starts only after the tables are updated and the database is
			// closed.
			startLocationUpdate();
		}
	}
}
