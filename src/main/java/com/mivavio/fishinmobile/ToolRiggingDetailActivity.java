/*
 * Shows one rigging diagram from the app assets, named by the "rigging_filename" extra. It first
 * decodes riggings/<name>.png only to compare width and height, switching to landscape for wide
 * images and showing a toast on a missing file or memory failure, then closes the stream and loads
 * the same asset path into a WebView with zoom controls.
 */
package com.mivavio.fishinmobile;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;

import java.io.IOException;
import java.io.InputStream;

public class ToolRiggingDetailActivity extends BaseActivity {

	private WebView webView;
	private String riggingFilename;
	private ImageButton backButton;

	@Override
	public int getLayoutXML() {		
		return R.layout.toolbox_rigging_detail;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// ToolRiggingsActivity sets this extra from the tapped row.
			riggingFilename = extras.getString("rigging_filename");		    							
		} else {
			finish();
		}
		
		InputStream ims = null;
		try {
		    ims = getAssets().open("riggings/" + riggingFilename + ".png");
		    if (ims != null) {
			    // load image as Drawable
			    Drawable d = Drawable.createFromStream(ims, null);
			    if (d!=null) {
			    	// Wider-than-tall images force landscape, e.g. 800 by 600; square or tall ones
			    	// keep the current orientation.
			    	if (d.getIntrinsicWidth() > d.getIntrinsicHeight()) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}   
			    } else {
					Toast.makeText(ToolRiggingDetailActivity.this, "Ran out of memory loading image", Toast.LENGTH_LONG).show();
			    }
		    }
		}  catch(IOException e) {
		    Toast.makeText(ToolRiggingDetailActivity.this, "Could not find file", Toast.LENGTH_LONG).show();
		    e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Toast.makeText(ToolRiggingDetailActivity.this, "Ran out of memory loading image", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			// Closed in finally so the stream is released whether decoding succeeded, threw, or
			// ran out of memory.
			if (ims != null) {
				try {
					ims.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		webView = (WebView) findViewById(R.id.IMV_DRAWING);
		webView.getSettings().setBuiltInZoomControls(true);
		// The android_asset URL points at the same asset file opened above.
		webView.loadUrl("file:///android_asset/riggings/" + riggingFilename + ".png");
		webView.getSettings().setBuiltInZoomControls(true);
		
		backButton = (ImageButton) findViewById(R.id.IMB_BACK_IMG);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		
		new AppUsagePingingSystem(this).execute("");
	}

}
