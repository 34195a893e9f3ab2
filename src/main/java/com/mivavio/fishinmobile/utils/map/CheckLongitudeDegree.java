/*
 * Keeps a longitude degree EditText within 0 to 179 while the user types. onTextChanged clears
 * three-digit text that begins with 19, and afterTextChanged trims text that parses above 179. It
 * reads and resets the EditText given to the constructor, so it must be attached to that same
 * field.
 */
package com.mivavio.fishinmobile.utils.map;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Check EditText (longitude zone) input does not exceed 179°
 */
public class CheckLongitudeDegree implements TextWatcher {

    private EditText editText;

    public CheckLongitudeDegree(EditText editText) {

        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        String strValue = editText.getText().toString();

        if (!strValue.equals("")) {

            // Three digits starting with 19 clear the field. For example "190" is removed,
            // while "19" and "29" stay.
            if (text.length() > 2 && text.charAt(0) == '1') {

                char secondChar = text.charAt(1);

                if (secondChar >= '9') {
                    editText.setText("");
                }

            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            int t = Integer.parseInt(s.toString());
            if (t > 179) {
                // Only characters from index 2 onward are removed, so the first two digits stay.
                // For example, "180" passes onTextChanged because its second digit is 8 and
                // becomes "18" here, and "250" becomes "25".
                s.replace(2, s.length(), "");
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

    }
}
