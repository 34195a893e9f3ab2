/*
 * Edits a lure or bait weight, either in ounces plus sixteenths or in whole grams, depending on
 * the measurement-unit preference, where "201" selects ounces. The constructor parses a stored
 * "whole:N/16" string into the inputs and fractionSixteenths. It then adds a text watcher that
 * caps the whole value at 500 and wires tap, long-press and touch listeners onto four step
 * buttons. A long press sets upHeld or downHeld and starts a Runnable on repeatHandler that steps
 * every 50 ms until the touch listener sees the press end. Both flags are shared by the
 * whole-number and fraction buttons. Save builds a display string and a storage string and passes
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.Rounding;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class LureBaitWeightDialog extends Dialog {

    private Context context;
    private EditText fractionInput;
    private LinearLayout fractionSegment;
    private Button cancelButton, saveButton;
    private EditText wholeWeightInput;
    private TextView weightLabel;
    private SharedPreferences prefs;
    private String unitPref;
    private OnSaveListener onSaveListener;
    private Button wholeDownButton;
    private Button wholeUpButton;
    private Button fractionDownButton;
    private Button fractionUpButton;
    /**
     * Only used to build the reset text "0/" + 16.
     */
    private int denominator = 16;
    /**
     * The fraction as a count of sixteenths, 0 to 15. The fraction field shows a reduced form such
     * as "3/4", so save reads this field rather than that text.
     */
    private int fractionSixteenths = 0;

    public LureBaitWeightDialog(Context c, String weight) {
        super(c, R.style.CustomDialog);
        context = c;
        setContentView(R.layout.lurebait_weight);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SoftKeyBoardHideUtility softKeyBoardHideUtility = new SoftKeyBoardHideUtility(c);
        ((LinearLayout) findViewById(R.id.LureWeightRootLayout)).setOnClickListener(softKeyBoardHideUtility);
        ((LinearLayout) findViewById(R.id.LureWeightScrollViewContentLayout)).setOnClickListener(softKeyBoardHideUtility);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored preference the dialog defaults to ounces. Any other stored value selects
        // grams.
        unitPref = prefs.getString(context.getString(R.string.measurement_unit_key), "201");
        fractionSegment = (LinearLayout) findViewById(R.id.secondSegment);
        weightLabel = (TextView) findViewById(R.id.TXV_WEIGHT_1);
        saveButton = (Button) findViewById(R.id.BTN_SAVE_WEIGHT);
        cancelButton = (Button) findViewById(R.id.BTN_CANCEL_WEIGHT);

        // Grams mode hides the fraction segment and uses only the whole-number field.
        if (!unitPref.equals("201")) {
            fractionSegment.setVisibility(View.GONE);
            weightLabel.setText("Grams");
            wholeWeightInput = (EditText) findViewById(R.id.NBP_WEIGHT_1);

            if (weight != null && !weight.equals("") && !weight.equals("null")) {
                // Only a two-part value fills the field, e.g. "12:0/16" shows "12". Since split
                // drops trailing empty parts, "12:" counts as one part and resets to "0".
                String[] broken = weight.split("[:]");
                if (broken.length == 2)
                {
                    wholeWeightInput.setText(broken[0]);
                } else {
                    wholeWeightInput.setText("0");
                }
            } else {
                wholeWeightInput.setText("0");
            }
        } else {

            weightLabel.setText(c.getString(R.string.LOG_LABEL_OUNCES));
            wholeWeightInput = (EditText) findViewById(R.id.NBP_WEIGHT_1);
            fractionInput = (EditText) findViewById(R.id.NBP_WEIGHT_2);

            if (weight != null && !weight.equals("") && !weight.equals("null")) {
                // For example, "3:8/16" shows "3" and "8/16" and sets fractionSixteenths to 8. A
                // missing part or a non-numeric fraction resets both fields to zero.
                String[] broken = weight.split("[:]");
                try {
                    wholeWeightInput.setText(broken[0]);
                    fractionInput.setText(broken[1]);
                    fractionSixteenths = Integer.parseInt(broken[1].replace("/16", ""));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    wholeWeightInput.setText("0");
                    fractionInput.setText("0/" + denominator);
                }
            } else {
                wholeWeightInput.setText("0");
                fractionInput.setText("0/" + denominator);
            }
        }

        // Attached after the initial values are written, so the watcher only filters later edits
        // and steps.
        attachWholeWeightWatcher();

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ounces: whole 2 with 4 sixteenths gives 2 + 4/16 = 2.25, passed through
                // Rounding.roundToDecimalPlaces with 4 places as "2.25 oz". Grams: the field text
                // is parsed and shown with " gm".
                String displayWeight = "";
                float result = 0f;
                if (unitPref.equals("201")) {
                    float num = Float.parseFloat(wholeWeightInput.getText().toString());
                    float frac = (float) fractionSixteenths / 16;
                    result = num + frac;
                    displayWeight = result + "";
                    displayWeight = Rounding.roundToDecimalPlaces(displayWeight, 4) + " oz";
                } else {
                    displayWeight = wholeWeightInput.getText().toString();
                    result = Float.parseFloat(displayWeight);
                    displayWeight = displayWeight + " gm";
                }

                // A zero weight keeps the dialog open with a toast instead of saving.
                if (result == 0) {
                    Toast toast = Toast.makeText(context, "Enter valid value", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                } else {
                    // The storage string uses the same "whole:N/16" form the constructor parses,
                    // e.g. "2:4/16", in both unit modes.
                    if (onSaveListener != null)

                        onSaveListener.onValueSave(displayWeight, wholeWeightInput.getText().toString().trim() + ":"
                                + fractionSixteenths + "/16");

                    dismiss();
                }

            }
        });

        wholeUpButton = (Button) findViewById(R.id.diag_weight_btn1_up);
        wholeUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!wholeWeightInput.isFocused()) {
                    wholeWeightInput.requestFocus();
                }

                // Text that does not parse counts as 0, so a step from an unreadable value yields
                // 1.
                int num = 0;
                try {
                    num = Integer.parseInt(wholeWeightInput.getText().toString());
                } catch (NumberFormatException e) {
                }
                num++;

                // Stepping past 500 wraps to 0. The down buttons wrap from below 0 to 500, keeping
                // the value inside the range the text watcher accepts.
                if (num > 500) {
                    wholeWeightInput.setText("0");
                } else {
                    wholeWeightInput.setText(num + "");
                }
            }
        });

        wholeUpButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The flag must be set before the first post, because the Runnable rewrites the
                // field and reschedules itself only while it is true.
                upHeld = true;
                if (!wholeWeightInput.isFocused()) {
                    wholeWeightInput.requestFocus();
                }
                repeatHandler.post(new Runnable() {

                    public void run() {
                        int num = 0;
                        try {
                            num = Integer.parseInt(wholeWeightInput.getText().toString());
                        } catch (NumberFormatException e) {
                        }

                        num++;

                        if (upHeld) {
                            if (num > 500) {
                                wholeWeightInput.setText("0");
                            } else {
                                wholeWeightInput.setText(num + "");
                            }
                            // Reposts itself every 50 ms, about twenty steps a second, until the
                            // touch listener clears upHeld. After that the next run writes nothing
                            // and stops.
                            repeatHandler.postDelayed(this, 50);
                        }
                    }
                });
                // Returning true consumes the long press, so the click listener does not also
                // run on release.
                return true;
            }
        });

        // Clears the held flag when the finger lifts or the gesture is cancelled. Returning false
        // lets the button's click and long-click handling still receive the event.
        wholeUpButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP
                        || (event.getAction() == MotionEvent.ACTION_CANCEL && upHeld)) {
                    upHeld = false;
                }
                return false;
            }
        });

        wholeDownButton = (Button) findViewById(R.id.diag_weight_btn1_down);
        wholeDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!wholeWeightInput.isFocused()) {
                    wholeWeightInput.requestFocus();
                }
                int num = 0;
                try {
                    num = Integer.parseInt(wholeWeightInput.getText().toString());
                } catch (NumberFormatException e) {
                }
                num--;

                if (num < 0) {
                    wholeWeightInput.setText("500");
                } else {
                    wholeWeightInput.setText(num + "");
                }
            }
        });

        wholeDownButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                downHeld = true;
                if (!wholeWeightInput.isFocused()) {
                    wholeWeightInput.requestFocus();
                }
                repeatHandler.post(new Runnable() {

                    public void run() {
                        int num = 0;
                        try {
                            num = Integer.parseInt(wholeWeightInput.getText().toString());
                        } catch (NumberFormatException e) {
                        }

                        num--;

                        if (downHeld) {
                            if (num < 0) {
                                wholeWeightInput.setText("500");
                            } else {
                                wholeWeightInput.setText(num + "");
                            }
                            repeatHandler.postDelayed(this, 50);
                        }
                    }
                });
                return true;
            }
        });

        wholeDownButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP
                        || (event.getAction() == MotionEvent.ACTION_CANCEL && downHeld)) {
                    downHeld = false;
                }
                return false;
            }
        });

        fractionUpButton = (Button) findViewById(R.id.diag_weight_btn2_up);
        fractionUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps the fraction up, wrapping from 15 back to 0. For example, 12 is shown as
                // 3/4 and 8 as 1/2.
                fractionSixteenths++;
                if (fractionSixteenths > 15) {
                    fractionSixteenths = 0;
                    fractionInput.setText("0/16");
                } else {

                    // reduce the fraction of sixteenths to lowest terms
                    int den = 16;
                    int num = fractionSixteenths;
                    // Halves both terms while the numerator is even. The value here is 1 to 15, so
                    // the loop ends at an odd numerator.
                    while ((num % 2) == 0) {
                        num /= 2;
                        den /= 2;
                    }

                    fractionInput.setText(num + "/" + den);
                }

            }
        });

        // Shares upHeld with the whole-number up button, so releasing either button stops any
        // running repeat that reads that flag.
        fractionUpButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                upHeld = true;
                repeatHandler.post(new Runnable() {

                    public void run() {
                        if (upHeld) {
                            fractionSixteenths++;
                            if (fractionSixteenths > 15) {
                                fractionSixteenths = 0;
                                fractionInput.setText("0/16");
                            } else {

                                int den = 16;
                                int num = fractionSixteenths;
                                while ((num % 2) == 0) {
                                    num /= 2;
                                    den /= 2;
                                }

                                fractionInput.setText(num + "/" + den);
                            }
                            repeatHandler.postDelayed(this, 50);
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
                        || (event.getAction() == MotionEvent.ACTION_CANCEL && upHeld)) {
                    upHeld = false;
                }
                return false;
            }
        });

        fractionDownButton = (Button) findViewById(R.id.diag_weight_btn2_down);
        fractionDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps the fraction down, wrapping from 0 to 15, shown as "15/16".
                fractionSixteenths--;
                if (fractionSixteenths < 0) {
                    fractionSixteenths = 15;
                    fractionInput.setText("15/16");
                } else {
                    // Zero is written directly because halving 0 never gives an odd number, so the
                    // reduction loop would never end.
                    if (fractionSixteenths != 0) {
                        int den = 16;
                        int num = fractionSixteenths;
                        while ((num % 2) == 0) {
                            num /= 2;
                            den /= 2;
                        }

                        fractionInput.setText(num + "/" + den);
                    } else {
                        fractionInput.setText("0/16");
                    }

                }
            }
        });

        fractionDownButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                downHeld = true;
                // Same repeat scheme as the whole-number down button, driven by the shared
                // downHeld flag.
                repeatHandler.post(new Runnable() {

                    public void run() {
                        if (downHeld) {
                            fractionSixteenths--;
                            if (fractionSixteenths < 0) {
                                fractionSixteenths = 15;
                                fractionInput.setText("15/16");
                            } else {
                                if (fractionSixteenths != 0) {
                                    int den = 16;
                                    int num = fractionSixteenths;
                                    while ((num % 2) == 0) {
                                        num /= 2;
                                        den /= 2;
                                    }

                                    fractionInput.setText(num + "/" + den);
                                } else {
                                    fractionInput.setText("0/16");
                                }

                            }
                            repeatHandler.postDelayed(this, 50);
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
                        || (event.getAction() == MotionEvent.ACTION_CANCEL && downHeld)) {
                    downHeld = false;
                }
                return false;
            }
        });
    }

    /**
     * Keeps the whole-number field to an integer from 0 to 500. beforeTextChanged remembers the
     * previous text, and afterTextChanged either accepts the normalized number or puts that
     * previous text back.
     */
    private void attachWholeWeightWatcher() {
        wholeWeightInput.addTextChangedListener(new TextWatcher() {

            String lastValue = "0";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.equals("")) {
                    return;
                }
                // The watcher detaches while it rewrites the field so its own setText does not
                // re-enter afterTextChanged, and it reattaches at the end.
                wholeWeightInput.removeTextChangedListener(this);

                int num1 = 0;
                try {
                    // Non-numeric input parses as 0, and leading zeros vanish, e.g. "007" becomes
                    // "7".
                    num1 = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                }

                // values above 500 are rejected and the previous text is restored
                int total = num1 * 1;
                if (total <= 500) {
                    lastValue = total + "";
                }

                wholeWeightInput.setText(lastValue);
                // Moves the cursor to the end after the rewrite, since setText would otherwise
                // reset its position.
                wholeWeightInput.setSelection(lastValue.length());
                wholeWeightInput.addTextChangedListener(this);
            }
        });
    }

    public void setOnSaveListener(OnSaveListener listener) {
        onSaveListener = listener;
    }

    /**
     * Set by the long-press handlers and cleared by the touch handlers; each repeating Runnable
     * checks its flag before every step.
     */
    private boolean upHeld = false;
    private boolean downHeld = false;
    /**
     * Created with the thread that builds the dialog, so the repeat steps run on that same
     * thread's message queue.
     */
    private Handler repeatHandler = new Handler();
}
