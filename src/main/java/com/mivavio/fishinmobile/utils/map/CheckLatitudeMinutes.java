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
