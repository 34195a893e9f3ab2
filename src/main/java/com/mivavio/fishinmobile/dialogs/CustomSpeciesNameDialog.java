/*
 * Asks for a custom species name, prefilling any earlier one, and refuses an empty name with a
 * toast. A non-empty name goes to the optional OnSaveListener as a single value, and the dialog
 * closes. Taps on the root layout hide the soft keyboard.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class CustomSpeciesNameDialog extends Dialog {
	private EditText nameInput;
	private OnSaveListener saveListener;
	private LinearLayout rootLayout;


	public CustomSpeciesNameDialog(final Context ctx, String oldName) {
		super(ctx, R.style.CustomDialog);
		setContentView(R.layout.log_name);
		
		//Hide Soft Software KeyBoard when click on Root Layout
		SoftKeyBoardHideUtility hideUtility = new SoftKeyBoardHideUtility(ctx);
		rootLayout = (LinearLayout) findViewById(R.id.LogFishCustomNameLayout);
		rootLayout.setOnClickListener(hideUtility);
		
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		nameInput = (EditText) findViewById(R.id.EDT_NAME);
		// The literal text "null" counts as empty, so the field stays blank.
		if (oldName != null && !oldName.equals("") && !oldName.equals("null")) {
			nameInput.setText(oldName);
		}
		TextView s_name = (TextView) findViewById(R.id.TXV_SUB_TITLE);
		// The subtitle comes from a string resource rather than the layout.
		s_name.setText(getContext().getString(R.string.CUSTOM_SPECIES));

		// Bouton Cancel
		Button btnCancel = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// Bouton Save
		Button btnSave = (Button) findViewById(R.id.BTN_SAVE_DIALOG);
		btnSave.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				String editNameText = nameInput.getText().toString();
				// Only the empty string is rejected; whitespace-only text passes. Returning here
				// keeps the dialog open so the user can correct the name.
				if (editNameText == null || editNameText.equals("")) {
					Toast.makeText(getContext(), "Please enter a name!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (saveListener != null) {
					// Single-value form, unlike the color dialog's display-and-stored pair.
					saveListener.onValueSave(editNameText);
				}
				dismiss();
			}
		});

	}

	public void setOnSaveListener(OnSaveListener lsn) {
		saveListener = lsn;
	}

}
