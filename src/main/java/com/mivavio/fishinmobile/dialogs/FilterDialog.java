/*
 * Filter form with a date row and a species row. Tapping a row title opens a DateFilterDialog or
 * SpeciesDialog, and the first value that dialog saves becomes the row's description. The reset
 * icons restore the placeholder text, and cancel dismisses. The view fields are public so a caller
 * can read the chosen texts and attach the search action; this class sets no listener on
 * searchButton.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

public class FilterDialog extends Dialog {
	public TextView dateTextView;
	public TextView speciesTextView;
	public TextView dateDescTextView;
	public TextView speciesDescTextView;
	public Button searchButton;
	public Button cancelButton;
	private Context context;
	private ImageView dateResetImage;
	private ImageView speciesResetImage;

	public FilterDialog(final Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		setContentView(R.layout.filter);
		searchButton = (Button) findViewById(R.id.BTN_YES_ALERT);
		cancelButton = (Button) findViewById(R.id.BTN_NO_ALERT);
		dateResetImage = (ImageView) findViewById(R.id.date_reset_image);
		speciesResetImage = (ImageView) findViewById(R.id.IMV_RESET);
		dateTextView = (TextView) findViewById(R.id.date_title_text);
		speciesTextView = (TextView) findViewById(R.id.TXV_TITLE);
		dateDescTextView = (TextView) findViewById(R.id.date_description_textView);
		speciesDescTextView = (TextView) findViewById(R.id.TXV_CONTENT);

		// The reset icons below restore this same placeholder text.
		dateDescTextView.setText("Tap to select Date.");
		speciesDescTextView.setText("Tap to select a species.");

		dateResetImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dateDescTextView.setText("Tap to select Date.");
			}
		});

		speciesResetImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				speciesDescTextView.setText("Tap to select a species.");
			}
		});
		// Each tap builds a new SpeciesDialog. Only params[0] from its save is shown, and any
		// further values are ignored.
		speciesTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SpeciesDialog speciesDialog = new SpeciesDialog(context);
				speciesDialog.setOnSaveListener(new OnSaveListener() {

					public void onValueSave(String... params) {
						speciesDescTextView.setText(params[0]);
					}
				});
				speciesDialog.show();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// Same pattern as the species row: a fresh DateFilterDialog on each tap, with its first
		// saved value shown in the date description.
		dateTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DateFilterDialog dateFilterDialog = new DateFilterDialog(context);
				dateFilterDialog.setOnSaveListener(new OnSaveListener() {

					public void onValueSave(String... params) {
						dateDescTextView.setText(params[0]);
					}
				});
				dateFilterDialog.show();
			}
		});
	}
}
