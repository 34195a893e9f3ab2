/*
 * Shows the articles screen: two tabs, favourites and categories, each running its own embedded
 * activity, plus a banner slot and two header buttons. When a connection is available, onCreate
 * starts UpdateArticlesTask first. That task shows a progress dialog, downloads the article list
 * as JSON and hands it to DatabaseHelper. onCreate then builds the tabs through a
 * LocalActivityManager. Last, it fills the banner with either a house ad stored in the database or
 * an AdMob banner.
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

public class ArticlesActivity extends BaseActivity {
	private ImageButton backButton;

	@Override
    public int getLayoutXML() {
        return (R.layout.articles);
    }

    @Override
    public int getMenuId() {
        return 1;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The refresh runs only when a connection is present; offline, no request is made and no
    	// progress dialog appears.
    	if(NetworkConnection.checkInternetConnection(this.getApplicationContext())){
    		this.runOnUiThread(new Runnable() {
    		    public void run() {
    	    		new UpdateArticlesTask().execute((Object) null);
    		    }
    		});
    	}
		// The right header button is inherited from the base activity; here it is given the fish
		// log background and opens LogFishActivity.
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ArticlesActivity.this, LogFishActivity.class);
				ArticlesActivity.this.startActivity(intent);
			}
		});
		backButton=(ImageButton) this.findViewById(R.id.IMB_BACK);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticlesActivity.this.finish();
			}
		});
		
		final TabHost tabHost = (TabHost)findViewById(R.id.tabhost_lure_baits);
        // The manager must get dispatchCreate before tabHost.setup, because tabs whose content is
        // an Intent need a created manager to start their activities.
        final LocalActivityManager mgr = new LocalActivityManager(this,true);
        mgr.dispatchCreate(new Bundle()); 
        tabHost.setup(mgr);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
        {
			@Override
			public void onTabChanged(String arg0) 
			{
				// Resuming on every tab switch makes the newly shown embedded activity run
				// onResume, which is where ArticlesFavActivity reloads its favourites.
				mgr.dispatchResume();
			}
        }); 
        
        // The first drawable is shown while the tab is selected and the second otherwise; the text
        // argument is not drawn.
        TabIndicatorView tabView1 = new TabIndicatorView(this, R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
        tabView1.setFocusable(true);
        tabHost.addTab(tabHost.newTabSpec("Fav").setIndicator(tabView1).setContent(new Intent(this, ArticlesFavActivity.class)));
		
        TabIndicatorView tabView2 = new TabIndicatorView(this, R.drawable.cat_tab_sel, R.drawable.cat_tab, "");
        tabView2.setFocusable(true);
        tabHost.addTab(tabHost.newTabSpec("Cat").setIndicator(tabView2).setContent(new Intent(this, ArticleCategoriesActivity.class)));
        
        // Index 1 is the second tab added, so the screen opens on categories.
        tabHost.setCurrentTab(1);
        
        // Both indicators wrap their content, so each tab's image sets its height.
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        
		AdView adView = (AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView gadView = (com.google.android.gms.ads.AdView)findViewById(R.id.admobView);
		
		// The house ad is read and the database closed before connectivity is checked.
		DatabaseHelper myDb = new DatabaseHelper(this);
		myDb.openDatabase();
		Ad ad = myDb.getSingleAdWithType("mobile_articles_page");
		myDb.close();

		// Online with a house ad, its 320x50 image is downloaded. If there is no house ad, AdMob
		// is switched on and the unit id is not blank, an AdMob banner loads. If AdMob is off, the
		// method returns and both views stay as the layout sets them. Offline, both views are
		// hidden; online with a blank unit id, only the AdMob view is hidden.
		if(NetworkConnection.checkInternetConnection(this)){
			if(ad != null){
				adView.ad = ad;
				new DownloadImageTask(this, adView, 320, 50).execute(ad.img_url);
				return;
			}else if(ConstantURL.ACTIVATE_ADMOB){
				String unitID = getResources().getString(R.string.banner_articles_page_ad_unit_id);
				if(unitID != null && !unitID.trim().equals("")){
					AdRequest adRequest = new AdRequest.Builder().build();
					gadView.loadAd(adRequest);
					gadView.setVisibility(View.VISIBLE);
					return;
				}
			}else{
				return;
			}
		}else{
			adView.setVisibility(View.GONE);
		}
		gadView.setVisibility(View.GONE);
    }
    
    /**
     * Tab indicator made of one full-size image that changes with the tab's selected state.
     */
    private class TabIndicatorView extends LinearLayout{

	    ImageView imageView1;
	    public TabIndicatorView(Context context, int onDrawable,int offDrawable, String text) {
	        super(context);
	        imageView1 = new ImageView(context);
	        StateListDrawable stlist = new StateListDrawable();
	        // A StateListDrawable uses the first state that matches, and a selected tab is also
	        // enabled, so the selected state must be added first.
	        stlist.addState(LinearLayout.SELECTED_STATE_SET, getResources().getDrawable(onDrawable));
	        stlist.addState(LinearLayout.ENABLED_STATE_SET, getResources().getDrawable(offDrawable));
	        imageView1.setImageDrawable(stlist);
	        imageView1.setBackgroundColor(Color.TRANSPARENT);
	        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1);
	        imageView1.setLayoutParams(parms);
	        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageView1.setPadding(0, 0, 0, 0);
	        this.setGravity(Gravity.CENTER);
	        this.addView(imageView1);
	    }
    }
    
	/**
	 * Downloads the article list and stores it while the UI shows an "Updating..." dialog.
	 */
	public class UpdateArticlesTask extends AsyncTask<Object, Void, Object> {

	    private ProgressDialog progressDialog;

	    @Override
	    protected Double doInBackground(Object... args) {
	    	
	    	DatabaseHelper myDb = new DatabaseHelper(getApplicationContext());
			myDb.openDatabase();
	        NetworkConnection connection = new NetworkConnection(ArticlesActivity.this);
	        String jsonResponse = connection.webServiceCallURL(ConstantURL.ARTICLES_LIST_URL, null, null, true);
	        // A null or empty response skips the save. A JSONException is printed so that the
	        // database below is still closed.
	        if(jsonResponse!=null && !jsonResponse.equals("")){
				try {
					myDb.saveArticlesList(getApplicationContext(), jsonResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        myDb.close();
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Object result) {
	        super.onPostExecute(result);
	        // Any exception from dismissing the dialog is ignored.
	        try{
	            if (progressDialog != null && progressDialog.isShowing())
	            	progressDialog.dismiss();
	        }catch(Exception e){}
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progressDialog = ProgressDialog.show(ArticlesActivity.this, "", "Updating...");
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	        progressDialog.getProgress();
	    }
	}
}
