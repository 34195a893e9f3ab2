/*
 * Shows one knot drawing at a time from the knots asset folder, paging through the ids passed in
 * the subknots intent extra with left and right arrow buttons. The shared index picks the current
 * id. onClick keeps index in range and switches each arrow between its enabled image, with this as
 * listener, and its disabled image, with no listener. The screen is forced to landscape and opens
 * on the first knot.
 */
package com.mivavio.fishinmobile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;

import java.util.ArrayList;

public class ToolKnotDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView drawingView;
	private ImageButton backButton,leftButton,rightButton;

	/**
	 * Position in subKnots; it starts at 0 and stays between 0 and size-1.
	 */
	private int index;
	/**
	 * Knot ids, each naming a png in the knots asset folder. At least one id is needed, since
	 * onCreate shows index 0.
	 */
	private ArrayList<Integer> subKnots = new ArrayList<Integer>();
	
	/**
	 * The drawing goes into a WebView so that the built-in zoom controls enabled in onCreate apply
	 * to it.
	 */
	private void showKnot(int pos){
		drawingView.loadUrl("file:///android_asset/knots/"+String.valueOf(subKnots.get(pos))+".png");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		drawingView = (WebView) findViewById(R.id.IMV_DRAWING);
		drawingView.getSettings().setBuiltInZoomControls(true);
		backButton = (ImageButton) findViewById(R.id.IMB_BACK_TOOLKNOT);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		     subKnots = extras.getIntegerArrayList("subknots");
		}

		leftButton = (ImageButton) findViewById(R.id.IMB_LEFT);
		rightButton = (ImageButton) findViewById(R.id.IMB_RIGHT);
		
		leftButton.setBackgroundResource(R.drawable.left_disabled);
		leftButton.setOnClickListener(null);
		
		// index is still 0 here, so the right arrow is enabled only when there is more than one
		// knot.
		if(index < subKnots.size()-1){
			rightButton.setBackgroundResource(R.drawable.right_bg);
			rightButton.setOnClickListener(this);
		}else{
			rightButton.setBackgroundResource(R.drawable.right_disabled);
			rightButton.setOnClickListener(null);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showKnot(0);
		new AppUsagePingingSystem(this).execute("");
	}

	@Override
	public int getLayoutXML() {
		return R.layout.toolbox_knot_detail;
	}

	@Override
	public void onClick(View v) {
		// Moving left always leaves a knot to the right, so the right arrow is re-enabled; the
		// left arrow stays live only while index is above 0.
		if(v == leftButton){
			if(index > 0){
				showKnot(--index);
				if(index > 0){
					leftButton.setBackgroundResource(R.drawable.left_bg);
					leftButton.setOnClickListener(this);
				}else{
					leftButton.setBackgroundResource(R.drawable.left_disabled);
					leftButton.setOnClickListener(null);
				}
				rightButton.setBackgroundResource(R.drawable.right_bg);
				rightButton.setOnClickListener(this);
				
				if(index <= subKnots.size()-1){
					rightButton.setBackgroundResource(R.drawable.right_bg);
					rightButton.setOnClickListener(this);
				}
				
			}else{
				leftButton.setBackgroundResource(R.drawable.left_disabled);
				leftButton.setOnClickListener(null);
			}
		}

		if(v == rightButton){
			if(index < subKnots.size()-1){
				showKnot(++index);
				leftButton.setBackgroundResource(R.drawable.left_bg);
				leftButton.setOnClickListener(this);
				// With three knots, stepping from index 1 to 2 makes 2 < 2 false, so the right
				// arrow is disabled on the last knot.
				if(index < subKnots.size()-1){
					rightButton.setBackgroundResource(R.drawable.right_bg);
					rightButton.setOnClickListener(this);
				}else{
					rightButton.setBackgroundResource(R.drawable.right_disabled);
					rightButton.setOnClickListener(null);
				}
			}else{
				rightButton.setBackgroundResource(R.drawable.right_disabled);
				rightButton.setOnClickListener(null);
			}
		}
	}
	
	@Override
	public int getMenuId() {
		return 1;
	}

}
