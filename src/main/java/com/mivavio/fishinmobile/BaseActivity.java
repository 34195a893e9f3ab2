/*
 * Base screen for the app. onCreate hides the title bar, sets the layout the subclass returns
 * (unless it is -1), finds three optional header buttons and wires them in configureMenu. onStart
 * and onStop keep an app-wide count of started activities, and onResume uses that count to decide
 * whether to refresh banners in the background. requestPermission asks only for permissions not
 * yet granted, using request code 0, and reports the outcome through a callback. It calls back
 * either at once or from onRequestPermissionsResult.
 */
package com.mivavio.fishinmobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity{

	/**
	 * Layout resource from getLayoutXML; -1 means no content view is set here.
	 */
	private int layoutId;

	/**
	 * Header buttons stay null when the layout lacks those ids, and configureMenu skips any null
	 * one.
	 */
	public ImageButton imbTitle;

	public ImageButton imbLeft;
	public ImageButton imbRight;

	/**
	 * Receives true only when every requested permission ends up granted.
	 */
	public interface PermissionRequestCallback
	{
		void permissionRequestCompleted(boolean success);
	}

	protected void configureMenu() {

		if (imbTitle != null)
			imbTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = getIntent();
					// When the activity was relaunched from recent history, the title button opens
					// LoginActivity; otherwise it finishes this screen.
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
							!= 0) {
						Intent myIntent = new Intent(BaseActivity.this,
								LoginActivity.class);
						startActivity(myIntent);
					} else {
						finish();
					}
				}
			});

		if (imbLeft != null) {
			imbLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(BaseActivity.this,
							SettingsActivity.class);
					startActivity(myIntent);
				}
			});
		}

		if (imbRight != null) {
			imbRight.setBackgroundResource(R.drawable.actionbar_about_bg);
			imbRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater factory = LayoutInflater
							.from(BaseActivity.this);
					// Each tap inflates a new About view and dialog, which the close button
					// dismisses.
					final View aboutView = factory.inflate(R.layout.about,
							null);
					final Dialog aboutDialog = new Dialog(BaseActivity.this,
							R.style.CustomDialog);
					aboutDialog.setContentView(aboutView);
					aboutDialog.show();
					aboutDialog.getWindow().setLayout(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					TextView txv_link = (TextView) aboutView
							.findViewById(R.id.TXV_SITELINK);
					// The string resource is parsed as HTML so its markup renders in the link
					// text.
					txv_link.setText(Html.fromHtml(getString(R.string.ABOUT_LABEL_ADDRESS)));
					Button btnClose = (Button) aboutView
							.findViewById(R.id.BTN_CLOSE);
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (aboutDialog != null && aboutDialog.isShowing()) {
								aboutDialog.dismiss();
							}
						}
					});
				}
			});
		}

	}

	public abstract int getLayoutXML();

	public abstract int getMenuId();

	public int getTargetSdkVersion()
	{
		// 23 is Android M; it is the value returned when the package lookup fails.
		int targetSdkVersion = 23;
		try
		{
			targetSdkVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return targetSdkVersion;
	}

	private PermissionRequestCallback permissionCallback;
	private FirebaseAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = FirebaseAnalytics.getInstance(this);
		// A window feature has to be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		layoutId = getLayoutXML();
		if (layoutId != -1) {
			this.setContentView(layoutId);
		}
		try {
			imbTitle = (ImageButton) findViewById(R.id.IMB_TITLE);
			imbRight = (ImageButton) findViewById(R.id.IMB_RIGHT);
			imbLeft = (ImageButton) findViewById(R.id.IMB_LEFT);
		} catch (Exception e) {

		}

		// Runs after the button lookup so listeners attach to the found views.
		configureMenu();

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 0 is handled, matching the code requestPermission sends.
		if(requestCode==0){
			boolean success = grantResults.length > 0;
			// Any denial makes the result false. An empty array also makes it false.
			for(int i=0;i<grantResults.length;i++){
				if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
					success=false;
				}
			}
			if(permissionCallback!=null){
				permissionCallback.permissionRequestCompleted(success);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();


		// onStart increments the counter before onResume runs, so the first screen shown sees 1.
		// When switching from screen A to B, B resumes with 2, because A stops only afterwards,
		// and no refresh runs.
		if(FishingMobileApplication.activityCounter==1&&ConstantURL.ACTIVATE_AD_IMMEDIATE_SYNC) {
			new BannerUpdateTask().execute();
		}

	}


	@Override
	protected void onStart() {

		super.onStart();
		// A static counter shared by every subclass; it is incremented here and decremented in
		// onStop.
		FishingMobileApplication.activityCounter++;
		Log.d("on start activity cnt",""+FishingMobileApplication.activityCounter);
	}

	@Override
	protected void onStop() {
		FishingMobileApplication.activityCounter--;
		Log.d("on stop activity cnt",""+FishingMobileApplication.activityCounter);
		super.onStop();
	}

	@SuppressLint("NewApi")
	public void requestPermission(List<String> permissions, PermissionRequestCallback callback)
	{
		// Only one callback is kept, so a newer request replaces an earlier pending one.
		permissionCallback = callback;
		List<String> requestPermissions = new ArrayList<>();
		for(String permission:permissions){
			// Null entries and permissions already held are left out of the request.
			if(permission!=null&&!selfPermissionGranted(permission)){
				requestPermissions.add(permission);

			}
		}
		// When nothing remains to ask for, the callback gets true at once and no system prompt
		// appears.
		if(requestPermissions.size()>0){
			requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), 0);
		}else{
			if(permissionCallback!=null){
				permissionCallback.permissionRequestCompleted(true);
			}
		}

	}

	@SuppressLint("NewApi")
	public boolean selfPermissionGranted(String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;

		// Below Android M the result stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getTargetSdkVersion() >= Build.VERSION_CODES.M) {
				// targetSdkVersion >= Android M, we can
				// use Context#checkSelfPermission
				result = checkSelfPermission(permission)
						== PackageManager.PERMISSION_GRANTED;
			} else {
				// targetSdkVersion < Android M, we have to use PermissionChecker
				result = PermissionChecker.checkSelfPermission(this, permission)
						== PermissionChecker.PERMISSION_GRANTED;
			}
		}

		return result;
	}

	public void sendEvent(String event_name, String item_id) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "android");
		// Spaces become underscores, so "Catch Fish" is logged as "Catch_Fish"; analytics is set
		// in onCreate, so call this only after it.
		analytics.logEvent(event_name.replace(" ", "_"), params);

	}
	/**
	 * The helper is created on the UI thread in onPreExecute, used off it in doInBackground, and
	 * closed back on the UI thread in onPostExecute.
	 */
	private class BannerUpdateTask extends AsyncTask<String, Integer, Integer> {

		DatabaseHelper databaseHelper;

		@Override
		protected Integer doInBackground(String... params) {

			// The activity is passed as the context for the server update.
			databaseHelper.updateBannerTableFromServer(BaseActivity.this);

			return null;



		}


		@Override
		protected void onPostExecute(Integer aVoid) {
			super.onPostExecute(aVoid);

			databaseHelper.close();


		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			databaseHelper = new DatabaseHelper(BaseActivity.this);


		}
	}
}
