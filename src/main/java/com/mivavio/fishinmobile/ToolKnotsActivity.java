/*
 * Shows a fixed list of twelve knot names and, when a row is tapped, opens ToolKnotDetailActivity
 * with that knot's ordered step names in the "subknots" extra. The list position is the only link
 * between the two halves: KnotAdapter labels rows from knotNames by position, and loadSubSteps
 * maps the same position to step names, so the array order and the switch cases must stay aligned.
 * onCreate also wires the header buttons, chooses a banner source from connectivity and a stored
 * ad, and starts a usage ping.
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
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class ToolKnotsActivity extends BaseActivity {

	private TextView titleView;
	private ImageButton backButton;
	private ListView knotsList;
	
	/**
	 * Indexed by list position; entry i must name the same knot as case i in loadSubSteps, e.g.
	 * position 9 shows "Palomar Knot" and loads the palomar step names.
	 */
	final String[] knotNames = {
		"Albright Knot", 
		"Arbor Knot", 
		"Binimi Twist Knot", 
		"Double Surgeons Knot", 
		"Double Uni Knot",
		"Drop Shot Rig Knot",
		"Blood Knot",
		"Clinch Knot",
		"Improved Clinch Knot",
		"Palomar Knot",
		"Surgeons End Loop",
		"Uni Knot"		
	};

	private KnotAdapter knotAdapter;
	/**
	 * Shared across taps; loadSubSteps refills it before each launch, so it only ever holds the
	 * most recently tapped knot's steps.
	 */
	private ArrayList<String> subSteps = new ArrayList<String>();
	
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
		// The inherited imbRight button becomes a shortcut to LogFishActivity on this screen.
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolKnotsActivity.this, LogFishActivity.class);
				startActivity(intent);
			}
			});
		
		titleView = (TextView) findViewById(R.id.TXV_MAIN_ILLUSTRATIONS_LABEL);
		titleView.setText(R.string.TOOLBOX_BUTTON_KNOTS);

		backButton = (ImageButton) findViewById(R.id.IMB_BACK);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		
		knotsList = (ListView) findViewById(R.id.LSV_RIGGING_AND_KNOTS);
		// The adapter reads knotNames directly, so the row count is knotNames.length.
		knotAdapter = new KnotAdapter(this);
		knotsList.setAdapter(knotAdapter);
		
		knotsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Must run before the intent is built so the extra carries this knot's steps;
				// positions can only be 0 to 11 here, and each has a case.
				loadSubSteps(position);
				Intent intent = new Intent(ToolKnotsActivity.this, ToolKnotDetailActivity.class);
				intent.putStringArrayListExtra("subknots", subSteps);
				startActivity(intent);
			}
		});
		
		com.mivavio.fishinmobile.utils.AdView adBanner = (com.mivavio.fishinmobile.utils.AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdView admobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.admobViewKnots);
		
		// Reads the stored ad for this page type and closes the helper right after that single
		// lookup, before any network check.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.openDatabase();
		Ad ad = dbHelper.getSingleAdWithType("mobile_knots_page");
		dbHelper.close();

		// Offline hides both banners; online with a stored ad fills the custom banner with a 320
		// by 50 image from ad.img_url; online without one uses AdMob only when ACTIVATE_ADMOB is
		// set and the ad unit string is non-blank.
		if (NetworkConnection.checkInternetConnection(this)) {
			
			if(ad != null){
		    	adBanner.ad = ad;    	
				new DownloadImageTask(this, adBanner,320, 50).execute(ad.img_url);
	    		    
		    } else if(ConstantURL.ACTIVATE_ADMOB) {
		    	
		    	String ID = getResources().getString(R.string.banner_knots_page_ad_unit_id);
		    	// A blank or whitespace-only ad unit id hides the AdMob view instead of requesting
		    	// an ad.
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
	 * Turns each position into a row labelled knotNames[position]; getItem and getItemId just
	 * return the position, since the click handler needs only the index.
	 */
	private class KnotAdapter extends BaseAdapter {

		private LayoutInflater inflater;
        public KnotAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }
        
		@Override
		public int getCount() {
			return knotNames.length;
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
            KnotViewHolder holder;
            // A row is inflated and its TextView cached in a tagged KnotViewHolder only when there
            // is no view to recycle; recycled rows reuse the tag, so the label is reset on every
            // call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toolbox_rigging_and_knots_item, null);
                holder = new KnotViewHolder();
                holder.label = (TextView)convertView.findViewById(R.id.TXV_TEXT);
                convertView.setTag(holder);

            } else {
                holder = (KnotViewHolder)convertView.getTag();
            }
            holder.label.setText(knotNames[position]);
            return convertView;
        }
		
		class KnotViewHolder {
	        TextView label;
	    }
	}
	
	/**
	 * Replaces the contents of subSteps with the step names for the knot at knotIndex, in display
	 * order; e.g. index 1 (Arbor Knot) yields five names ending with arbor_knot_step_9. Each case
	 * clears first so an earlier tap's entries never carry over; an index with no case leaves the
	 * list unchanged.
	 */
	private void loadSubSteps(int knotIndex){
		switch(knotIndex){
			case 0:
				subSteps.clear();
				subSteps.add("albright_knot_step1_2");
				subSteps.add("albright_knot_step3_4");
				subSteps.add("albright_knot_step5_6");				
				subSteps.add("albright_knot_step7_8");
				break;
			case 1:
				subSteps.clear();
				subSteps.add("arbor_knot_step_1_2");
				subSteps.add("arbor_knot_step_3_4");
				subSteps.add("arbor_knot_step_5_6");
				subSteps.add("arbor_knot_step_7_8");
				subSteps.add("arbor_knot_step_9");
				break;
			case 2:
				subSteps.clear();
				subSteps.add("binimi_twist_knot_step1_2");
				subSteps.add("binimi_twist_knot_step3_4");
				subSteps.add("binimi_twist_knot_step5_6");
				break;
			case 3:
				subSteps.clear();
				subSteps.add("double_surgeons_knot_step1_2");
				subSteps.add("double_surgeons_knot_step3_4");
				break;
			case 4:
				subSteps.clear();
				subSteps.add("double_uni_knot_step1_2");
				subSteps.add("double_uni_knot_step2_3");
				subSteps.add("double_uni_knot_step3_4");
				break;
			case 5:
				subSteps.clear();
				subSteps.add("drop_shot_rig_knot_step1_2");
				subSteps.add("drop_shot_rig_knot_step3_4");
				subSteps.add("drop_shot_rig_knot_step5_6");
				break;
			case 6:
				subSteps.clear();
				subSteps.add("blood_knot_steps_1_2");
				subSteps.add("blood_knot_steps_3_4");
				subSteps.add("blood_knot_steps_5_6");
				subSteps.add("blood_knot_steps_7_final");
				break;
			case 7:
				subSteps.clear();
				subSteps.add("clinch_knot_steps_1_2");
				subSteps.add("clinch_knot_steps_3_4");
				subSteps.add("clinch_knot_steps_5_6");
				subSteps.add("clinch_knot_steps_7_8_final");
				break;
			case 8:
				subSteps.clear();
				subSteps.add("improved_clinch_knots_steps_1_2");
				subSteps.add("improved_clinch_knots_steps_3_4");
				subSteps.add("improved_clinch_knots_steps_5_6");
				subSteps.add("improved_clinch_knots_steps_7_8");
				subSteps.add("improved_clinch_knots_steps_9_final");
				break;
			case 9:
				subSteps.clear();
				subSteps.add("palomar_knot_steps_1_2");
				subSteps.add("palomar_knot_steps_3");
				subSteps.add("palomar_knot_steps_4_5");
				subSteps.add("palomar_knot_steps_6_7");
				subSteps.add("palomar_knot_steps_8");
				break;
			case 10:
				subSteps.clear();
				subSteps.add("surgeons_end_loop_steps_1_2");
				subSteps.add("surgeons_end_loop_steps_3_4");
				subSteps.add("surgeons_end_loop_steps_5_final");
				break;
			case 11:
				subSteps.clear();
				subSteps.add("uni_knot_steps_1_2");
				subSteps.add("uni_knot_steps_3_4");
				subSteps.add("uni_knot_steps_5_6");
				break;				
		}
		
	}
}
