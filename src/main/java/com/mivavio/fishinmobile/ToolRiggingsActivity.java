/*
 * Lists standard rigging names from StandardRiggingImageSetting and opens
 * ToolRiggingDetailActivity for the tapped row, passing that entry's filename as
 * "rigging_filename". The adapter and the click handler both index riggingImages by list position,
 * so a row's label and the diagram it opens come from the same entry. onCreate also wires the
 * header buttons, picks a banner source from connectivity and a stored ad, and starts a usage
 * ping.
 */
package com.mivavio.fishinmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.StandardRiggingImageSetting;
import com.google.android.gms.ads.AdRequest;

public class ToolRiggingsActivity extends BaseActivity {

	private ImageButton backButton;
	private ListView listView;
	private RiggingAdapter riggingAdapter;
	private StandardRiggingImageSetting riggingImages;
	/**
	 * Holds only the last tapped filename, read at once for the intent.
	 */
	private String selectedFilename;
		
	@Override
	public int getLayoutXML() {
		return R.layout.toolbox_rigging_and_knots_main;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolRiggingsActivity.this, LogFishActivity.class);
				startActivity(intent);
			}
			});
		
		backButton = (ImageButton) findViewById(R.id.IMB_BACK);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		
		// Must exist before setAdapter, because the adapter's getCount and getView read it.
		riggingImages = new StandardRiggingImageSetting();
		listView = (ListView) findViewById(R.id.LSV_RIGGING_AND_KNOTS);		
		riggingAdapter = new RiggingAdapter(this);
		listView.setAdapter(riggingAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// The position maps straight to a filename; e.g. tapping the third row passes
				// getFilenameAt(2), which the detail screen opens as riggings/<name>.png.
				selectedFilename =  riggingImages.getFilenameAt(position);
				Intent intent = new Intent(ToolRiggingsActivity.this, ToolRiggingDetailActivity.class);
				intent.putExtra("rigging_filename", selectedFilename);								
				startActivity(intent);
			}
			});
		
		com.mivavio.fishinmobile.utils.AdView adBanner = (com.mivavio.fishinmobile.utils.AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView admobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.admobViewRigging);
		
		// Looks up the stored ad for the rigging page and closes the helper before any network
		// check.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.openDatabase();
		Ad ad = dbHelper.getSingleAdWithType("mobile_rigging_page");
		dbHelper.close();

		// Offline hides both banners. Online, a stored ad fills the custom banner with a 320 by 50
		// image from ad.img_url; otherwise AdMob loads only when ACTIVATE_ADMOB is set and the
		// riggings ad unit string is non-blank, and the AdMob view is hidden if that string is
		// blank.
		if (NetworkConnection.checkInternetConnection(this)) {
			
			if(ad != null){
		    	adBanner.ad = ad;    	
				new DownloadImageTask(this, adBanner,320, 50).execute(ad.img_url);
	    		    
		    } else if(ConstantURL.ACTIVATE_ADMOB) {
		    	
		    	String ID = getResources().getString(R.string.banner_riggings_page_ad_unit_id);
		    	if (ID!=null && !ID.trim().equals("")) {
			    	// Request for Ads
					admobBanner.loadAd(new AdRequest.Builder().build());
					admobBanner.setVisibility(View.VISIBLE);
		    	} else {
		    		admobBanner.setVisibility(View.GONE);
		    	}		    	
		    }
		    
		} else {
	    	// set ads download to invisible if there is no connection
	    	adBanner.setVisibility(View.GONE);
	    	admobBanner.setVisibility(View.GONE);
	    }
		
		new AppUsagePingingSystem(this).execute("");
	}

	/**
	 * Rows mirror riggingImages: count() gives the row total and getNameAt(position) the label;
	 * getItem and getItemId return the position itself.
	 */
	private class RiggingAdapter extends BaseAdapter {

		private LayoutInflater inflater;
        public RiggingAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }
        
		@Override
		public int getCount() {
			return riggingImages.count();
		}

		@Override
	    public Object getItem(int position) {
	        return position;
	    }
		
		@Override
	    public long getItemId(int position) {
	        return position;
	    }
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RiggingViewHolder holder;
            // A holder is created and tagged only for newly inflated rows; recycled rows reuse it,
            // so the label must be set on every call, as below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toolbox_rigging_and_knots_item, null);
                holder = new RiggingViewHolder();
                holder.label = (TextView)convertView.findViewById(R.id.TXV_TEXT);                
                convertView.setTag(holder);

            } else {
                holder = (RiggingViewHolder)convertView.getTag();
            }
            holder.label.setText(riggingImages.getNameAt(position));
            return convertView;
        }
		
		class RiggingViewHolder {
	        TextView label;
	    }
	}
}
