/*
 * Shows a one-field dialog for entering a rigging name, pre-filled with the constructor's value. A
 * non-empty entry is passed to the listener registered through setOnSaveListener, and then the
 * dialog closes.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class CustomRiggingNameDialog extends Dialog
{
	private EditText nameInput;
	private OnSaveListener saveListener;
	private LinearLayout layout;

	public CustomRiggingNameDialog(final Context context,
								   String value)
	{
		super(context, R.style.CustomDialog);
		setContentView(R.layout.log_name);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
							  ViewGroup.LayoutParams.WRAP_CONTENT);

		SoftKeyBoardHideUtility softKeyBoardHideUtility = new SoftKeyBoardHideUtility(context);
		// Taps on the layout background go to the keyboard utility, which is set as the layout's
		// click listener.
		layout = (LinearLayout) findViewById(R.id.LogFishCustomNameLayout);
		layout.setOnClickListener(softKeyBoardHideUtility);
		nameInput = (EditText) findViewById(R.id.EDT_NAME);
		// The text "null" is treated like an empty value, so a name stored as the string "null"
		// leaves the field blank instead of showing that word.
		if (value != null && !value.equals("")
				&& !value.equals("null")) {
			nameInput.setText(value);
		}


		((TextView) findViewById(R.id.TXV_SUB_TITLE)).setText(getContext()
																	  .getString(R.string.LOG_LABEL_RIGGING_NAME));
		Button btnCancel = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);
		btnCancel.setOnClickListener(new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 dismiss();
										 }
									 }
									);

		Button btnSave = (Button) findViewById(R.id.BTN_SAVE_DIALOG);
		btnSave.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v) {
											String name = nameInput.getText()
																   .toString();

											// Only an exactly empty entry is refused; whitespace
											// is not trimmed, so "  " is accepted and passed on.
											if (name != null && !name.equals
													(""))
											{
												// The listener is read at click time, so it may be
												// registered after construction; without one, a
												// valid entry still closes the dialog.
												if (saveListener != null) {
													saveListener.onValueSave(name);
												}
												dismiss();
											}
											else {
												Toast.makeText(getContext(), "Please enter a name!", Toast
																	   .LENGTH_SHORT)
															 .show();
											}
										}
									}
		);
	}

	public void setOnSaveListener(OnSaveListener listener)
	{
		saveListener = listener;
	}
}
