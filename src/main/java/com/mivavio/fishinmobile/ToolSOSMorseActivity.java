/*
 * Plays a text message as Morse code, either by switching the main layout's background between two
 * colors or by turning the camera flash on and off. Touching the main layout lights the chosen
 * output for as long as the finger is down. The auto button starts a background task that loops
 * the encoded message until it is cancelled. onCreate loads the code table and derives every
 * duration from the stored speed. encodeToMorse turns the current message into a string of '.',
 * '-', '#' and '|', which the task walks while pushing on and off states back to the UI thread.
 */
package com.mivavio.fishinmobile;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.ColorPickerDialog;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.FlashLight;
import com.mivavio.fishinmobile.utils.MorseCode;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolSOSMorseActivity extends BaseActivity implements ColorPickerDialog.OnColorChangedListener, OnTouchListener, OnClickListener {
	// SOS Morse variables
	private LinearLayout mainLayout;
	private Button ledToggleButton;
	private Button autoToggleButton;
	private Button colorButton;
	/**
	 * Maps an upper-cased single character to its Morse pattern; onCreate replaces this empty map
	 * with the one from MorseCode.
	 */
	private HashMap<String, String> codeTable = new HashMap<String, String>();
	/**
	 * Background colors that setScreenColor uses for the lit and dark states; only onColor
	 * changes, through the color picker.
	 */
	private int onColor = Color.WHITE;
	private int offColor = Color.BLACK;
	/**
	 * Timings in milliseconds, all derived from dotDuration in onCreate.
	 */
	private int dotDuration;
	private int dashDuration;
	private int symbolGap;
	private int wordGap;
	/**
	 * Encoded form of message, rebuilt on each start of automatic playback and read by the
	 * background task's thread.
	 */
	private String morseSequence = "";
	MorseBlinkTask morseTask;
	/**
	 * True blinks the screen background and false blinks the camera flash.
	 */
	private boolean screenMode = true;
	/**
	 * True while a MorseBlinkTask is playing; touches are ignored and toggleAutoBlink cancels the
	 * task while this is set.
	 */
	private boolean autoRunning = false;
	/**
	 * Text played by automatic playback; customMessage tells the dialog whether it is a
	 * user-entered text rather than the default SOS.
	 */
	private String message = "SOS";
	private boolean customMessage = false;
	/**
	 * Speed value read from preferences; dotDuration is 1200 divided by it.
	 */
	private int speed;

	private LinearLayout helpLayout;
	private Button helpCloseButton;
	private Button helpButton;
	private Button backButton;
	// Flash
	private FlashLight flashLight;
	private SurfaceHolder surfaceHolder;

	/**
	 * Converts text in morse code
	 * @param text
	 * @return morse code
	 */
	private String encodeToMorse(String text) {
		// The output uses '.' and '-' inside a symbol, '#' between symbols and '|' for a space.
		// Upper-cased characters with no entry in codeTable are skipped, and a space must map to " ".
		// With A mapped to ".-" and B to "-", "A B" builds ".-#|-#".
		String morseCode = "";
		for (int i = 0; i < text.length(); i++) {
			String character = "" + text.charAt(i);
			String code = codeTable.get(character.toUpperCase());
			if (code == null) continue;
			if (code.equals(" ")) {
				morseCode += "|";
			} else {
				morseCode += code;
				if (!code.equals(" ")) morseCode += "#";
			}
		}
		if (morseCode.length() > 0) 
			morseCode = morseCode.substring(0, morseCode.length() - 1);
		return morseCode;
	}
	
	/**
	 * flashLight is assigned on every call, so the unguarded uses in onCreate, onPause, onResume
	 * and setFlashState rely on this having run first. When the hardware exists, a transparent
	 * surface placed on top acts as the helper's preview display, and surfaceCallback keeps that
	 * display in step with the surface's life cycle.
	 */
	private void initFlashPreview() {
		flashLight = new FlashLight(getApplicationContext());
		if(flashLight.isAvailable()) {
			// Preview
			SurfaceView surface = (SurfaceView) findViewById(R.id.SURFACE_VIEW);
			surface.setZOrderOnTop(true);
			surfaceHolder = surface.getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			if(surfaceHolder != null) {
				flashLight.setPreviewDisplay(surfaceHolder);
			}
		}
	}
	
	/**
	 * Binds controls to listeners
	 */
	private void bindViews() {
		// Main layout
		mainLayout = (LinearLayout) findViewById(R.id.LIN_MAIN);
		mainLayout.setOnTouchListener(this);
		helpLayout = (LinearLayout) findViewById(R.id.LNL_HELP);
		
		backButton		 = (Button) findViewById(R.id.BTN_BACK_SOS);
		colorButton		 = (Button) findViewById(R.id.BTN_COLOR);
		ledToggleButton  = (Button) findViewById(R.id.BTN_LED_TOGGLE);
		helpCloseButton  = (Button) findViewById(R.id.BTN_HELP_CLOSE);

		helpButton		 = (Button) findViewById(R.id.BTN_HELP);
		
		backButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		ledToggleButton.setOnClickListener(this);
		helpCloseButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		// Auto blink controls
		autoToggleButton = (Button) findViewById(R.id.BTN_AUTO_TOGGLE);
		Button settingsButton = (Button) findViewById(R.id.BTN_AUTO_SETTINGS);
		autoToggleButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutXML() {
		return -1;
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
	public void onClick(View view) {
		if (view.getId() == R.id.BTN_BACK_SOS) {
			// Automatic playback is stopped before leaving so the task does not keep driving the
			// screen or flash.
			if (autoRunning) toggleAutoBlink();
			finish();
			
		} else if (view.getId() == R.id.BTN_COLOR) {
			ColorPickerDialog dialog = new ColorPickerDialog(this, this, onColor); 
			dialog.show();
			// The window attributes are changed after show() so the dialog spans the full screen
			// width while keeping its content height.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(lp);
		} else if (view.getId() == R.id.BTN_LED_TOGGLE) {
			// Stop automatic if running
			if (autoRunning) toggleAutoBlink();

			if (screenMode) {
				// Switching to flash mode waits for camera permission; screenMode only becomes
				// false inside the callback once it is granted, so a refusal leaves screen mode in
				// place.
				ArrayList<String> permissions = new ArrayList<String>();
				permissions.add(android.Manifest.permission.CAMERA);
				requestPermission(permissions, new PermissionRequestCallback() {
					@Override
					public void permissionRequestCompleted(boolean isPermissionGrant) {
						if(!isPermissionGrant) {
							Toast.makeText(ToolSOSMorseActivity.this, "FishingMobile doesn’t have permission to access your flash hardware.", Toast.LENGTH_SHORT).show();
						} else {
							// Switch to blinking with the camera flash
							screenMode = false;
							ledToggleButton.setBackgroundResource(R.drawable.morse_led_on);
						}
					}
				});
			} else {
				// Switch back to blinking with the screen color
				screenMode = true;
				ledToggleButton.setBackgroundResource(R.drawable.morse_led_bg);
			}
		} else if (view.getId() == R.id.BTN_AUTO_TOGGLE) {
			// Auto button pressed
			toggleAutoBlink();
			
		} else if(view.getId() == R.id.BTN_AUTO_SETTINGS) {
			// Settings button pressed
			if(autoRunning) toggleAutoBlink();
			
			showMessageDialog();
			
		}  else if (view.getId() == R.id.BTN_HELP) {
			if(helpLayout.getVisibility() == LinearLayout.GONE) {
				helpLayout.setVisibility(LinearLayout.VISIBLE);
			}
		} else if (view.getId() == R.id.BTN_HELP_CLOSE) {
			if(helpLayout.getVisibility() == LinearLayout.VISIBLE) {
				helpLayout.setVisibility(LinearLayout.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the content view and bind the controls
		setContentView(R.layout.toolbox_sos_morse);
		// Bind controls
		bindViews();
		// Must run before the availability check below, which dereferences flashLight.
		initFlashPreview();
		
		// Without flash hardware the toggle stays disabled, so screenMode stays true and the flash is
		// never driven.
		if(!flashLight.isAvailable()) {
			ledToggleButton.setEnabled(false);
		}		

		// Set black background
		if (screenMode) {
			// screenMode still holds its initial true here, so this darkens the background to
			// offColor.
			setScreenColor(false);
		} else {
			setFlashState(false);
		}

		// Help
		helpLayout.setVisibility(LinearLayout.GONE);

		// Get blink speeds from SharedPreferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String speedString = preferences.getString(getString(R.string.morse_speed_key), "8");
		speed = Integer.parseInt(speedString);

		MorseCode morseCode = new MorseCode();
		codeTable = morseCode.Codelist;

		// With the default speed 8 this gives a 150 ms dot, a 450 ms dash and symbol gap, and a
		// 1050 ms word gap; speeds of 3 or less would exceed 350 and are clamped, e.g. speed 3
		// gives 400, capped to 350.
		dotDuration = 1200 / speed;
		if (dotDuration > 350) dotDuration = 350;
		wordGap = dotDuration * 7;
		symbolGap = dotDuration * 3;
		dashDuration = dotDuration * 3;
		new AppUsagePingingSystem(this).execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flash helper is released on pause and initialized again in onResume, so it is held
		// only while the screen is in the foreground.
		if(flashLight.isAvailable()) {
			flashLight.release();
		}
		// The task is cancelled here, and toggleAutoBlink then also resets the auto button and
		// turns the output off.
		if (morseTask != null) {
			morseTask.cancel(true);
		}
		if(autoRunning) {
			toggleAutoBlink();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(flashLight.isAvailable()) {
			flashLight.initialize();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Manual blinking mirrors the finger: down lights the output and up darkens it; touches
		// are ignored while automatic playback owns the output.
		if (!autoRunning && view == mainLayout) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (screenMode) {
					setScreenColor(true);
				} else {
					setFlashState(true);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (screenMode) {
					setScreenColor(false);
				} else {
					setFlashState(false);
				}
				break;
				
			default: break;
			}
		}
		// Returning true consumes the event so the layout keeps receiving the rest of the gesture,
		// including ACTION_UP.
		return true;
	}

	@Override
	public void colorChanged(int color) {
		onColor = color;
	}

	// Asynchronous task for automatically blinking the message
	private class MorseBlinkTask extends AsyncTask<Void, Boolean, Void> {
		/**
		 * Position in morseSequence; reset to 0 after the last element so the message repeats, and
		 * again on completion or cancellation.
		 */
		int index = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// With an empty sequence this loop never runs and the task ends at once.
			while (index < morseSequence.length()) {
				if (isCancelled()) {
					publishProgress(false);
					break;
				} else {
					char element = morseSequence.charAt(index);
					
					try {
						// Each element is followed in the finally block by a dark pause of one
						// dot, so at speed 8 the letter S and a following '#' give on 150 and off
						// 150 three times, then off 450 plus 150, which is 750 ms of darkness
						// between letters.
						if (element == '.') {
							publishProgress(true);
							Thread.sleep(dotDuration);
						} else if (element == '-') {
							publishProgress(true);
							Thread.sleep(dashDuration);
						} else if (element == '#') {
							publishProgress(false);
							Thread.sleep(symbolGap);
						} else if (element == '|') {
							publishProgress(false);
							Thread.sleep(wordGap);
						}
					} catch (InterruptedException e) {

					} finally {
						index++;
						try {
							publishProgress(false);
							if (index < morseSequence.length()) {
								Thread.sleep(dotDuration);
							}
							else {
								// After the final element the pause is a full word gap before
								// playback restarts from index 0.
								Thread.sleep(wordGap);
								this.index = 0;
							}
						} catch (InterruptedException e) {
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			index = 0;
		}

		@Override
		protected void onProgressUpdate(Boolean... state) {
			// Reads screenMode on the UI thread at each update. Every mode change stops the task
			// first.
			if (screenMode) {
				setScreenColor(state[0].booleanValue());
			} else {
				setFlashState(state[0].booleanValue());
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Darkens whichever output is active so a cancelled run never leaves it lit.
			index = 0;
			if (screenMode) {
				setScreenColor(false);
			} else {
				setFlashState(false);
			}
		}
	}

	private void setScreenColor(boolean on) {
		mainLayout.setBackgroundColor(on ? onColor : offColor);
		mainLayout.invalidate();
	}

	private void setFlashState(boolean on) {
		if (on) {
			// boolActive keeps the flash from being switched to the state it is already in.
			if(!flashLight.boolActive) {
				flashLight.turnOn();
			}
		} else {
			if(flashLight.boolActive) {
				flashLight.turnOff();
			}
		}
	}

	/**
	 * Starting re-encodes message every time, so text saved in the dialog is used from the next
	 * start.
	 */
	private void toggleAutoBlink() {
		if (autoRunning) {
			autoRunning = false;
			autoToggleButton.setBackgroundResource(R.drawable.morse_auto_bg);
			autoToggleButton.invalidate();
			// morseTask is set here because autoRunning only becomes true right after a task is
			// created and executed.
			morseTask.cancel(true);

			if (screenMode) {
				setScreenColor(false);
			} else {
				setFlashState(false);
			}
		} else {
			autoRunning = true;
			autoToggleButton.setBackgroundResource(R.drawable.morse_auto_on_bg);
			autoToggleButton.invalidate();

			morseSequence = encodeToMorse(message);
			morseTask = new MorseBlinkTask();
			morseTask.execute();
		}
	}
	
	/**
	 * Displays the custom message dialog
	 */
	private void showMessageDialog() {
		// The SOS checkbox locks the text field; its state and the field's text decide what Save
		// stores.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.toolbox_morse_message, null);
		final Dialog messageDialog = new Dialog(this, R.style.CustomDialog);
		messageDialog.setContentView(v);
		messageDialog.show();
		messageDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final EditText messageInput = (EditText) v.findViewById(R.id.EDT_CUSTOM_MSG);
		final CheckBox chbSOS = (CheckBox)v.findViewById(R.id.CHB_SOS);
		// Hides the soft keyboard when the dialog layout is tapped
		SoftKeyBoardHideUtility mSoftKeyBoardHideUtility  = new SoftKeyBoardHideUtility(this);
		
		LinearLayout SOSMorseLayout = (LinearLayout) messageDialog.findViewById(R.id.SOSMorseLayout);
		SOSMorseLayout.setOnClickListener(mSoftKeyBoardHideUtility);
		
		// Reopening reflects the last saved choice: the default SOS leaves the field empty and
		// locked, while a custom message is shown for editing.
		if (!customMessage) {
			chbSOS.setChecked(true);
			
			messageInput.setFocusable(false);
			messageInput.setFocusableInTouchMode(false);
			messageInput.setEnabled(false);
			messageInput.setClickable(false);
		} else {
			messageInput.setText(message);
			chbSOS.setChecked(false);
			
			messageInput.setFocusable(true);
			messageInput.setFocusableInTouchMode(true);
			messageInput.setEnabled(true);
			messageInput.setClickable(true);
		}
		
		chbSOS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				messageInput.setFocusable(!isChecked);
				messageInput.setFocusableInTouchMode(!isChecked);
				messageInput.setEnabled(!isChecked);
				messageInput.setClickable(!isChecked);
				
			}
		});
		
		// Save the custom message and dismiss the dialog
		Button buttonSave = (Button) v.findViewById(R.id.BTN_SAVE_DIALOG);
		buttonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saving only updates message and the auto button label; the settings button
				// already stopped playback, and the new text is encoded at the next start.
				if(chbSOS.isChecked()) {
					message 		   = getString(R.string.TOOLBOX_LABEL_SOS);
					customMessage 	   = false;
					autoToggleButton.setText(getString(R.string.TOOLBOX_LABEL_SOS));
					
					if(messageDialog != null && messageDialog.isShowing())
						messageDialog.dismiss();
				} else {
					String customMessageString = messageInput.getText().toString();
					// An empty custom message is refused with a toast, and the dialog stays open.
					if (customMessageString == null || customMessageString.equals("")) {
						Toast.makeText(ToolSOSMorseActivity.this, "Please enter a message", Toast.LENGTH_SHORT).show();
					}	
					else {
						message 		   = customMessageString;
						customMessage 	   = true;
						autoToggleButton.setText("Custom");
	
						if(messageDialog != null && messageDialog.isShowing())
							messageDialog.dismiss();
					}
				}
				
				
			}
		});
		
		// Cancel button
		Button buttonCancel = (Button) v.findViewById(R.id.BTN_CANCEL_DIALOG);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(messageDialog != null && messageDialog.isShowing())
					messageDialog.dismiss();
			}
		});
	}
	
	
	
	///////////////////////////////////////////////////////////// UTILS ////////////////////////////////////////////////////////////
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}

		// Hands each newly created surface to the flash helper; surfaceDestroyed stops its preview
		// and clears the holder.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			surfaceHolder = holder;
			flashLight.setPreviewDisplay(surfaceHolder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			flashLight.stopPreview();
			surfaceHolder = null;
		}
	};
}
