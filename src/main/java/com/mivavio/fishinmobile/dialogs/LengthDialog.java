/*
 * Shows a dialog for entering a fish length as a whole number plus sixteenths, or as a whole
 * number alone when the stored measurement unit preference is anything other than "201". The
 * constructor does all the work: it reads the preference, fills the fields from a
 * "whole:sixteenths" string, and wires each spinner button. Each button gets a single-tap step, a
 * long-press repeat driven by the shared Handler, and a touch listener that stops the repeat. The
 * whole number lives in its text field and the fraction in the sixteenths counter, and Save passes
 * both to the OnSaveListener.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.Rounding;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class LengthDialog extends Dialog {

	private OnSaveListener listener;
	private Context context;
	EditText wholeField,fractionField;
	private TextView measureLabel;
	private LinearLayout secondSegmentLayout;

	/**
	 * Repeat flags for long presses: the whole and fraction up buttons share incrementing, the two
	 * down buttons share decrementing, and each button's touch listener clears its flag on
	 * release.
	 */
	private boolean incrementing = false;
	private boolean decrementing = false;
	private Handler repeatHandler = new Handler();
	/**
	 * Fraction numerator over 16, kept in 0..15 by the fraction buttons; this is the value that
	 * gets saved, while fractionField only shows it in reduced form.
	 */
	private int sixteenths = 0;
	private int denominator = 16;
	
	private SharedPreferences preferences;
	private String unit;

	public LengthDialog(final Context context, String currentInches) {
		super(context, R.style.CustomDialog);

		this.context = context;
		setContentView(R.layout.log_length);
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

		// A missing preference defaults to "201", which takes the whole-plus-sixteenths path.
		unit = preferences.getString(this.context.getString(R.string.measurement_unit_key),
				"201");
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.LogFishLengthRootLayout);
		SoftKeyBoardHideUtility softKeyBoardHideUtility = new SoftKeyBoardHideUtility(this.context);
		rootLayout.setOnClickListener(softKeyBoardHideUtility);

		LinearLayout scrollViewContentLayout = (LinearLayout) findViewById(R.id.LogFishLengthScrollViewContentLayout);
		scrollViewContentLayout.setOnClickListener(softKeyBoardHideUtility);

		wholeField = (EditText) findViewById(R.id.NBP_LENGTH);
		fractionField = (EditText) findViewById(R.id.NBP_LENGTH_2);
		measureLabel = (TextView) findViewById(R.id.TXV_LENGTH);
		secondSegmentLayout = (LinearLayout) findViewById(R.id.secondSegment);
		
		// Any other unit hides the fraction segment, but sixteenths is still kept and written into
		// the raw saved string.
		if(!unit.equals("201")){
			measureLabel.setText(this.context.getString(R.string.LOG_LABEL_CENTIMETERS));
			secondSegmentLayout.setVisibility(View.GONE);
		}
		
		attachWholeLimiter();
		// The fraction field cannot be typed into, so only the fraction buttons change sixteenths
		// and what the field shows.
		fractionField.setFocusable(false);
		fractionField.setFocusableInTouchMode(false);
		fractionField.setEnabled(false);

		// A saved value such as "7:12" puts 7 in the whole field and "12/16" in the fraction
		// field, unreduced until a fraction button is pressed; a non-numeric fraction part sets
		// both fields to zero.
		if (currentInches != null && !currentInches.equals("") && !currentInches.equals("null")) {
			String[] fishLength = currentInches.split("[:]");
			try {
				wholeField.setText(fishLength[0]);
				fractionField.setText(fishLength[1] + "/"+denominator);
				sixteenths = Integer.parseInt(fishLength[1]);
			}
			catch (NumberFormatException e) {
				wholeField.setText("0");
				fractionField.setText("0/"+denominator);	
			}
		}else{
			/* Fallback */
			wholeField.setText("0");
			fractionField.setText("0/"+denominator);
		}
		

		Button saveButton = (Button) findViewById(R.id.BTN_SAVE_LENGTH);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String wholeNumber = wholeField.getText().toString();
				// Example: whole "7" and sixteenths 12 give 7 + 0.75 = 7.75, which is rounded to
				// four decimal places and given the " inches" suffix.
				float fraction = (float) sixteenths / 16;
				String inches;
				if(unit.equals("201")){
				inches = String.valueOf((Float.parseFloat(wholeNumber) + fraction));
				inches = Rounding.roundToDecimalPlaces(inches, 4);
				inches += " inches";
				}else{
					// Centimeter mode builds the display string from the whole field only; the
					// fraction is left out.
					inches = String.valueOf(Float.parseFloat(wholeNumber));
					inches = Rounding.roundToDecimalPlaces(inches, 4);
					inches += " cm";
				}
				// The second argument is the raw "whole:sixteenths" form that the constructor
				// parses back, so 7 and 12 become "7:12".
				listener.onValueSave(inches, wholeNumber.trim()+":"+sixteenths);
				dismiss();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.BTN_CANCEL_LENGTH);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		/* Whole number up */
				Button upButton = (Button) findViewById(R.id.diag_length_btn1_up);

				upButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A tap steps by one and wraps from past 500 back to 0, matching the limit
						// the text watcher enforces on typed input.
						int inc = Integer.parseInt(wholeField.getText().toString()) + 1;
						if (inc>500)
							wholeField.setText("0");
						else
							wholeField.setText("" + inc);

					}
				});
				upButton.setOnLongClickListener(new View.OnLongClickListener() {
		 		    @Override
		 		    public boolean onLongClick(View view) {
		 		        incrementing = true;
		 		        // The runnable re-posts itself every 50 ms while incrementing stays true,
		 		        // so the value keeps climbing until the finger lifts.
		 		        repeatHandler.post(new Runnable() {
		 	 		         public void run() {
		 	 		        	int wholeNumbers = Integer.parseInt(wholeField.getText().toString());
		 	 		             if (incrementing) {
		 	 		            	 wholeNumbers +=1;
		 	 		            	 if (wholeNumbers>500)
		 	 		            		wholeField.setText("0");
		 	 		            	 else
		 	 		            		wholeField.setText("" + wholeNumbers);
		 	 		        	 
		 	 		                 repeatHandler.postDelayed(this, 50);
		 	 		             }
		 	 		         }
		 	 		    });
		 		        // Returning true consumes the long press, so the button does not also
		 		        // get the normal click on release.
		 		        return true;
		 		    }
		 		});
				// Returning false leaves the event to the button, so its click and long-press
				// handling still run; ACTION_CANCEL covers a finger that slides off the button.
				upButton.setOnTouchListener(new View.OnTouchListener() {
		 		    @Override public boolean onTouch(View v, MotionEvent event) {
		 		        if(event.getAction() == MotionEvent.ACTION_UP || 
		 		           event.getAction() == MotionEvent.ACTION_CANCEL) {
		 		            if (incrementing)
		 		                incrementing = false;
		 		        }
		 		        return false;
		 		    }});
				
				/* Whole number down */
				Button downButton = (Button) findViewById(R.id.diag_length_btn1_down);

				downButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Stepping below 0 wraps to 500, the upper limit.
						int dec = Integer.parseInt(wholeField.getText().toString()) - 1;
						if (dec<0)
							wholeField.setText("500");
						else
							wholeField.setText("" + dec);

					}
				});
				downButton.setOnLongClickListener(new View.OnLongClickListener() {
		 		    @Override
		 		    public boolean onLongClick(View view) {
		 		        decrementing = true;
		 		        repeatHandler.post(new Runnable() {
		 	 		         public void run() {
		 	 		        	int wholeNumbers = Integer.parseInt(wholeField.getText().toString());
		 	 		             if (decrementing) {
		 	 		            	// Unlike the tap path, this checks the value before
		 	 		            	// subtracting, so 0 goes straight to 500.
		 	 		            	if (wholeNumbers<=0)
		 	 		            		wholeField.setText("500");
		 	 		            	 else{
		 	 		            		wholeNumbers -=1;
		 	 		            		wholeField.setText("" + wholeNumbers);
		 	 		            	 }
		 	 		        	 
		 	 		                 repeatHandler.postDelayed(this, 50);
		 	 		             }
		 	 		         }
		 	 		    });
		 		        return true;
		 		    }
		 		});
				downButton.setOnTouchListener(new View.OnTouchListener() {
		 		    @Override public boolean onTouch(View v, MotionEvent event) {
		 		        if(event.getAction() == MotionEvent.ACTION_UP || 
		 		           event.getAction() == MotionEvent.ACTION_CANCEL) {
		 		            if (decrementing)
		 		                decrementing = false;
		 		        }
		 		        return false;
		 		    }});
				
				/* Fraction up */
				Button fractionUpButton = (Button) findViewById(R.id.diag_length_btn2_up);

				fractionUpButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sixteenths ++;
						
						if (sixteenths>16-1){
							sixteenths = 0;
							fractionField.setText(sixteenths+"/"+denominator);
						}
						else
						{
							// Reduces the fraction by halving both parts while the numerator is
							// even; for example 12/16 becomes 6/8 and then 3/4. Here sixteenths is
							// 1..15, so the loop always reaches an odd value and stops.
							int d = denominator;
							int newfrac = sixteenths;
							
							while(newfrac % 2 == 0){
								newfrac = newfrac / 2;
								d = d / 2;
							}
							
							fractionField.setText(newfrac+"/"+d);
						}
					}
				});
				fractionUpButton.setOnLongClickListener(new View.OnLongClickListener() {
		 		    @Override
		 		    public boolean onLongClick(View view) {
		 		        incrementing = true;
		 		        repeatHandler.post(new Runnable() {
		 	 		         public void run() {
		 	 		             if (incrementing) {

		 	 		            	sixteenths ++;
		 	 		            	// The limit uses denominator here but 16 in the tap handler;
		 	 		            	// both give the same wrap from 15 to 0.
		 	 		            	if (sixteenths>denominator-1){
		 	 		            		sixteenths = 0;
		 								fractionField.setText(sixteenths+"/"+denominator);
		 	 		            	}
		 	 		            	 else{
		 	 		            		 int d = denominator;
		 	 							 int newfrac = sixteenths;
		 	 							
		 	 							while(newfrac % 2 == 0){
		 	 								newfrac = newfrac / 2;
		 	 								d = d / 2;
		 	 							}
		 	 							
		 	 							fractionField.setText(newfrac+"/"+d);
		 	 		            	 }
		 	 		            	 
		 	 		                 repeatHandler.postDelayed(this, 50);
		 	 		             }
		 	 		         }
		 	 		    });
		 		        return true;
		 		    }
		 		});
				fractionUpButton.setOnTouchListener(new View.OnTouchListener() {
		 		    @Override public boolean onTouch(View v, MotionEvent event) {
		 		        if(event.getAction() == MotionEvent.ACTION_UP || 
		 		           event.getAction() == MotionEvent.ACTION_CANCEL) {
		 		            if (incrementing)
		 		            incrementing = false;
		 		        }
		 		        return false;
		 		    }});
				
				/* Fraction down */
				Button fractionDownButton = (Button) findViewById(R.id.diag_length_btn2_down);

				fractionDownButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sixteenths --;
						
						// Zero gets its own branch because 0 stays even under halving, so the
						// reduction loop would never end.
						if (sixteenths<0){
							sixteenths = denominator-1;
							fractionField.setText(sixteenths+"/"+denominator);
						}
						else if(sixteenths==0){
							fractionField.setText("0/"+denominator);
						}
						else
						{
							int d = denominator;
							int newfrac = sixteenths;
							
							while(newfrac % 2 == 0){
								newfrac = newfrac / 2;
								d = d / 2;
							}
							
							fractionField.setText(newfrac+"/"+d);
						}
					}
				});
				fractionDownButton.setOnLongClickListener(new View.OnLongClickListener() {
		 		    @Override
		 		    public boolean onLongClick(View view) {
		 		        decrementing = true;
		 		        repeatHandler.post(new Runnable() {
		 	 		         public void run() {

		 	 		             if (decrementing) {
		 	 		            	 sixteenths--;
		 	 		            	 if (sixteenths<0)
		 	 		            	 {
		 	 		            		// Holding down wraps from 0 to 15/16 and keeps going.
		 	 		            		sixteenths = 15;
			 							fractionField.setText("15/"+denominator);
		 	 		            	 }
		 	 		            	 else if(sixteenths==0)
		 	 		            	 {
		 	 		            		fractionField.setText("0/"+denominator);
		 	 		            	 }
		 	 		            	 else{
		 	 		            		 int d = denominator;
		 	 							 int newfrac = sixteenths;
		 	 							
		 	 							while(newfrac % 2 == 0){
		 	 								newfrac = newfrac / 2;
		 	 								d = d / 2;
		 	 							}
		 	 							
		 	 							fractionField.setText(newfrac+"/"+d);
		 	 		            	 }
		 	 		        	 
		 	 		                 repeatHandler.postDelayed(this, 50);
		 	 		             }
		 	 		         }
		 	 		    });
		 		        return true;
		 		    }
		 		});
				fractionDownButton.setOnTouchListener(new View.OnTouchListener() {
		 		    @Override public boolean onTouch(View v, MotionEvent event) {
		 		        if(event.getAction() == MotionEvent.ACTION_UP || 
		 		           event.getAction() == MotionEvent.ACTION_CANCEL) {
		 		            if (decrementing)
		 		            decrementing = false;
		 		        }
		 		        return false;
		 		    }});
	}

	/**
	 * Keeps the whole field at 500 or below by putting back the text that was there before each
	 * edit.
	 */
	private void attachWholeLimiter () {
		wholeField.addTextChangedListener(new TextWatcher() {
			// Holds the text captured by beforeTextChanged, which afterTextChanged restores when
			// the new value is too large.
			String previousValue = "0";
			int outputNumber = 1;

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {
					// The watcher removes itself before calling setText so its own write does not
					// fire it again, and it re-adds itself afterwards.
					wholeField.removeTextChangedListener(this);

					int updatedValue = 0;
					try {
						// Text that does not parse, such as an empty field, counts as 0 and is
						// written back as "0".
						updatedValue = Integer.parseInt(s.toString());
					}
					catch (NumberFormatException e) {
					}
					
					updatedValue *= outputNumber; 

					// Example: "50" becoming "507" exceeds 500, so the field is reset to "50"; the
					// caret then moves to the end of the text.
					if (updatedValue <= 500) {
						previousValue = updatedValue + "";
					}
					wholeField.setText(previousValue);
					wholeField.setSelection(previousValue.length());

					wholeField.addTextChangedListener(this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int index, int i1, int i2) {
				previousValue = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
			}
		});
	}

	/**
	 * Must be called before Save is pressed, because the save handler calls this listener
	 * directly.
	 */
	public void setOnSaveListener(OnSaveListener listener) {
		this.listener = listener;
	}
}
