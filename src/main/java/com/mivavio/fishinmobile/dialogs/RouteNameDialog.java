/*
 * Asks for a route name in a dialog and passes the trimmed text to a listener when Yes is tapped
 * with a non-empty field; No only closes the dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

/**
 *
 *	This dialog asks for a name for a route.
 */
public class RouteNameDialog extends Dialog {

    private Context context;

    private Button yesButton;

    private Button noButton;

    private EditText nameEditText;

    /**
     * Must be set before Yes is tapped with text in the field, because the call below does not
     * check for null.
     */
    public OnSaveListener onSaveListener;

    public RouteNameDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setContentView(R.layout.route_name);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        yesButton = (Button) findViewById(R.id.BTN_YES_ALERT);
        noButton = (Button) findViewById(R.id.BTN_NO_ALERT);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The length is checked before trimming; an empty field shows a toast and keeps
                // the dialog open.
                if (nameEditText.getText().length() < 1)
                    Toast.makeText(RouteNameDialog.this.context, "Please Enter Name", Toast.LENGTH_LONG).show();
                else {
                    onSaveListener.onValueSave(nameEditText.getText().toString().trim());
                    dismiss();
                }

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }
}
