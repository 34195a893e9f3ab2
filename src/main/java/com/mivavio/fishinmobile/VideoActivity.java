/*
 * Shows the video screen as two tabs, favourites and categories, each hosting its own activity
 * through a LocalActivityManager. Categories opens first. When online, onCreate starts
 * UpdateVideosTask, which fetches the video list from the web service and saves it to the database
 * behind a progress dialog. It also shows a banner: a stored ad for the videos page if there is
 * one, otherwise an AdMob banner when enabled, and hides both ad views when offline. The action
 * bar has a back button and a button that opens the fish-log screen.
 */
package com.mivavio.fishinmobile;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONException;

public class VideoActivity extends BaseActivity {
	private ImageButton backImageButton;

	/**
	 * Shows a progress dialog, fetches and stores the video list on a background thread, then
	 * dismisses the dialog.
	 */
	public class UpdateVideosTask extends AsyncTask<Object, Void, Object> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(VideoActivity.this, "", "Updating...");
		}

		@Override
		protected Double doInBackground(Object... params) {
			// The task opens and closes its own database connection on the background thread.
			DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
			databaseHelper.openDatabase();
			//Get video JSON from Webservice
			NetworkConnection networkComm = new NetworkConnection(VideoActivity.this);
			String responseString = null;
			//Calling Webservice
			responseString = networkComm.webServiceCallURL(ConstantURL.VIDEO_URL, null, null, true);
			// A null or empty response leaves the stored video list unchanged. JSON errors while
			// saving are printed and skipped.
			if (responseString != null && !responseString.equals("")) {
				//Save video list from Webservice in to video table in the database
				try {
					databaseHelper.saveVideoList(getApplicationContext(), responseString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			databaseHelper.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			progress.getProgress();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Exceptions while dismissing are caught and ignored, so the task still ends if the
			// dialog cannot be dismissed.
			try
			{
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
			catch (Exception e)
			{

			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Network connectivity detection
		if (NetworkConnection.checkInternetConnection(getApplicationContext()) == true) {
			// The task is started from the UI thread, where an AsyncTask has to be executed.
			runOnUiThread(new Runnable() {
				public void run() {
					UpdateVideosTask task = new UpdateVideosTask();
					task.execute(new Object[]{null});
				}
			});
		}

		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(VideoActivity.this, LogFishActivity.class);
				startActivity(i);
			}
		});

		backImageButton = (ImageButton) this.findViewById(R.id.IMB_BACK);
		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});

		TabHost tab_host = (TabHost) findViewById(R.id.tabhost_videos);

		// The manager must receive dispatchCreate before tab_host.setup, because the tab contents
		// are activities started from Intents.
		final LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(new Bundle());
		tab_host.setup(mLocalActivityManager);
		tab_host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				// Each tab change resumes the hosted activities through the manager.
				mLocalActivityManager.dispatchResume();
			}
		});

		//fav Tab
		TabIndicatorLayout tabIndFav = new
				TabIndicatorLayout(this, R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
		tabIndFav.setFocusable(true);

		Intent intFav = new Intent(this, VideoFavActivity.class);
		TabHost.TabSpec tabSpecFav = tab_host.newTabSpec("Fav")
				.setIndicator(tabIndFav)
				.setContent(intFav);
		tab_host.addTab(tabSpecFav);

		//Categories Tab
		TabIndicatorLayout tabIndCat = new
				TabIndicatorLayout(this, R.drawable.cat_tab_sel, R.drawable.cat_tab, "");
		tabIndCat.setFocusable(true);

		Intent intCat = new Intent(this, VideoCategoriesActivity.class);
		TabHost.TabSpec tabSpecCat = tab_host.newTabSpec("Cat")
				.setIndicator(tabIndCat)
				.setContent(intCat);
		tab_host.addTab(tabSpecCat);

		// Index 1 is the Categories tab, the second tab added; Fav is index 0.
		tab_host.setCurrentTab(1);

		// Both tab indicators are set to wrap their content height.
		tab_host.getTabWidget().getChildAt(0).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		tab_host.getTabWidget().getChildAt(1).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

		AdView adView = (AdView) this.findViewById(R.id.adView);
		com.google.android.gms.ads.AdView bannerView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);

		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		databaseHelper.openDatabase();

		Ad ad = databaseHelper.getSingleAdWithType("mobile_videos_page");

		databaseHelper.close();

		if (NetworkConnection.checkInternetConnection(this)) {
			if (ad != null) {
				adView.ad = ad;
				// The stored ad image is requested at 320 by 50.
				DownloadImageTask downloadImageTask = new DownloadImageTask(this, adView, 320, 50);
				downloadImageTask.execute(ad.img_url);
			} else if (ConstantURL.ACTIVATE_ADMOB) {
				String adUnitId = getResources().getString(R.string.banner_videos_page_ad_unit_id);
				if (adUnitId != null && !adUnitId.trim().equals("")) {
					AdRequest adRequest = new AdRequest.Builder().build();
					bannerView.loadAd(adRequest);
					bannerView.setVisibility(View.VISIBLE);
				} else {
					bannerView.setVisibility(View.GONE);
				}
			}
		} else {
			adView.setVisibility(View.GONE);
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.videos;
	}

	/**
	 * Tab indicator that shows only an icon, which switches image with the tab's state.
	 */
	private class TabIndicatorLayout extends LinearLayout {
		ImageView iconView;

		public TabIndicatorLayout(Context context, int selectSrc, int imgSrc, String tabName) {
			super(context);
			iconView = new ImageView(context);
			StateListDrawable towerStates = new StateListDrawable();
			// A StateListDrawable uses the first state that matches, so the selected image is
			// added before the enabled one. A selected tab shows selectSrc; any other enabled tab
			// shows imgSrc.
			towerStates.addState(LinearLayout.SELECTED_STATE_SET, VideoActivity.this.getResources().getDrawable(selectSrc));
			towerStates.addState(LinearLayout.ENABLED_STATE_SET, VideoActivity.this.getResources().getDrawable(imgSrc));
			iconView.setImageDrawable(towerStates);
			iconView.setBackgroundColor(Color.TRANSPARENT);
			// Weight 1 with FIT_XY stretches the icon to fill the indicator.
			iconView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			iconView.setPadding(0, 0, 0, 0);
			setGravity(Gravity.CENTER);
			addView(iconView);
		}
	}
}
