/*
 * Shows a dialog where the user picks a weight as two whole-number parts, each with a text field
 * and plus/minus buttons, and hands the result to an OnSaveListener. The constructor reads the
 * measurement unit preference once, and that value sets the labels, the upper bound of the second
 * part and the save format. Each plus/minus button steps its field on a tap and repeats every 50
 * ms on a long press, with a touch listener stopping the repeat on release. Text watchers keep
 * each field within its range as the user types. Save builds a display string and a "first:second"
 * string, the same form the constructor splits as its default value.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

/**
 * Callers set a listener with setOnSaveListener to receive the value; with no listener, Save only
 * dismisses the dialog.
 */
public class WeightDialog extends Dialog {
	private EditText NBP_WEIGHT_1;
	private EditText NBP_WEIGHT_2;
	private TextView TXV_WEIGHT_1;
	private TextView TXV_WEIGHT_2;	
	private Context context;
	private OnSaveListener onSaveListener; 

	private SharedPreferences sharedPreference;
	private String measurement_unit;
	/**
	 * Inclusive upper bound of the second field: 15 in the default unit, raised to 999 in the
	 * constructor for any other unit. The steppers wrap at it and the watcher rejects typed text
	 * above it.
	 */
	private int weight2Range = 15;
	
	/**
	 * Created on the constructing thread, so the repeat runnables run on that thread's looper and
	 * touch the views from there.
	 */
	private Handler handler = new Handler();
    /**
     * Set by a long press and cleared by a touch listener on release. Both plus buttons share this
     * flag, as both minus buttons share isDecrementing, and a repeating runnable stops at its next
     * tick once the flag is false.
     */
    private boolean isIncrementing = false ;
    private boolean isDecrementing = false ;
	
	public WeightDialog (Context context, String defaultValue) {
		super(context, R.style.CustomDialog);
		this.context = context;

		setContentView(R.layout.log_weight);
		
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once here; changing the preference later does not affect a dialog that is already
		// built.
		measurement_unit = sharedPreference.getString(context.getString(R.string.measurement_unit_key), "201");		
		
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		SoftKeyBoardHideUtility ui = new SoftKeyBoardHideUtility(context);		
		((LinearLayout)findViewById(R.id.LogFishWeightRootLayout)).setOnClickListener(ui);
		((LinearLayout)findViewById(R.id.LogFishWeightScrollViewContentLayout)).setOnClickListener(ui);
		
		NBP_WEIGHT_1 = (EditText) findViewById(R.id.NBP_WEIGHT_1);
		NBP_WEIGHT_2 = (EditText) findViewById(R.id.NBP_WEIGHT_2);
				
		// Any value other than the default "201" switches the labels to kilograms and grams and
		// widens the second field to 0–999.
		if(!measurement_unit.equals("201")) {
			TXV_WEIGHT_1 =  (TextView) findViewById(R.id.TXV_WEIGHT_1);
			TXV_WEIGHT_2 =  (TextView) findViewById(R.id.TXV_WEIGHT_2);
			TXV_WEIGHT_1.setText("Kilograms");
			TXV_WEIGHT_2.setText("Grams");
			weight2Range = 999;
		}
	
		// The default value is the "first:second" form produced by Save, e.g. "3:8" fills 3 and 8;
		// null, empty or the text "null" start both fields at "0".
		if(defaultValue != null && !defaultValue.equals("") && !defaultValue.equals("null")) {
			String[] values  = defaultValue.split("[:]");
			NBP_WEIGHT_1.setText(values[0]);
			NBP_WEIGHT_2.setText(values[1]);
		} else {
			NBP_WEIGHT_1.setText("0");
			NBP_WEIGHT_2.setText("0");
		}
		// Watchers are added after the initial setText, so the default value is not checked
		// against the ranges.
		setupTextWatchers();

		Button btnSave = (Button) findViewById(R.id.BTN_SAVE_WEIGHT);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String first,second;
				first = NBP_WEIGHT_1.getText().toString();				
				second = NBP_WEIGHT_2.getText().toString();

				String weight =  "";
				
				// In the default unit the parts are joined as text, e.g. "3" and "8" give "3 lbs,
				// 8 oz"; otherwise they are parsed and combined as kilograms plus grams, e.g. 2
				// and 250 give 2 + 0.25 = "2.25 kg".
				if(measurement_unit.equals("201")) {
	    			weight = first + " lbs, " + second + " oz";    			
	    		} else {    		    			
	    			int one = 0, two = 0;
	    			// A field that fails to parse counts as 0 in the kilogram text rather than
	    			// blocking the save.
	    			try {
	    				one = Integer.parseInt(first);
	    			} catch (NumberFormatException e) {	    			
	    			}
	    			try {
	    				two = Integer.parseInt(second);	    				
	    			} catch (NumberFormatException e) {	    			
	    			} 
	    			weight = (one + two/1000f) + " kg";
	    		}				 
				boolean isValidToSave = true;
				
				// Only the exact texts "0" and "0" are rejected; the dialog stays open so the user
				// can change them.
				if (first.equals("0") && second.equals("0")) {
					Toast toast = Toast.makeText(WeightDialog.this.context,
							"Enter valid value", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
					isValidToSave = false;
				}
				if (isValidToSave) {
					if (WeightDialog.this.onSaveListener != null) {
						// The second argument is the raw pair, which can be passed back as
						// defaultValue to reopen the dialog with the same values.
						WeightDialog.this.onSaveListener.onValueSave(weight, first.trim()+":"+second.trim());
					}
					WeightDialog.this.dismiss();
				}				
			}
		});

		Button btnCancel = (Button) findViewById(R.id.BTN_CANCEL_WEIGHT);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeightDialog.this.dismiss();
			}
		});
		
		
		
		 // weight1 plus minus controls. 
        Button plusBtn1 = (Button) findViewById(R.id.diag_weight_btn1_up);
        
        plusBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NBP_WEIGHT_1.isFocused()) {
        			NBP_WEIGHT_1.requestFocus();
        		}
				int value = 0;
				try {
					value = Integer.parseInt(NBP_WEIGHT_1.getText().toString());
				} catch(NumberFormatException e){
					value = 0;
				}				
				// Wraps from 500 to 0, so 500 is the highest value the steppers produce;
				// unparseable text is treated as 0 and steps to 1.
				if(++value > 500) {
					NBP_WEIGHT_1.setText("0");
				}
				else {
					NBP_WEIGHT_1.setText(""+value);					
				}
			}
		});

		plusBtn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isIncrementing = true;
                if(!NBP_WEIGHT_1.isFocused()) {
        			NBP_WEIGHT_1.requestFocus();
        		}
                // The runnable reposts itself every 50 ms while isIncrementing is true, each tick
                // adding one with the same wrap as a tap; the first tick runs at once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	int value = 0;
        				try {
        					value = Integer.parseInt(NBP_WEIGHT_1.getText().toString());
        				} catch(NumberFormatException e){
        					value = 0;
        				}  
                        if (isIncrementing) {
                        	if(++value > 500) {
            					NBP_WEIGHT_1.setText("0");
            				}
            				else {
            					NBP_WEIGHT_1.setText(""+value);					
            				}
                            // Rescheduled only while the flag holds; once it is cleared the
                            // runnable returns without posting, which ends the loop.
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                // Returning true consumes the long press, so the click handler adds no step
                // when the finger lifts.
                return true;
            }
        });       
        plusBtn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
             public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the button, so its click and long-click
                // detection still work; clearing the flag on release or cancel ends the repeat.
                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && isIncrementing)) {
                    isIncrementing =false;
                }
                return false;
            }
        });
        
        Button minBtn1 = (Button) findViewById(R.id.diag_weight_btn1_down);
        
        minBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NBP_WEIGHT_1.isFocused()) {
        			NBP_WEIGHT_1.requestFocus();
        		}
				int value = 0;
				try {
					value = Integer.parseInt(NBP_WEIGHT_1.getText().toString());
				} catch(NumberFormatException e){
					value = 0;
				}
				// Wraps from 0 to 500, the reverse of the plus button.
				if(--value < 0) {
					NBP_WEIGHT_1.setText("500");					
				} else {				
					NBP_WEIGHT_1.setText(""+value);
				}
			}
		});
        
        minBtn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isDecrementing = true;
                if(!NBP_WEIGHT_1.isFocused()) {
        			NBP_WEIGHT_1.requestFocus();
        		}
                // Same repeat loop as the plus button, stepping down every 50 ms until the touch
                // listener clears isDecrementing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	int value = 0;
        				try {
        					value = Integer.parseInt(NBP_WEIGHT_1.getText().toString());
        				} catch(NumberFormatException e){
        					value = 0;
        				}            
                        if (isDecrementing) {
                        	
                        	if(--value < 0) {
    							NBP_WEIGHT_1.setText("500");					
    						} else {				
    							NBP_WEIGHT_1.setText(""+value);
    						}
                            handler.postDelayed(this, 50);
                        }
                    }      	                 
                });
                return true;
            }
        });    
        minBtn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
             public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && isDecrementing)) {
                    isDecrementing =false;
                }
                return false;
            }
        });
        
        // Weight 2 controls
        Button plusBtn2 = (Button) findViewById(R.id.diag_weight_btn2_up);
        plusBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NBP_WEIGHT_2.isFocused()) {
        			NBP_WEIGHT_2.requestFocus();
        		}
				int value = 0;
				try {
					value = Integer.parseInt(NBP_WEIGHT_2.getText().toString());
				} catch(NumberFormatException e){
					value = 0;
				}				
				// Wraps past weight2Range back to 0, e.g. 15 to 0 in the default unit or 999 to 0
				// otherwise.
				if(++value > weight2Range) {
					NBP_WEIGHT_2.setText("0");
				}
				else {
					NBP_WEIGHT_2.setText(""+value);	
				}
			}
		});
        plusBtn2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isIncrementing = true;
                if(!NBP_WEIGHT_2.isFocused()) {
        			NBP_WEIGHT_2.requestFocus();
        		}
                // Repeats like the first field's plus button, but against the weight2Range bound.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	int value = 0;
        				try {
        					value = Integer.parseInt(NBP_WEIGHT_2.getText().toString());
        				} catch(NumberFormatException e){				
        				}  
                        if (isIncrementing) {
                        	++value;
                        	if(value > weight2Range) {
            					NBP_WEIGHT_2.setText("0");
            				}
            				else {
            					NBP_WEIGHT_2.setText(""+value);	
            				}
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                return true;
            }
        });       
        plusBtn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
             public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && isIncrementing)) {
                    isIncrementing =false;
                }
                return false;
            }
        });
        
        Button minBtn2 = (Button) findViewById(R.id.diag_weight_btn2_down);
        minBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NBP_WEIGHT_2.isFocused()) {
        			NBP_WEIGHT_2.requestFocus();
        		}
				int value = 0;
				try {
					value = Integer.parseInt(NBP_WEIGHT_2.getText().toString());
				} catch(NumberFormatException e){
					value = 0;
				}				
				// Below zero wraps to weight2Range, so the second field cycles within 0 to
				// weight2Range.
				if(--value < 0) {
					NBP_WEIGHT_2.setText(String.valueOf(weight2Range));
				}
				else {
					NBP_WEIGHT_2.setText(""+value);	
				}
			}
		});        
        
        minBtn2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isDecrementing = true;
                if(!NBP_WEIGHT_2.isFocused()) {
        			NBP_WEIGHT_2.requestFocus();
        		}
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	int value = 0;
        				try {
        					value = Integer.parseInt(NBP_WEIGHT_2.getText().toString());
        				} catch(NumberFormatException e){
        					value = 0;
        				}            
                        if (isDecrementing) {
                        	if(--value < 0) {
    							NBP_WEIGHT_2.setText(String.valueOf(weight2Range));
    						}
    						else {
    							NBP_WEIGHT_2.setText(""+value);	
    						}
                            handler.postDelayed(this, 50);
                        }
                    }      	                 
                });
                return true;
            }
        });    
        minBtn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
             public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && isDecrementing)) {
                    isDecrementing =false;
                }
                return false;
            }
        });
		
	}
	
	/**
	 * Replaces any earlier listener; passing null makes Save only dismiss.
	 */
	public void setOnSaveListener (OnSaveListener onValueSaveListener) { 
		this.onSaveListener = onValueSaveListener;
	}
	
	/**
	 * Each watcher records the text before every edit. After the edit it keeps the new text if it
	 * parses to a value within range, otherwise it puts the recorded text back, and in both cases
	 * it moves the cursor to the end.
	 */
	private void setupTextWatchers() {
		NBP_WEIGHT_1.addTextChangedListener(new TextWatcher() {
			String previousText = "0";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captures the text before each change so an out-of-range edit can be undone.
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s == null || s.equals("")) {
					return;					
				}

				// Removed while rewriting the text so setText here does not re-enter this watcher;
				// it is added back at the end.
				NBP_WEIGHT_1.removeTextChangedListener(this);

				// Text that fails to parse, including an emptied field, stays 0 and so is written
				// back as "0".
				int value = 0;
				try {
					value = Integer.parseInt(s.toString());
				}
				catch (NumberFormatException e) {
				}

				value*=1;
				// Example: typing a 1 after "50" gives 501, above 500, so previousText keeps "50"
				// and the field reverts; "050" parses to 50 and is rewritten as "50".
				if(value <= 500) {
					previousText = ""+value;
				}

				NBP_WEIGHT_1.setText(previousText);
				NBP_WEIGHT_1.setSelection(previousText.length());
				NBP_WEIGHT_1.addTextChangedListener(this);
			}
		});
		NBP_WEIGHT_2.addTextChangedListener(new TextWatcher() {
			String previousText = "0";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s == null || s.equals("")) {
					return;					
				}

				NBP_WEIGHT_2.removeTextChangedListener(this);

				int value = 0;
				try {
					value = Integer.parseInt(s.toString());
				}
				catch (NumberFormatException e) {
				}

				value*=1;
				// Same rule against weight2Range: in the default unit, typing a 6 after "1" gives
				// 16, above 15, so the field reverts to "1".
				if(value <= WeightDialog.this.weight2Range) {
					previousText = ""+value;
				}

				NBP_WEIGHT_2.setText(previousText);
				NBP_WEIGHT_2.setSelection(previousText.length());
				NBP_WEIGHT_2.addTextChangedListener(this);
			}
		});
	}
	
}
