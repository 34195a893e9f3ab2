/*
 * Lets the user pick a whole-number weight in pounds or kilograms, with the upper limit set by the
 * stored unit preference. The value can be typed, stepped one at a time with the up and down
 * buttons, or repeated every 50 ms while a button is held. Stepping wraps around between 0 and the
 * limit. A text watcher reverts typed input that goes over the limit, and a value of "0" cannot be
 * saved. On save, the listener receives a labelled display string and the trimmed number.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class LogRatingDialog extends Dialog {

    public LogRatingDialog(final Context context, String weight) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.setContentView(R.layout.rigging_lb_rating);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        //hiding softkeys
        SoftKeyBoardHideUtility softKeyboardUtility = new SoftKeyBoardHideUtility(this.context);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.RiggingLBRatingRootView);
        rootLayout.setOnClickListener(softKeyboardUtility);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // As in the other rigging dialogs, "201" is the default and selects pounds; any other
        // value selects the kilogram label and lower limit.
        measurementUnit = prefs.getString(context.getString(R.string.measurement_unit_key), "201");
        valueTextView = (EditText) findViewById(R.id.NBP_WEIGHT_1);
        unitTitle = (TextView) findViewById(R.id.TXV_WEIGHT_1);
        // Kilograms cap at 250; pounds keep the field default of 500.
        if(!measurementUnit.equals("201")) {
            unitTitle.setText("Kilograms");
            maxValue = 250;
        }

        // Only the part before the first colon is used, so a stored "12:8" starts the field at
        // "12".
        if(weight != null && !weight.equals("") && !weight.equals("null"))
            valueTextView.setText(weight.split("[:]")[0]);
        else {
            if(!measurementUnit.equals("201"))
                valueTextView.setText("5");
            else
                valueTextView.setText("10");
        }
        // The watcher is attached after the initial text is set, so the starting value is not run
        // through the limit check.
        attachValueClamp();

        Button save = (Button) findViewById(R.id.BTN_SAVE_WEIGHT);
        Button cancel = (Button) findViewById(R.id.BTN_CANCEL_WEIGHT);

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clamp watcher keeps this text a whole number between 0 and maxValue, so it
                // can be labelled directly.
                String value = valueTextView.getText().toString();

                String displayValue = "";
                if(measurementUnit.equals("201"))
                    displayValue = value + " lbs";
                else
                    displayValue = value + " kg";

                // Only the exact text "0" is rejected; the dialog stays open so the user can
                // correct it.
                if(value.equals("0")){
                    Toast toast = Toast.makeText(context, "Enter valid value", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
                else {
                    if (saveListener != null)
                        saveListener.onValueSave(displayValue, value.trim());

                    dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        Button btn_weight_1_up = (Button) findViewById(R.id.diag_weight_btn1_up);
        btn_weight_1_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Focus is moved to the field so its cursor and highlighting follow the stepped
                // value.
                if(!valueTextView.isFocused()) {
                    valueTextView.requestFocus();
                }

                String strvalue = valueTextView.getText().toString();
                int intvalue = 0;

                // Text that cannot be parsed counts as 0, so the next step gives 1.
                try {
                    intvalue = Integer.parseInt(strvalue);
                }
                catch (NumberFormatException e) {}

                intvalue = intvalue + 1;

                // Stepping past the limit wraps to 0. For example, with a maximum of 250, 250
                // becomes 0.
                if (intvalue > maxValue) {
                    valueTextView.setText("0");
                }
                else{
                    valueTextView.setText("" + intvalue);
                }
            }
        });

        btn_weight_1_up.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // The repeating runnable checks this flag on each run, and the touch listener
                // clears it on release.
                incrementing = true;

                if(!valueTextView.isFocused()) {
                    valueTextView.requestFocus();
                }

                // The runnable posts itself again every 50 ms while the flag holds, so holding the
                // button steps about twenty times a second.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        String strvalue = valueTextView.getText().toString();
                        int intvalue = 0;

                        try {
                            intvalue = Integer.parseInt(strvalue);
                        }
                        catch (NumberFormatException e) {}

                        if (incrementing) {
                            intvalue = intvalue + 1;

                            if (intvalue > maxValue) {
                                valueTextView.setText("0");
                            }
                            else{
                                valueTextView.setText("" + intvalue);
                            }

                            handler.postDelayed(this, 50);
                        }
                    }
                });
                // Returning true consumes the long press, so the release does not also fire
                // onClick.
                return true;
            }
        });

        btn_weight_1_up.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Both release and cancel end the repeat, so a finger dragged off the button also
                // stops stepping.
                if (arg1.getAction() == android.view.MotionEvent.ACTION_UP || arg1.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
                    if (incrementing) {
                        incrementing = false;
                    }
                }
                // Returning false leaves the event to the button, so its click and long-click
                // detection still work.
                return false;
            }
        });

        Button btn_weight_1_down = (Button) findViewById(R.id.diag_weight_btn1_down);
        btn_weight_1_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!valueTextView.isFocused()) {
                    valueTextView.requestFocus();
                }

                String strvalue = valueTextView.getText().toString();
                int intvalue = 0;

                try {
                    intvalue = Integer.parseInt(strvalue);
                }
                catch (NumberFormatException e) {}

                intvalue = intvalue - 1;

                // Stepping below 0 wraps to the limit. For example, 0 becomes 500 in pounds.
                if (intvalue < 0) {
                    valueTextView.setText(String.valueOf(maxValue));
                }
                else{
                    valueTextView.setText("" + intvalue);
                }
            }
        });

        btn_weight_1_down.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                decrementing = true;

                if(!valueTextView.isFocused()) {
                    valueTextView.requestFocus();
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        String strvalue = valueTextView.getText().toString();
                        int intvalue = 0;

                        try {
                            intvalue = Integer.parseInt(strvalue);
                        }
                        catch (NumberFormatException e) {}

                        if (decrementing) {
                            intvalue = intvalue - 1;

                            if (intvalue < 0) {
                                valueTextView.setText(String.valueOf(maxValue));
                            }
                            else{
                                valueTextView.setText("" + intvalue);
                            }

                            // Same self-posting loop as for the up button, stopped by clearing
                            // decrementing.
                            handler.postDelayed(this, 50);
                        }
                    }
                });
                return true;
            }
        });

        btn_weight_1_down.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == android.view.MotionEvent.ACTION_UP || arg1.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
                    if (decrementing) {
                        decrementing = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Installs a watcher that rewrites every edit to a whole number no greater than maxValue.
     */
    private void attachValueClamp() {

        valueTextView.addTextChangedListener(new TextWatcher() {

            // Holds the text from just before the current edit, so an over-limit edit can be
            // undone.
            String previousvalue = "0";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousvalue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable newvaluetext) {

                if(newvaluetext == null || newvaluetext.equals(""))
                    return;

                // The listener is detached while it calls setText, which would otherwise fire this
                // watcher again from inside itself.
                valueTextView.removeTextChangedListener(this);

                String strvalue = previousvalue;
                int intvalue = 0;
                try {
                    // Unparseable text, including an emptied field, leaves intvalue at 0, so the
                    // field shows "0". Parsing also drops leading zeros, so "007" becomes "7".
                    intvalue = Integer.parseInt(newvaluetext.toString());
                }
                catch (NumberFormatException e) {
                    strvalue = previousvalue;
                }

                intvalue = intvalue * 1;

                // An edit over the limit restores the earlier text. For example, typing a third
                // digit to turn "50" into "501" in pounds puts "50" back.
                if (intvalue > maxValue) {
                    strvalue = previousvalue;
                }
                else{
                    strvalue = "" + intvalue;
                }

                valueTextView.setText(strvalue);
                // After the rewrite the cursor goes to the end, so further typing appends digits.
                valueTextView.setSelection(strvalue.length());

                valueTextView.addTextChangedListener(this);
            }
        });
    }

    private Context context;
    private SharedPreferences prefs;
    private OnSaveListener saveListener;
    private EditText valueTextView;
    private TextView unitTitle;
    private String measurementUnit;

    /**
     * The inclusive upper bound used by typing, stepping and wrapping; the constructor changes it
     * to 250 for kilograms.
     */
    private int maxValue = 500;
    private boolean incrementing = false;
    private boolean decrementing = false;
    /**
     * Created with the dialog, so the repeat runnables run on the thread that built it.
     */
    private Handler handler = new Handler();

    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }
}
