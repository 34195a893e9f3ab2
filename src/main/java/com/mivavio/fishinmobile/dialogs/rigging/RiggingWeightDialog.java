/*
 * Presents a dialog for entering a rigging weight as a whole part, a secondary part and, only when
 * the stored measurement unit is "201", a sixteenths fraction, then reports it to an
 * OnSaveListener. The constructor reads the unit preference, fills the three fields from a
 * "primary:secondary" string, and wires every up/down button with a click step, a long-press
 * auto-repeat and a touch listener that stops the repeat. The increasing/decreasing flags and the
 * sixteenths counter are shared across those handlers. Save combines the fields into a display
 * string and a colon-separated value for the listener.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.annotation.SuppressLint;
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

/**
 * Values wrap instead of stopping at a limit: the primary field cycles through 0..500, the
 * secondary through 0..secondMax and the fraction through 0..15 sixteenths, whether stepped by
 * click, by long press or clamped while typing.
 */
public class RiggingWeightDialog extends Dialog
{
	private Context context;
	
	/**
	 * Long-press repeat flags shared by every up button (increasing) and every down button
	 * (decreasing); a queued repeat runnable keeps rescheduling itself only while its flag stays
	 * true, and the touch listeners clear it.
	 */
	private boolean increasing = false;
	private boolean decreasing = false;
	
	private LinearLayout thirdPartLayout;
	
	private TextView label1;
	private TextView label2;
	
	/**
	 * Created on the thread that builds the dialog, so the repeat runnables posted here run on
	 * that thread's looper alongside the view updates.
	 */
	private Handler handler = new Handler();
	
	private SharedPreferences preferences;
	
	/**
	 * Upper wrap limit for the secondary field: 15 by default, raised to 999 in the constructor
	 * when the unit is not "201".
	 */
	private int secondMax = 15;
	private int sixteenths = 0; //Store the fraction portion of weight in units of 16ths
	private int fractionDenominator = 16;
	
	private Button cancelButton;
	private Button saveButton;
	
	private Button primaryUpButton;
	private Button secondaryUpButton;
	private Button fractionUpButton;
	private Button primaryDownButton;
	private Button secondaryDownButton;
	private Button fractionDownButton;
	
	private EditText primaryInput;
	private EditText secondaryInput;
	private EditText fractionInput;
	
	private String unit;
	
	private OnSaveListener saveListener;
	
	/**
	 * Builds the dialog from a stored value such as "3:7.75" (primary, colon, secondary with an
	 * optional fractional part); null, "" or "null" starts every field at zero.
	 */
	@SuppressLint("SetTextI18n")
	public RiggingWeightDialog(final Context ctx, String value) 
	{
		super(ctx,R.style.CustomDialog);
		
		this.context = ctx;
		
		setContentView(R.layout.rigging_weight);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		// Defaults to "201" when the preference is missing, which selects the three-part layout
		// with the fraction row.
		unit = preferences.getString(this.context.getString(R.string.measurement_unit_key), "201");
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		SoftKeyBoardHideUtility utility = new SoftKeyBoardHideUtility(this.context);
		
		LinearLayout root = findViewById(R.id.CustomRiggingWeightRootLayout);
		root.setOnClickListener(utility);
		
		LinearLayout contentLayout = findViewById(R.id.CustomRiggingWeightContentLayout);
		contentLayout.setOnClickListener(utility);
		
		label1 = findViewById(R.id.TXV_WEIGHT_1);
		label2 = findViewById(R.id.TXV_WEIGHT_2);
		
		primaryInput = findViewById(R.id.NBP_WEIGHT_1);
		secondaryInput = findViewById(R.id.NBP_WEIGHT_2);
		fractionInput = findViewById(R.id.NBP_WEIGHT_3);
		
		primaryUpButton = findViewById(R.id.diag_weight_btn1_up);
		secondaryUpButton = findViewById(R.id.diag_weight_btn2_up);
		fractionUpButton = findViewById(R.id.diag_weight_btn3_up);
		primaryDownButton = findViewById(R.id.diag_weight_btn1_down);
		secondaryDownButton = findViewById(R.id.diag_weight_btn2_down);
		fractionDownButton = findViewById(R.id.diag_weight_btn3_down);
		
		saveButton = findViewById(R.id.BTN_SAVE_WEIGHT);
		cancelButton = findViewById(R.id.BTN_CANCEL_WEIGHT);
		
		thirdPartLayout = findViewById(R.id.third_part);
		
		// Watchers are attached before the initial setText calls below, so the values loaded from
		// the argument pass through the same range clamping as typed input.
		setupTextWatchers();
		
		// Any other unit hides the fraction row and relabels the fields; sixteenths still takes
		// part in nothing for that unit because the save branch ignores it.
		if (!unit.equals("201"))
		{
			thirdPartLayout.setVisibility(View.GONE);
			
			label1.setText("Kilograms");
			label2.setText("Grams");
			
			secondMax = 999;
		}
		
		// The "null" check covers a value that was produced by concatenating a null string.
		if (value != null && !value.equals("") && !value.equals("null"))
		{
			// The -1 limit keeps trailing empty strings, so "3:" yields ["3", ""] and falls into
			// the empty-secondary branch below.
			String[] itemShape = value.split("[:]", -1);
			
			primaryInput.setText(itemShape[0]);
			
			if (itemShape[1] == null || itemShape[1].equals("") || itemShape[1].equals("null"))
			{
				secondaryInput.setText("0");
				fractionInput.setText("0/" + fractionDenominator);
			} 
			
			else 
			{
				try 
				{
                    // The secondary part is split into a whole number and a sixteenths remainder,
                    // for example 7.75 gives 7 and (0.75 * 16) = 12, shown as "12/16" with
                    // sixteenths set to 12.
                    float items = Float.parseFloat(itemShape[1]);
                    
                    int numerator = (int) items;
                    // Casting truncates, so a remainder that is not an exact sixteenth rounds
                    // down, for example 0.7 * 16 = 11.2 becomes 11.
                    int decimal = (int)((items - numerator) * 16);
                    
                    secondaryInput.setText(String.valueOf(numerator));
                    fractionInput.setText(decimal + "/" + fractionDenominator);
                    
                    sixteenths = decimal;	
                } 
				
				catch (NumberFormatException e1)
				{
                    secondaryInput.setText("0");
                    fractionInput.setText("0/" + fractionDenominator);
                }
			}
		} 
		
		else 
		{
			primaryInput.setText("0");
			secondaryInput.setText("0");
			fractionInput.setText("0/" + fractionDenominator);
		}

		// Cancel closes the dialog without calling the save listener.
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dismiss();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				String pounds = primaryInput.getText().toString();
				String ozAux = secondaryInput.getText().toString();
				
				// Converts the shared sixteenths counter to a fraction of one secondary unit, for
				// example 12 gives 0.75.
				float sixteenthsValue = (float)sixteenths / 16 ;
				
				String result;
				String poundsLabel = "lbs";
				
				// For unit "201" the fraction is folded into the secondary value: 7 and 12
				// sixteenths become "7.75", producing "3 lbs, 7.75 oz" for display and "3:7.75"
				// for storage, which the constructor can parse back.
				if (unit.equals("201"))
				{
					ozAux = String.valueOf(Float.parseFloat(ozAux) + sixteenthsValue);  
					// The parseFloat above depends on the secondary watcher having left only
					// digits in the field.
					ozAux = Rounding.roundToDecimalPlaces(ozAux, 4); 
					result = pounds + " " + poundsLabel +", " + ozAux + " oz";
					
				}
				else
				{
					poundsLabel = "kg";
					// Both parts pass through Rounding.roundToDecimalPlaces with zero places for
					// display, while the stored value keeps the raw field texts.
					result = Rounding.roundToDecimalPlaces(pounds, 0) + " " + poundsLabel +", " + Rounding.roundToDecimalPlaces(ozAux, 0) + " gm";
				}
				
				// The listener is optional; without one Save just closes the dialog.
				if (saveListener != null)
					saveListener.onValueSave(result , pounds.trim() + ":" + ozAux);
				dismiss();
			}
		});
		
		// Each click focuses the field first so the stepped value shows in the field being edited.
		primaryUpButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (!primaryInput.isFocused()) {
					primaryInput.requestFocus();
				}
				
				int actual = 0;
				
				try {
					actual = Integer.parseInt(primaryInput.getText().toString());
				} 
				
				catch(NumberFormatException e1) 
				{
					actual = 0;
				}
				
				actual = actual + 1;
				
				// Stepping above 500 wraps to 0; a non-numeric field counts as 0 and steps to 1.
				if (actual > 500) {
					primaryInput.setText("0");
				} else {
					primaryInput.setText("" + actual);
				}
			}
		});
		
		// A long press starts a loop that steps the field every 50 ms for as long as the
		// increasing flag stays set.
		primaryUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				increasing = true;
				
				if (!primaryInput.isFocused()) {
					primaryInput.requestFocus();
				}
				// The first step runs as soon as the handler processes it; each run re-reads the
				// field, so typed or watcher-clamped text is honoured between steps.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						int actual = 0;
						
						try {
							actual = Integer.parseInt(primaryInput.getText().toString());
						} 
						
						catch(NumberFormatException e1) 
						{
							actual = 0;
						}
						
						if (increasing) {
							actual = actual + 1;
							
							if (actual > 500) {
								primaryInput.setText("0");
							} else {
								primaryInput.setText("" + actual);
							}
							
							// Rescheduling happens only inside the flag check, so the first run
							// after the flag is cleared ends the loop.
							handler.postDelayed(this, 50);
						}
					}
				});
				
				// Returning true consumes the long press, so the click listener does not also
				// run on release.
				return true;
			}
		});
		
		// ACTION_UP ends the repeat for a normal release, and ACTION_CANCEL does the same when the
		// gesture is taken away mid-press.
		primaryUpButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP 
					|| (event.getAction() == MotionEvent.ACTION_CANCEL && increasing)) 
				{
					increasing = false;
				}
				
				// Returning false lets the button still see the event, so its click and long-click
				// listeners keep working.
				return false;
			}
		});
		
		// Mirrors the up button: stepping below 0 wraps to 500.
		primaryDownButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (!primaryInput.isFocused()) {
					primaryInput.requestFocus();
				}
				
				int actual = 0;
				
				try {
					actual = Integer.parseInt(primaryInput.getText().toString());
				} 
				
				catch(NumberFormatException e1) 
				{
					actual = 0;
				}
				
				actual = actual - 1;
				
				// A non-numeric field is read as 0, so one step down from it also wraps to 500.
				if (actual < 0) {
					primaryInput.setText("500");
				} else {
					primaryInput.setText("" + actual);
				}
			}
		});
		
		primaryDownButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				decreasing = true;
				
				if (!primaryInput.isFocused()) {
					primaryInput.requestFocus();
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						int actual = 0;
						
						try {
							actual = Integer.parseInt(primaryInput.getText().toString());
						} 
						
						catch(NumberFormatException e1) 
						{
							actual = 0;
						}
						
						if (decreasing) {
							actual = actual - 1;
							
							if (actual < 0) {
								primaryInput.setText("500");
							} else {
								primaryInput.setText("" + actual);
							}
							
							handler.postDelayed(this, 50);
						}
					}
				});
				
				return true;
			}
		});
		
		primaryDownButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP 
					|| (event.getAction() == MotionEvent.ACTION_CANCEL && decreasing)) 
				{
					decreasing = false;
				}
				
				return false;
			}
		});
		
		// The secondary buttons follow the primary pattern, but wrap at secondMax, so the range is
		// 0..15 for unit "201" and 0..999 otherwise.
		secondaryUpButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (!secondaryInput.isFocused()) {
					secondaryInput.requestFocus();
				}
				
				int actual = 0;
				
				try {
					actual = Integer.parseInt(secondaryInput.getText().toString());
				} 
				
				catch(NumberFormatException e1) 
				{
					actual = 0;
				}
				
				actual = actual + 1;
				
				// For example at 15 with unit "201", one more step shows 0.
				if (actual > secondMax) {
					secondaryInput.setText("0");
				} else {
					secondaryInput.setText("" + actual);
				}
			}
		});
		
		secondaryUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				increasing = true;
				
				if (!secondaryInput.isFocused()) {
					secondaryInput.requestFocus();
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						int actual = 0;
						
						try {
							actual = Integer.parseInt(secondaryInput.getText().toString());
						} 
						
						catch(NumberFormatException e1) 
						{
							actual = 0;
						}
						
						if (increasing) {
							actual = actual + 1;
							
							if (actual > secondMax) {
								secondaryInput.setText("0");
							} else {
								secondaryInput.setText("" + actual);
							}
							
							handler.postDelayed(this, 50);
						}
					}
				});
				
				return true;
			}
		});
		
		secondaryUpButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP 
					|| (event.getAction() == MotionEvent.ACTION_CANCEL && increasing)) 
				{
					increasing = false;
				}
				
				return false;
			}
		});
		
		secondaryDownButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (!secondaryInput.isFocused()) {
					secondaryInput.requestFocus();
				}
				
				int actual = 0;
				
				try {
					actual = Integer.parseInt(secondaryInput.getText().toString());
				} 
				
				catch(NumberFormatException e1) 
				{
					actual = 0;
				}
				
				actual = actual - 1;
				
				// Wrapping down shows the current secondMax, 15 or 999 depending on the unit.
				if (actual < 0) {
					secondaryInput.setText(String.valueOf(secondMax));
				} else {
					secondaryInput.setText("" + actual);
				}
			}
		});
		
		secondaryDownButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				decreasing = true;
				
				if (!secondaryInput.isFocused()) 
				{
					secondaryInput.requestFocus();
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						int actual = 0;
						
						try 
						{
							actual = Integer.parseInt(secondaryInput.getText().toString());
						} 
						
						catch(NumberFormatException e) 
						{
							actual = 0;
						}
						
						if (decreasing) {
							actual = actual - 1;
							
							if (actual < 0) {
								secondaryInput.setText(String.valueOf(secondMax));
							} else {
								secondaryInput.setText("" + actual);
							}
							
							handler.postDelayed(this, 50);
						}
					}
				});
				
				return true;
			}
		});
		
		secondaryDownButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP 
					|| (event.getAction() == MotionEvent.ACTION_CANCEL && decreasing)) 
				{
					decreasing = false;
				}
				
				return false;
			}
		});
		
		// Listener para botón 3 weight: inicio
		fractionUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fraction buttons change only the sixteenths counter and rewrite the field
				// from it; the field text is never parsed back.
				sixteenths++;
				
				if (sixteenths > 15) {
					sixteenths = 0;
					fractionInput.setText("0/16");
				} else {
					int temp = sixteenths;
					
					int denominator = 16;
					
					// Reduces the fraction by halving numerator and denominator while the
					// numerator is even, for example 12/16 to 6/8 to 3/4, and 8/16 to 1/2; the
					// loop ends because sixteenths is 1..15 here, never 0.
					while (temp%2 == 0) {
						temp /= 2;
						denominator /= 2;
					}
					
					fractionInput.setText(temp + "/" + denominator);
				}
			}
		});
		
		// Auto-repeat for the fraction uses the same shared increasing flag as the other up
		// buttons, without moving focus, since the fraction field is not typed into by these
		// handlers.
		fractionUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				increasing = true;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (increasing) {
							sixteenths++;
							
							if (sixteenths > 15) {
								sixteenths = 0;
								fractionInput.setText("0/16");
							} else {
								int temp = sixteenths;
								
								int denominator = 16;
								
								while (temp%2 == 0) {
									temp /= 2;
									denominator /= 2;
								}
								
								fractionInput.setText(temp + "/" + denominator);
							}
							
							handler.postDelayed(this, 50);
						}
					}
				});
				
				return true;
			}
		});
		
		fractionUpButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP 
					|| (event.getAction() == MotionEvent.ACTION_CANCEL && increasing)) 
				{
					increasing = false;
				}
				
				return false;
			}
		});
		
		fractionDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stepping down from 0 wraps to 15 sixteenths.
				sixteenths--;
				
				if (sixteenths < 0) {
					sixteenths = 15;
					fractionInput.setText("15/16");
				} 
				
				else
				{
					// Zero is handled separately because 0 % 2 is always 0, so the halving loop
					// would never end.
					if (sixteenths != 0) 
					{
						int temp = sixteenths;
						
						int denominator = 16;
						
						while (temp%2 == 0) {
							temp /= 2;
							denominator /= 2;
						}
						
						fractionInput.setText(temp + "/" + denominator);
					} 
					
					else 
					{
						fractionInput.setText("0/16");
					}
				}
			}
		});
		
		fractionDownButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				decreasing = true;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (decreasing) 
						{
							sixteenths--;
							
							if (sixteenths < 0) {
								sixteenths = 15;
								fractionInput.setText("15/16");
							} 
							
							else 
							{
								if (sixteenths != 0) {
									int temp = sixteenths;
									
									int denominator = 16;
									
									while (temp%2 == 0) {
										temp /= 2;
										denominator /= 2;
									}
									
									fractionInput.setText(temp + "/" + denominator);
								} 
								
								else 
								{
									fractionInput.setText("0/16");
								}
							}
							
							handler.postDelayed(this, 50);
						}
					}
				});
				
				return true;
			}
		});
		
		fractionDownButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP 
					|| (event.getAction() == MotionEvent.ACTION_CANCEL && decreasing)) 
				{
					decreasing = false;
				}
				return false;
			}
		});
	}
	
	/**
	 * Keeps typed values in range: each watcher remembers the text before the edit and, when the
	 * new number is too large, puts that earlier text back.
	 */
	private void setupTextWatchers() 
	{
		primaryInput.addTextChangedListener(new TextWatcher() {
			
			String oldValue = "0";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				// Captured before every change, so an out-of-range edit can be reverted to exactly
				// what was shown.
				oldValue = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if (s != null && !s.equals("")) {
					
					// The watcher detaches itself before its own setText, otherwise that setText
					// would call afterTextChanged again and recurse.
					primaryInput.removeTextChangedListener(this);
					
                    int actualMilliPounds = 0;
                    
                    try 
                    {
                        // Empty or non-numeric text parses as 0, so clearing the field shows "0"
                        // rather than leaving it blank.
                        actualMilliPounds = Integer.parseInt(s.toString());
                    } 
                    
                    catch(NumberFormatException e1) 
                    {
                        actualMilliPounds = 0;
                    }
                    
                    int actualPounds = actualMilliPounds * 1;
                    
                    // Within range the new number replaces the remembered text; over 500 the
                    // remembered text stays, for example "50" followed by typing "9" gives "509"
                    // and reverts to "50".
                    if (actualPounds <= 500) {
                        oldValue = "" + actualPounds;
                    }
                    
                    // Rewriting the text normalises it, for example "007" becomes "7", and moving
                    // the cursor to the end keeps typing appending digits.
                    primaryInput.setText(oldValue);
                    primaryInput.setSelection(oldValue.length());
                    
                    // Reattaching restores the watcher for the next edit.
                    primaryInput.addTextChangedListener(this);
                }
			}
		});
		
		secondaryInput.addTextChangedListener(new TextWatcher() {
			
			String oldValue3 = "0";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				oldValue3 = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if (s != null && !s.equals("")) {
					
					secondaryInput.removeTextChangedListener(this);
					
					int actualgrams = 0;
					
					try 
					{
						actualgrams = Integer.parseInt(s.toString());
					} 
					
					catch(NumberFormatException e1) 
					{
						actualgrams = 0;
					}
					
					int actualkilos = actualgrams * 1;
					
					// Same revert rule with secondMax as the limit, so "1" followed by "6" gives
					// "16" and reverts to "1" when the unit is "201".
					if (actualkilos <= secondMax) 
					{
						oldValue3 = "" + actualkilos;
					} 
					
					secondaryInput.setText(oldValue3);
					secondaryInput.setSelection(oldValue3.length());
					
					secondaryInput.addTextChangedListener(this);
				}
			}
		});
	}
	
	/**
	 * Set after construction but before Save is pressed; the listener receives the display string
	 * and the colon-separated value.
	 */
	public void setOnSaveListener(OnSaveListener newSaveListener) {
		this.saveListener = newSaveListener;
	}
}
