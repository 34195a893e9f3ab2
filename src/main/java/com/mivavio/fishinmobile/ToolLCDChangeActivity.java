/*
 * Lets the user dim this app window and change its background color. The slider starts at the
 * system brightness scaled to 0 to 100 and is disabled under automatic brightness; moving it
 * changes only this window's brightness. The color button opens ColorPickerDialog with the last
 * chosen color, and the dialog reports back through colorChanged, which repaints the root layout.
 */
package com.mivavio.fishinmobile;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mivavio.fishinmobile.dialogs.ColorPickerDialog;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;

public class ToolLCDChangeActivity extends BaseActivity implements ColorPickerDialog.OnColorChangedListener {

	Button backButton;
	SeekBar brightnessBar;
	RelativeLayout rootLayout;
	Button colorButton;
	int brightnessLevel;
	/**
	 * Passed to the picker as its starting value until colorChanged replaces it.
	 */
	int selectedColor = -1;
	
	public int getLayoutXML(){
		// No layout id is returned here; onCreate sets toolbox_lcd itself.
		return -1;
	}
	
	@Override
	public int getMenuId() {
		return 1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.toolbox_lcd);
		
		backButton = (Button) findViewById(R.id.BTN_BACK);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// When reopened from recents, back starts LoginActivity instead of finishing.
				if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
					Intent intent = new Intent(ToolLCDChangeActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					finish();
				}
			}
			});
		
		rootLayout = (RelativeLayout) findViewById(R.id.REL_MAIN);
		
		brightnessBar = (SeekBar) findViewById(R.id.SKB_BRIGHTNESS);
		
		colorButton = (Button) findViewById(R.id.BTN_COLOR);
		
		try {
			// System brightness runs 0 to 255; dividing by 2.55 gives the 0 to 100 slider scale,
			// e.g. 128 / 2.55 = 50.2, truncated to 50. A missing setting gives 0.
			brightnessLevel = (int) (android.provider.Settings.System.getInt(getContentResolver(), 
					android.provider.Settings.System.SCREEN_BRIGHTNESS) / 2.55);
		} catch (Settings.SettingNotFoundException e) {
			brightnessLevel = 0;
		}
		brightnessBar.setProgress(brightnessLevel);
		
		colorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				 ColorPickerDialog dialog = new ColorPickerDialog(ToolLCDChangeActivity.this, ToolLCDChangeActivity.this, selectedColor);
				 dialog.show();
			}
		});
		
		// If the mode cannot be read, the slider stays enabled.
		try {
			if (Settings.System.getInt(getContentResolver(), 
			        Settings.System.SCREEN_BRIGHTNESS_MODE) ==
			Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			    // brightness is managed automatically, so the slider is disabled
				brightnessBar.setEnabled(false);
			    
			} 
		} catch (Settings.SettingNotFoundException e) {
			
		}
		
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
				if (progress > 0) { // prevents system from automatically setting it to full brightness when slider is at 0
					// Window brightness is a 0 to 1 fraction, so progress 40 becomes 0.4.
					layoutpars.screenBrightness = progress / (float)100;
					getWindow().setAttributes(layoutpars);
				}

			};
		});
		
		new AppUsagePingingSystem(ToolLCDChangeActivity.this).execute("");
		
	}

	@Override
	public void colorChanged(int color) {
		// Kept so the next picker opens with this color.
		selectedColor = color;
		rootLayout.setBackgroundColor(selectedColor);
	}

	
}
