/*
 * Keeps a degree EditText within 0 to 89 while the user types. onTextChanged clears two-digit text
 * that starts with 9, and afterTextChanged empties any text that parses above 89. It reads and
 * resets the EditText given to the constructor, so it must be attached to that same field.
 */
package com.mivavio.fishinmobile.utils.map;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/*
 * Check EditText (latitude zone) input does not exceed 89°
 */
public class CheckLatitudeDegree implements TextWatcher{

    private EditText editText;


    public CheckLatitudeDegree(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String strValue = editText.getText().toString();

        if(!strValue.equals("")) {

            char charValue = s.charAt(0);

            // Two or more digits starting with 9 or higher clear the field; "9" stays, "95" is removed.
            if (s.length() > 1 && charValue >= '9') {
                editText.setText("");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            // Empty text, as left after onTextChanged clears the field, makes parseInt throw, and
            // that is ignored; "120" parses above 89 and is emptied.
            int t = Integer.parseInt(s.toString());
            if (t > 89) {
                s.replace(0, s.length(), "");
            }
        } catch (NumberFormatException nfe){ }
    }


}
