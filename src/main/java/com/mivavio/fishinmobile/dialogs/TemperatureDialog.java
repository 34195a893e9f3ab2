/*
 * A modal dialog for entering a water temperature, either by typing or with up and down arrow
 * buttons, using the unit read from default shared preferences. The constructor picks the allowed
 * range and label from that unit, fills the input, then wires the buttons. A text watcher rolls
 * back typed values above the maximum. A tap on an arrow steps the value once and wraps at the
 * range ends. A long press starts a repeating Handler task that the touch listener stops by
 * clearing a shared flag. Save hands the value to the optional OnSaveListener and then closes the
 * dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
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

public class TemperatureDialog extends Dialog
{
	EditText valueInput;
	private Button cancelButton;
	private Button saveButton;
	/**
	 * Bounds are set once in the constructor from the unit. The arrow handlers use them for
	 * wrap-around and the text watcher uses maxValue as its ceiling.
	 */
	private int minValue;
	private int maxValue;
	/**
	 * Shared with the repeating runnables, which keep reposting only while their flag is true; the
	 * touch listeners clear the flags.
	 */
	private boolean incrementing = false;
	private boolean decrementing = false;
	private Handler repeatHandler = new Handler();
	private SharedPreferences prefs;
	private String tempUnit;
	private OnSaveListener saveListener;
	private Context context;
	private TextView unitLabel;
	
	public TemperatureDialog(Activity activity, String tempValue)
	{
		super(activity, R.style.CustomDialog);
		context = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// When no unit is stored, the default "301" is used, and that value takes the Fahrenheit
		// branches below.
		tempUnit = prefs.getString(context.getString(R.string.temperature_unit_key), "301");
		
		setContentView(R.layout.log_water_temp);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//Implement hiding of keyboard
		SoftKeyBoardHideUtility keyboardListener = new SoftKeyBoardHideUtility(context);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.LogFishWaterTemperatureRootLayout);
		rootLayout.setOnClickListener(keyboardListener);
		
		valueInput = (EditText) findViewById(R.id.NBP_WATER_TEMP);
		unitLabel = (TextView) findViewById(R.id.TXV_WATER_TEMP);
		
		// Any stored unit other than "301" takes the Celsius range; the Fahrenheit branch leaves
		// the layout's own label text.
		if(!tempUnit.equals("301"))  //Celsius
		{
			this.unitLabel.setText("Celsius");
			maxValue = 99;
			minValue = -99;
		}
		else //Fahrenheit
		{
			maxValue = 150;
			minValue = -150;
		}
		
		valueInput.setText(tempValue);
		
		//Make sure an edit text isnt blank on setup so the text can be changed
		if(tempValue == null || tempValue.equals(""))
		{
			if(!tempUnit.equals("301"))  //Celsius
			{
				valueInput.setText("32");
			}
			else
			{
				valueInput.setText("50");
			}
		}
		else
		{
			valueInput.setText(tempValue);
		}
		
		// Attached after the initial text is set, so the setup values are not filtered by the
		// watcher.
		attachTextWatcher();
		saveButton = (Button) findViewById(R.id.BTN_SAVE_TEMP);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String value = valueInput.getText().toString();
				
				// The listener gets two strings: the display text with a unit suffix, for example
				// "50 °F", and the raw number text.
				if(tempUnit.equals("301"))  //Fahrenheit
				{
					value = value + " °F";
				}
				else
				{
					value = value + " °C";
				}
				
				//Call save listener
				if (saveListener != null)
				{
					saveListener.onValueSave(value, valueInput.getText().toString());
				}
				
				dismiss();
			}
		});	
		
		cancelButton = (Button) findViewById(R.id.BTN_CANCEL_TEMP);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		
		//For arrow buttons
		Button upBt = (Button) findViewById(R.id.diag_temp_btn1_up);
		upBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Get next value
				int value = Integer.parseInt(valueInput.getText().toString()) + 1;

				//Check against max
				if(value > maxValue)
					valueInput.setText(String.valueOf(minValue));
				else
					valueInput.setText(value + "");
			}
		});
		
		upBt.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				// Start the repeat actions in here
				incrementing = true;
				
				// Runs at once, then reposts itself every 50 ms while incrementing stays true.
				// Once the flag is false, the next run exits without reposting, which ends the
				// loop.
				repeatHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						int value = Integer.parseInt(valueInput.getText().toString());

						if(incrementing)
						{
							int next = value + 1; 
							
							//Check against max
							if(next > maxValue)
								valueInput.setText(String.valueOf(minValue));
							else
								valueInput.setText(next + "");

							repeatHandler.postDelayed(this, 50);
						}
					}
				});

				// Returning true consumes the long press, so the release delivers no normal
				// click.
				return true;
			}
		});

		upBt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{	
				//Reset so we stop repeated actions
				if(arg1.getAction() == MotionEvent.ACTION_UP || (arg1.getAction() == MotionEvent.ACTION_CANCEL && incrementing))
				{
					incrementing = false;
				}
				
				return false; // so we do not override the default onclick
			}
		});
		
		Button downBt = (Button) findViewById(R.id.diag_temp_btn1_down);
		downBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Get next value
				int value = Integer.parseInt(valueInput.getText().toString()) - 1;
				
				//Check against min
				if(value < minValue)
					valueInput.setText(String.valueOf(maxValue));
				else
					valueInput.setText(value + "");
			}
		});
		
		downBt.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				// Start the repeat actions in here
				decrementing = true;
				
				repeatHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						int value = Integer.parseInt(valueInput.getText().toString());

						if(decrementing)
						{
							int next = value - 1; 
							//Check against min
							if(next < minValue)
								valueInput.setText(String.valueOf(maxValue));
							else
								valueInput.setText(next + "");

							repeatHandler.postDelayed(this, 50);
						}
					}
				});

				return true;
			}
		});

		downBt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{	
				//Reset so we stop repeated actions
				if(arg1.getAction() == MotionEvent.ACTION_UP || (arg1.getAction() == MotionEvent.ACTION_CANCEL && decrementing))
				{
					decrementing = false;
				}
				
				return false; // so we do not override the default onclick
			}
		});
	}
	
	/**
	 * Only the upper bound is enforced here. For example, with a Celsius max of 99, typing a 5
	 * after "99" gives 995, which exceeds 99, so the text reverts to the remembered "99".
	 */
	private void attachTextWatcher()
	{
		valueInput.addTextChangedListener(new TextWatcher()
		{
			// This holds the last accepted text. beforeTextChanged overwrites it with the pre-edit
			// text before each change.
			String beforeText = "0";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				beforeText = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if(s != null && !s.equals(""))
				{
					// The watcher detaches itself before calling setText; otherwise its own
					// rewrite would fire afterTextChanged again.
					valueInput.removeTextChangedListener(this);
					
					String outputText = "";
					String result = s.toString();
					
					int max = maxValue;
					int multiplier = 1;
						
					//Create integer number
					int rightSide = 0;
					// Text that does not parse, such as a lone "-" or an empty field, leaves
					// rightSide at 0, so the field becomes "0".
					try 
					{ 
						rightSide = Integer.parseInt(result); 
					}
					catch (NumberFormatException nfe) {}
					
					if (rightSide * multiplier <= max)
					{
						outputText = (rightSide * multiplier) + "";
						beforeText = outputText;
					}
					else
					{
						outputText = beforeText;
					}
					
					//Set text with underlying string
					valueInput.setText(outputText);
					// The cursor is moved to the end because replacing the text would otherwise
					// reset its position.
					int position = outputText.length();
					valueInput.setSelection(position);
					
					valueInput.addTextChangedListener(this);
				}
			}
		});
	}
	
	/**
	 * The listener is optional; without one, Save only dismisses the dialog.
	 */
	public void setOnSaveListener(OnSaveListener l)
	{
		saveListener = l;
	}
}
