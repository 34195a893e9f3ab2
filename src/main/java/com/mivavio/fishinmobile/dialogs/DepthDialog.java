/*
 * Modal picker for a depth made of a whole-number part (0–1000) and, when the unit is not "201", a
 * hundredths part (0–100). The constructor reads the unit preference and seeds both fields from a
 * stored "integer:fraction" string. It then wires up/down buttons that step the values and wrap at
 * the ends; long presses repeat through a shared Handler until a touch release clears a repeat
 * flag. addTextWatchers clamps typed input. Save builds a display string and the raw
 * "integer:fraction" form, passes both to the optional OnSaveListener, then dismisses.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class DepthDialog extends Dialog {

	private LinearLayout secondSegmentLayout;
	private OnSaveListener onSaveListener;
	private TextView unitLabel;

	/**
	 * Set by a long press on either up button and cleared by their touch listeners on ACTION_UP or
	 * ACTION_CANCEL. The integer and fraction repeats share this one flag.
	 */
	private boolean upRepeating = false;
	/**
	 * Counterpart of upRepeating for the two down buttons.
	 */
	private boolean downRepeating = false;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the dialog; every
	 * repeat runnable runs on that thread.
	 */
	private Handler handler = new Handler();
	private Context context;
	private SharedPreferences preferences;
	EditText integerDepthInput;
	EditText fractionDepthInput;
	Button fractionUpButton;
	Button fractionDownButton;
	private String measurementUnit;

	/**
	 * oldSavedDepth is the raw form this dialog passes to the listener, e.g. "3:25". The unit is
	 * read once here, so a preference change shows only in a newly built dialog.
	 */
	public DepthDialog(Context context, String oldSavedDepth) {
		super(context, R.style.CustomDialog);
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		// the unit value "201" stands for feet
		this.measurementUnit = preferences.getString(this.context
				.getString(R.string.measurement_unit_key),
				"201");
		setContentView(R.layout.log_depth);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// One listener instance is shared by the root and content layouts, so taps on the dialog
		// background go to SoftKeyBoardHideUtility.
		SoftKeyBoardHideUtility softKeyBoardHider = new SoftKeyBoardHideUtility(
				this.context);

		((LinearLayout) findViewById(R.id.LogFishDepthRootLayout))
				.setOnClickListener(softKeyBoardHider);

		((LinearLayout) findViewById(R.id.LogFishDepthContentLayout))
				.setOnClickListener(softKeyBoardHider);

		integerDepthInput = (EditText) findViewById(R.id.NBP_DEPTH_1);
		fractionDepthInput = (EditText) findViewById(R.id.NBP_DEPTH_2);

		fractionUpButton = (Button) findViewById(R.id.diag_depth_btn1_up2);
		fractionDownButton = (Button) findViewById(R.id.diag_depth_btn1_down2);

		secondSegmentLayout = (LinearLayout) findViewById(R.id.secondSegment);

		// Null, empty and the literal text "null" all seed both fields with 0.
		if (oldSavedDepth == null || oldSavedDepth.equals("") || oldSavedDepth.equals("null")) {
			integerDepthInput.setText("0");
			fractionDepthInput.setText("0");
		} else {
			// The character class matches a literal colon, so "12:5" gives ["12","5"]. "12", "12:"
			// (split drops trailing empties) and "1:2:3" fall to the else branch and reset to 0.
			// These values are not clamped, because the watchers are attached afterwards.
			String[] segments = oldSavedDepth.split("[:]");
			if(segments.length == 2) {
				integerDepthInput.setText(segments[0]);
				fractionDepthInput.setText(segments[1]);
			} else {
				integerDepthInput.setText("0");
				fractionDepthInput.setText("0");
			}
		}

		unitLabel = (TextView) findViewById(R.id.TXV_DEPTH_1);

		// Only a unit other than "201" relabels to Meters and shows the hundredths segment; for
		// "201" the label and visibility from the layout stay.
		if (!this.measurementUnit.equals("201")) {
			unitLabel.setText("Meters");
			secondSegmentLayout.setVisibility(View.VISIBLE);
		}

		// Attached after the seeding above, so those initial setText calls do not pass through the
		// watchers.
		addTextWatchers();

		Button saveButton = (Button) findViewById(R.id.BTN_SAVE_DEPTH);

		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String integerVal = integerDepthInput.getText().toString();
				String depthValue = null;
				// Feet use the integer field alone, e.g. "12 feet". Meters add hundredths: "3" and
				// "25" give 3 + 25/100f = 3.25, so the result is "3.25 m". A fraction of 100
				// carries over: "3:100" gives "4.0 m".
				if (measurementUnit.equals("201")) {
					depthValue = integerVal + " feet";
				} else {
					String fractionalSegment = fractionDepthInput.getText()
							.toString().trim();
					depthValue = (Integer.parseInt(integerVal) + Float
							.parseFloat(fractionalSegment) / 100)
							+ " m";
				}

				// The second value is the raw "integer:fraction" form the constructor parses. It
				// is sent in feet mode too, so a reopened dialog restores both fields.
				if (onSaveListener != null)
					onSaveListener
							.onValueSave(depthValue, integerVal + ":"
									+ fractionDepthInput.getText().toString()
											.trim());
				dismiss();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.BTN_CANCEL_DEPTH);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		// Empty or unparseable text counts as 0. Stepping past 1000 wraps to 0, so one tap up from
		// 1000 shows 0.
		Button upButton1 = (Button) findViewById(R.id.diag_depth_btn1_up);
		upButton1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int integerValue = 0;

				try {
					integerValue = Integer.parseInt(integerDepthInput.getText()
							.toString());
				} catch (NumberFormatException nfe) {
				}

				integerValue++;

				if (integerValue > 1000) {
					integerDepthInput.setText("0");
				} else {
					integerDepthInput.setText(integerValue + "");
				}
			}
		});

		// Same stepping for the hundredths, which wrap after 100 back to 0.
		fractionUpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int fractionalValue = 0;
				try {
					fractionalValue = Integer.parseInt(fractionDepthInput
							.getText().toString());
				} catch (NumberFormatException nfe) {
				}

				fractionalValue++;

				if (fractionalValue > 100) {
					fractionDepthInput.setText("0");
				} else {
					fractionDepthInput.setText(fractionalValue + "");
				}
			}
		});

		// A long press starts a runnable that steps the value every 50 ms and re-reads the field
		// on each tick. It stops once the touch listener clears the flag. Returning true consumes
		// the long press, so releasing the button does not also fire onClick.
		upButton1.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				upRepeating = true;
				handler.post(new Runnable() {

					public void run() {
						int integerValue = 0;

						try {
							integerValue = Integer
									.parseInt(integerDepthInput.getText()
											.toString());
						} catch (NumberFormatException nfe) {
						}

						if (upRepeating) {
							integerValue++;

							if (integerValue > 1000) {
								integerDepthInput.setText("0");
							} else {
								integerDepthInput.setText(integerValue + "");
							}

							handler.postDelayed(this, 50);
						}
					}
				});
				return true;
			}
		});

		// Uses the same upRepeating flag, so releasing either up button ends whichever up repeat
		// is running.
		fractionUpButton.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				upRepeating = true;
				handler.post(new Runnable() {

					public void run() {
						int fractionalValue = 0;
						try {
							fractionalValue = Integer
									.parseInt(fractionDepthInput.getText()
											.toString());
						} catch (NumberFormatException nfe) {
						}

						if (upRepeating) {
							fractionalValue++;

							if (fractionalValue > 100) {
								fractionDepthInput.setText("0");
							} else {
								fractionDepthInput.setText(fractionalValue + "");
							}

							handler.postDelayed(this, 50);
						}
					}
				});
				return true;
			}
		});

		// Returns false so the event still reaches the button's click and long-click handling. A
		// release or cancel clears the flag, and the runnable sees it on its next tick and stops
		// reposting.
		upButton1.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (upRepeating) {
						upRepeating = false;
					}
				}
				return false;
			}
		});

		fractionUpButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (upRepeating) {
						upRepeating = false;
					}
				}
				return false;
			}
		});

		// Mirror of the up button: going below 0 wraps to 1000, so one tap down from 0 shows 1000.
		Button downButton1 = (Button) findViewById(R.id.diag_depth_btn1_down);
		downButton1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int integerValue = 0;

				try {
					integerValue = Integer.parseInt(integerDepthInput.getText()
							.toString());
				} catch (NumberFormatException nfe) {
				}

				integerValue--;

				if (integerValue < 0) {
					integerDepthInput.setText("1000");
				} else {
					integerDepthInput.setText(integerValue + "");
				}
			}
		});

		// Repeats like the up long press but drives downRepeating, which only the down buttons'
		// touch listeners clear.
		downButton1.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				downRepeating = true;
				handler.post(new Runnable() {

					public void run() {
						int integerValue = 0;

						try {
							integerValue = Integer
									.parseInt(integerDepthInput.getText()
											.toString());
						} catch (NumberFormatException nfe) {
						}

						if (downRepeating) {
							integerValue--;

							if (integerValue < 0) {
								integerDepthInput.setText("1000");
							} else {
								integerDepthInput.setText(integerValue + "");
							}

							handler.postDelayed(this, 50);
						}
					}
				});
				return true;
			}
		});

		downButton1.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (downRepeating) {
						downRepeating = false;
					}
				}
				return false;
			}
		});

		// Hundredths wrap the other way: one tap down from 0 shows 100.
		fractionDownButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int fractionalValue = 0;
				try {
					fractionalValue = Integer.parseInt(fractionDepthInput
							.getText().toString());
				} catch (NumberFormatException nfe) {
				}

				fractionalValue--;

				if (fractionalValue < 0) {
					fractionDepthInput
							.setText("100");
				} else {
					fractionDepthInput.setText(fractionalValue + "");
				}
			}
		});

		// Shares downRepeating with the integer down button, and stops the same way when the touch
		// ends.
		fractionDownButton.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				downRepeating = true;
				handler.post(new Runnable() {

					public void run() {
						int fractionalValue = 0;
						try {
							fractionalValue = Integer
									.parseInt(fractionDepthInput.getText()
											.toString());
						} catch (NumberFormatException nfe) {
						}

						if (downRepeating) {
							fractionalValue--;

							if (fractionalValue < 0) {
								fractionDepthInput
										.setText("100");
							} else {
								fractionDepthInput.setText(fractionalValue + "");
							}

							handler.postDelayed(this, 50);
						}
					}
				});
				return true;
			}
		});

		fractionDownButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (downRepeating) {
						downRepeating = false;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Each watcher saves the pre-edit text in val in beforeTextChanged, then parses the new text
	 * in afterTextChanged. A value within range replaces val in normalized form, a value above the
	 * limit keeps the old text, and unparseable or empty text becomes 0. The watcher detaches
	 * itself around setText, because setText would otherwise re-enter afterTextChanged without
	 * end. It then puts the cursor at the end and reattaches.
	 */
	private void addTextWatchers() {
		integerDepthInput.addTextChangedListener(new TextWatcher() {

			String val = "0";

			public void afterTextChanged(Editable editable) {
				if (editable != null && !editable.equals("")) {
					integerDepthInput.removeTextChangedListener(this);

					int integerVal = 0;

					try {
						integerVal = Integer.parseInt(editable.toString());
						integerVal = integerVal * 1;
					} catch (NumberFormatException nfe) {
					}

					// With "100" showing, typing "1" makes "1001", which is over 1000, so val
					// keeps "100" and the edit is undone. Typing "5" after "0" makes "05", which
					// is rewritten as "5".
					if (integerVal <= 1000) {
						val = integerVal + "";
					}

					integerDepthInput.setText(val);

					integerDepthInput.setSelection(val.length());

					integerDepthInput.addTextChangedListener(this);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				val = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		fractionDepthInput.addTextChangedListener(new TextWatcher() {

			String val = "0";

			public void afterTextChanged(Editable editable) {
				if (editable != null && !editable.equals("")) {
					fractionDepthInput.removeTextChangedListener(this);

					int fractionalVal = 0;

					try {
						fractionalVal = Integer.parseInt(editable.toString());
						fractionalVal = fractionalVal * 1;
					} catch (NumberFormatException nfe) {
					}

					// Same rule with a limit of 100: "25" followed by "3" gives "253", so the
					// field reverts to "25".
					if (fractionalVal <= 100) {
						val = fractionalVal + "";
					}

					fractionDepthInput.setText(val);

					fractionDepthInput.setSelection(val.length());

					fractionDepthInput.addTextChangedListener(this);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				val = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	/**
	 * Optional; without a listener, save only dismisses the dialog.
	 */
	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}
}
