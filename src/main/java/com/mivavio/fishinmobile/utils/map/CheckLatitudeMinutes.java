package com.mivavio.fishinmobile.utils.map;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Check minutes EditText does not exceed 59
 */
public class CheckLatitudeMinutes implements TextWatcher {

    /**
     * Watches a minutes field and keeps its value within 0 to 59.
     */
    private EditText editText;

    public CheckLatitudeMinutes(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String strValue = editText.getText().toString();

        // Empty text is skipped, which also ends the re-entry caused by setText("") below.
        if(!strValue.equals("")) {

            char currChar = strValue.charAt(0);

            // Two or more digits starting with 6 or higher clear the field, since no minute can
            // start that way; "7" stays, "75" is removed.
            if(strValue.length() > 1 && currChar >= '6'){
                editText.setText("");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            // Unparsable text, including empty, is ignored. A value above 59 empties the whole
            // field.
            int t = Integer.parseInt(s.toString());
            if (t > 59) {
                s.replace(0, s.length(), "");
            }
        } catch (NumberFormatException nfe){ }
    }

}
