/*
 * Collects one free-text miscellaneous entry, pre-filled from the stored string unless that string
 * is empty or "null". A checkbox mirrors whether the field holds any text, turning on or off with
 * every edit. Save passes the text to the listener as its only value and closes the dialog. Empty
 * text, or the literal "null", is refused with a toast and the dialog stays open.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class MiscellaneousDialog extends Dialog{

	private OnSaveListener saveListener;
    private EditText nameEditText;
    private CheckBox checkBox;

	public MiscellaneousDialog(Context context, String miscellaneous) {
        super(context, R.style.CustomDialog);
        this.setContentView(R.layout.miscellaneous);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        SoftKeyBoardHideUtility softKeyboardUtility = new SoftKeyBoardHideUtility(context);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.DialogMiscellaneousRootLayout);
        rootLayout.setOnClickListener(softKeyboardUtility);

        nameEditText = (EditText) findViewById(R.id.EDT_NAME);
        checkBox = (CheckBox) findViewById(R.id.miscCheckbox);

        //if not provide then empty
        if(miscellaneous != null && !miscellaneous.equals("") && !miscellaneous.equals("null")){
            // Pre-filled text also sets the checkbox, because the text watcher is not attached yet
            // at this point.
            nameEditText.setText(miscellaneous);
            checkBox.setChecked(true);
        }

        Button cancel_btn = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                // From here on, the checkbox is checked exactly when the field is non-empty,
                // whether the text was typed or cleared.
                if(s.toString() != null && !s.toString().equals(""))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
            }
        });

        Button save = (Button) findViewById(R.id.BTN_SAVE_DIALOG);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				String miscellaneousString = nameEditText.getText().toString();

                // The literal text "null" is refused along with empty text, because it would read
                // back as "nothing stored".
                if(miscellaneousString != null && ! miscellaneousString.equals("") && !miscellaneousString.equals("null")) {

                    if (saveListener != null)
                        saveListener.onValueSave(miscellaneousString);

                    dismiss();
                }
                else{
                    Toast.makeText(getContext(), "Please enter a value!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setOnSaveListener(OnSaveListener listener) {

        saveListener = listener;
    }
}
