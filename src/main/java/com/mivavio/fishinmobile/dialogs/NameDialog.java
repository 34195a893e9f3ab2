/*
 * Shows a dialog for entering a custom name, pre-filled with the previous one when there is one. A
 * non-empty entry is handed to the listener given through setOnSaveListener, and then the dialog
 * closes. Cancel closes it without calling the listener, and a tap on the background layout goes
 * to the keyboard hider.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class NameDialog extends Dialog {

    private EditText nameInput;
    private LinearLayout layout;
    private OnSaveListener saveListener;

    public NameDialog(Context context, String custName) {

        super(context, R.style.CustomDialog);
        setContentView(R.layout.log_name);

        SoftKeyBoardHideUtility keyboardHider = new SoftKeyBoardHideUtility(context);
        layout = findViewById(R.id.LogFishCustomNameLayout);
        layout.setOnClickListener(keyboardHider);

        // Spans the full screen width but only the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        nameInput = findViewById(R.id.EDT_NAME);

        // Setting the old custom name to the edittext box.
        if (custName != null && !custName.equals("")
                && !custName.equals("null")) {

            nameInput.setText(custName);
        }

        Button cancelButton = findViewById(R.id.BTN_CANCEL_DIALOG);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                NameDialog.this.dismiss();
            }
        });

        Button saveButton = findViewById(R.id.BTN_SAVE_DIALOG);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String name = nameInput.getText().toString();
                // An empty entry shows a toast and keeps the dialog open so the user can try
                // again.
                if (name == null || name.equals("")) {

                    Toast toast = Toast.makeText(getContext(), "Please enter a name!",
                            Toast.LENGTH_SHORT);
                    toast.show();

                } else {

                    if (saveListener != null) {

                        // Uses the single-argument callback, unlike the method lists, which also
                        // pass an id.
                        saveListener.onValueSave(name);
                    }

                    NameDialog.this.dismiss();
                }
            }
        });
    }

    public void setOnSaveListener(OnSaveListener saveListener) {

        // Unlike MethodDialog's static listener, this one belongs to each dialog instance. With
        // none set, Save just closes the dialog.
        this.saveListener = saveListener;
    }
}
