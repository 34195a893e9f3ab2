/*
 * Shows a dialog for entering a girth, either as a whole number plus sixteenths or, when the
 * stored measurement unit is anything but "201", as a whole number alone, and passes the result to
 * an OnSaveListener. The constructor parses an earlier "whole:n/16" value, wires every button, and
 * installs a watcher that keeps the whole field within 0..500. Tap and long-press handlers on four
 * arrow buttons step either the whole value, wrapping within 0..500, or the sixteenths index,
 * wrapping within 0..15. Long presses repeat through one Handler every 50 ms until a touch
 * listener sees the finger lift. The two up buttons share one repeat flag and the two down buttons
 * share another.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.Rounding;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class GirthDialog extends Dialog {

    private OnSaveListener saveListener;

    /**
     * These are the repeat flags read by the long-press runnables. Each is shared by the whole and
     * fraction buttons of the same direction and is cleared by their touch listeners on ACTION_UP
     * or ACTION_CANCEL.
     */
    private boolean repeatingUp = false;
    private boolean repeatingDown = false;
    /**
     * Bound to the looper of the thread that builds the dialog, which is where the repeat
     * runnables post themselves every 50 ms.
     */
    private Handler handler = new Handler();

    EditText wholeField;
    EditText fractionField;

    /**
     * Sixteenths numerator in 0..15; Save reads this value, not the fraction field's text, so that
     * text is for display only.
     */
    private int fractionIndex = 0;
    /**
     * Never reassigned, so every reduced fraction starts from 16.
     */
    private int denominator = 16;
    private String measurementUnit;

    private Context context;

    private LinearLayout secondSegmentLayout;
    private TextView lengthLabel;

    private SharedPreferences preferences;

    public GirthDialog(Activity context, String value) {
        super(context, R.style.CustomDialog);
        this.context = context;

        setContentView(R.layout.log_girth);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When no unit has been stored, "201" is used, which selects the whole-plus-sixteenths
        // layout below.
        measurementUnit = preferences.getString(context.getString(R.string.measurement_unit_key), "201");
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width dialog whose height
        // fits its content.
        getWindow().setLayout(-1, -2);

        SoftKeyBoardHideUtility softkeyhideUtil = new SoftKeyBoardHideUtility(context);
        LinearLayout root = (LinearLayout) findViewById(R.id.LogFishGirthRootLayout);
        LinearLayout innerlayout = (LinearLayout) findViewById(R.id.LogFishGirthScrollViewContentLayout);
        // Taps on empty areas of the dialog go to the shared SoftKeyBoardHideUtility click
        // listener.
        root.setOnClickListener(softkeyhideUtil);
        innerlayout.setOnClickListener(softkeyhideUtil);

        wholeField = (EditText) findViewById(R.id.NBP_GIRTH);
        fractionField = (EditText) findViewById(R.id.NBP_GIRTH_2);

        secondSegmentLayout = (LinearLayout)this.findViewById(R.id.secondSegment);
        lengthLabel = (TextView)this.findViewById(R.id.TXV_LENGTH);

        // Any unit other than "201" relabels the field as centimetres and hides the sixteenths
        // row. Under "201" the fraction field stays visible but is disabled, so only the arrow
        // buttons change it.
        if (!measurementUnit.equals("201")) {
            lengthLabel.setText(context.getString(R.string.LOG_LABEL_CENTIMETERS));
            secondSegmentLayout.setVisibility(View.GONE);
        } else {
            fractionField.setFocusable(false);
            fractionField.setFocusableInTouchMode(false);
            fractionField.setEnabled(false);
        }

        // Installed before the initial setText calls so those values also pass through the 0..500
        // check.
        setupValueLimit();

        if (value == null || value.equals("")) {
            wholeField.setText("0");
            fractionField.setText("0" + "/" + denominator);
        } else {
            // Expects the format Save produces: "12:5/16" gives whole "12", fraction text "5/16"
            // and fractionIndex 5, while any other piece count falls back to zero.
            String[] thisValue = value.split("[:]");
            if (thisValue.length == 2) {
                wholeField.setText(thisValue[0]);
                fractionField.setText(thisValue[1]);
                fractionIndex = Integer.parseInt(thisValue[1].replace("/16", ""));
            } else {
                wholeField.setText("0");
                fractionField.setText("0" + "/" + denominator);
            }
        }

        Button b = (Button) findViewById(R.id.BTN_SAVE_GIRTH);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String whole = wholeField.getText().toString();
                // Worked example: whole "12" with fractionIndex 5 gives 12 + 5/16 = 12.3125, which
                // is passed to roundToDecimalPlaces with 4 places and suffixed " inches".
                float fracValue = (float) fractionIndex / 16.0F;
                float newSize;
                String saveSize;

                if (measurementUnit.equals("201")) {
                    newSize = Float.parseFloat(whole);
                    newSize += fracValue;
                    String iValue = Rounding.roundToDecimalPlaces("" + newSize, 4);
                    saveSize = iValue + " inches";
                } else {
                    // The centimetre path leaves fractionIndex out of the display string, but the
                    // raw value below still carries it.
                    String metric = Rounding.roundToDecimalPlaces(Float.parseFloat(whole) + "", 4);
                    saveSize = metric + " cm";
                }

                // The first argument is the display text; the second is the raw "whole:n/16" form
                // that the constructor parses back when the dialog is reopened with it.
                saveListener.onValueSave(saveSize, whole.trim() + ":" + fractionIndex + "/16");

                GirthDialog.this.dismiss();
            }
        });

        // Cancel closes without calling the listener, so nothing is saved.
        b = (Button) findViewById(R.id.BTN_CANCEL_GIRTH);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GirthDialog.this.dismiss();
            }
        });

        Button thisButton = (Button)findViewById(R.id.diag_girth_btn1_up);
        thisButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text watcher leaves only integer text in the field, so this parse receives a
                // number.
                int holderInt = Integer.parseInt(wholeField.getText().toString());
                holderInt++;
                // Wraps around, so 500 steps up to 0 rather than 501.
                if (holderInt > 500) {
                    wholeField.setText(0 + "");
                } else {
                    wholeField.setText(holderInt + "");
                }
            }
        });

        thisButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                repeatingUp = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int value = Integer.parseInt(wholeField.getText().toString());
                        // Each tick reschedules itself only while repeatingUp is true, so clearing
                        // the flag on release ends the chain at the next tick.
                        if (repeatingUp) {
                            value++;
                            if (value > 500) {
                                wholeField.setText(0 + "");
                            } else {
                                wholeField.setText(value + "");
                            }
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                // Returning true consumes the long press, so the click handler does not also
                // fire on release.
                return true;
            }
        });

        thisButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event unconsumed, so the button's own click and
                // long-click detection still runs; this listener only clears the flag.
                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if(repeatingUp) {
                        repeatingUp = false;
                    }
                }
                return false;
            }
        });

        thisButton = (Button)findViewById(R.id.diag_girth_btn1_down);
        thisButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                int holderInt = Integer.parseInt(wholeField.getText().toString());
                holderInt--;
                // Wraps around, so 0 steps down to 500.
                if (holderInt < 0) {
                    wholeField.setText(500 + "");
                } else {
                    wholeField.setText(holderInt + "");
                }
            }
        });

        thisButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                repeatingDown = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int value = Integer.parseInt(wholeField.getText().toString());
                        if (repeatingDown) {
                            value--;
                            if (value < 0) {
                                wholeField.setText(500 + "");
                            } else {
                                wholeField.setText(value + "");
                            }
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                return true;
            }
        });

        thisButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if(repeatingDown) {
                        repeatingDown = false;
                    }
                }
                return false;
            }
        });


        thisButton = (Button)findViewById(R.id.diag_girth_btn2_up);

        thisButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fractionIndex++;
                // Past 15 the index wraps to 0 and "0/16" is written directly, because the
                // reduction loop below would never end for a zero numerator.
                if (fractionIndex > 15) {
                    fractionIndex = 0;
                    fractionField.setText("0" + "/" + "16");
                } else {
                    int tempDenom = denominator;
                    int tempNum = fractionIndex;
                    // Reduces the fraction by halving both parts while the numerator is even:
                    // index 12 goes 12/16, 6/8, 3/4; index 8 ends at 1/2; an odd index such as 5
                    // stays 5/16.
                    while (tempNum % 2 == 0) {
                        tempNum = tempNum / 2;
                        tempDenom = tempDenom / 2;
                    }
                    fractionField.setText(tempNum + "/" + tempDenom);
                }
            }
        });

        thisButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // This is the same repeatingUp flag the whole-number up button uses, so releasing
                // either up button stops both repeats.
                repeatingUp = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (repeatingUp) {

                            fractionIndex++;
                            if (fractionIndex > 15) {
                                fractionIndex = 0;
                                fractionField.setText("0" + "/" + "16");
                            } else {
                                int tempDenom = denominator;
                                int tempNum = fractionIndex;
                                while (tempNum % 2 == 0) {
                                    tempNum = tempNum / 2;
                                    tempDenom = tempDenom / 2;
                                }
                                fractionField.setText(tempNum + "/" + tempDenom);
                            }

                            handler.postDelayed(this, 50);
                        }
                    }
                });

                return true;
            }
        });

        thisButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if(repeatingUp) {
                        repeatingUp = false;
                    }
                }
                return false;
            }
        });

        thisButton = (Button)findViewById(R.id.diag_girth_btn2_down);

        thisButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fractionIndex--;
                // Below 0 the index wraps to 15. Exactly 0 is written as "0/16" before reaching
                // the loop, which would never end for a zero numerator.
                if (fractionIndex < 0) {
                    fractionIndex = 15;
                    fractionField.setText("15" + "/" + "16");
                } else if(fractionIndex == 0) {
                    fractionField.setText("0" + "/" + "16");
                } else {
                    int tempDenom = denominator;
                    int tempNum = fractionIndex;
                    while (tempNum % 2 == 0) {
                        tempNum = tempNum / 2;
                        tempDenom = tempDenom / 2;
                    }
                    fractionField.setText(tempNum + "/" + tempDenom);
                }
            }
        });

        thisButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                repeatingDown = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (repeatingDown) {
                            fractionIndex--;
                            if (fractionIndex < 0) {
                                fractionIndex = 15;
                                fractionField.setText("15" + "/" + "16");
                            } else if (fractionIndex == 0) {
                                fractionField.setText("0" + "/" + "16");
                            } else {
                                int tempDenom = denominator;
                                int tempNum = fractionIndex;
                                while (tempNum % 2 == 0) {
                                    tempNum = tempNum / 2;
                                    tempDenom = tempDenom / 2;
                                }
                                fractionField.setText(tempNum + "/" + tempDenom);
                            }
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                return true;
            }
        });

        thisButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if(repeatingDown) {
                        repeatingDown = false;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Keeps the whole field to integers in 0..500. Text that parses and is at most 500 is
     * accepted, and text above 500 reverts to the pre-edit text, e.g. typing 7 after "50" gives
     * "507" and the field returns to "50". Text that fails to parse, such as an empty field, a
     * lone sign or a number too large for int, becomes "0".
     */
    private void setupValueLimit() {
        wholeField.addTextChangedListener(new TextWatcher() {

            String oldString = "0";

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text before each edit so that an over-limit value can be put back.
                oldString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.equals("")) {
                    return;
                }
                // Detached while the text is rewritten so the setText below does not re-enter this
                // watcher; it is re-attached at the end.
                wholeField.removeTextChangedListener(this);

                int newlength = 0;
                try {
                    newlength = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {

                }

                int multiplyResult = newlength * 1;

                String newString = "";
                if (multiplyResult <= 500) {
                    oldString = multiplyResult + "";
                }

                newString = oldString;

                wholeField.setText(newString);
                // Places the cursor after the last character of the rewritten text.
                wholeField.setSelection(newString.length());
                wholeField.addTextChangedListener(this);
            }
        });
    }

    /**
     * Call this before Save can be tapped, since the save handler invokes the listener without a
     * null check.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }
}
