package com.mivavio.fishinmobile.utils.map;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Check EditText (longitude zone) input does not exceed 179°
 */
public class CheckLongitudeDegree implements TextWatcher {

    /**
     * Watches a degree field and keeps its value within 0 to 179.
     */
    private EditText editText;

    public CheckLongitudeDegree(EditText editText) {

        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            int t = Integer.parseInt(s.toString());
            if (t > 179) {
                // Above 179, only the characters from index 2 on are cut. For example "180"
                // becomes "18", which is within range, so the watcher does not loop.
                s.replace(2, s.length(), "");
            }
        } catch (NumberFormatException nfe) {
            // Empty text left by clearing lands here and only prints a trace.
            nfe.printStackTrace();
        }

    }
}
