/*
 * Asks for a free-text description for one of four log input types, picking the header icon from
 * the type and prefilling any earlier value. Save hands the text to the optional OnSaveListener
 * twice: as shown, and prefixed with "null:" as the stored form. Cancel only dismisses. Taps on
 * the root layout hide the soft keyboard.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

public class CustomColorDialog extends Dialog {
	
	private EditText nameInput;
	private LOG_INPUT_TYPE inputType;
	private OnSaveListener saveListener;
	private TextView headerTitle,subTitle;
	private LinearLayout rootLayout;
	private ImageView headerImage;
	/**
	 * A type outside the four handled below leaves the layout's default header.
	 */
	public CustomColorDialog(final Context context, String oldName,
			LOG_INPUT_TYPE type) {
		super(context, R.style.CustomDialog);
		inputType = type;
		
		setContentView(R.layout.log_custom_color);
		
		//Hide Soft Software KeyBoard when click on Root Layout
		SoftKeyBoardHideUtility hideUtility = new SoftKeyBoardHideUtility(context);
		rootLayout = (LinearLayout) findViewById(R.id.CustomColorRootLayout);
		rootLayout.setOnClickListener(hideUtility);
		
		// Fills the screen width and wraps the height, overriding the theme's size.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		nameInput = (EditText) findViewById(R.id.EDT_NAME);
		headerImage = (ImageView)findViewById(R.id.header_img);
		headerTitle = (TextView)findViewById(R.id.header_title);
		subTitle = (TextView)findViewById(R.id.TXV_SUB_TITLE);
		
		if (inputType == LOG_INPUT_TYPE.RiggingType) {
			headerImage.setImageResource(R.drawable.log_rigging_gray);
			headerTitle.setText("Other");
			subTitle.setText("Description:");
		} else if (inputType == LOG_INPUT_TYPE.LineType) {
			headerImage.setImageResource(R.drawable.log_line);
			headerTitle.setText("Other");
			subTitle.setText("Description:");
		} else if (inputType == LOG_INPUT_TYPE.lureSound) {
			headerImage.setImageResource(R.drawable.log_sound);
			headerTitle.setText("Other");
			subTitle.setText("Description:");
		} else if (inputType == LOG_INPUT_TYPE.lureType) {
			headerImage.setImageResource(R.drawable.log_type);
			headerTitle.setText("Other");
			subTitle.setText("Description:");
		}
		// The literal text "null" counts as empty, so that word never appears as a prefill.
		if (oldName != null && !oldName.equals("") && !oldName.equals("null")) {
			nameInput.setText(oldName);
		}

		// Bouton Cancel
		Button btnCancel = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Bouton Save
		Button btnSave = (Button) findViewById(R.id.BTN_SAVE_DIALOG);
		btnSave.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				// Empty text is not rejected, so typing "Blue" sends ("Blue", "null:Blue") and an
				// empty field sends ("", "null:").
				String editNameText = nameInput.getText().toString();
				if (saveListener != null) {
					saveListener.onValueSave(editNameText, "null:"
							+ editNameText);
				}
				// Dismisses whether or not a listener is set, so without one the typed value is
				// dropped.
				dismiss();

			}
		});

	}

	/**
	 * The listener is read when save is clicked, so it can be set any time before that.
	 */
	public void setOnSaveListener(OnSaveListener lsn) {
		saveListener = lsn;
	}

}
