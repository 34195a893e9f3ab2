/*
 * Lets the user choose a start and an end date for a filter; the start picker opens on today. Save
 * rebuilds both dates as calendars and rejects a start after the end with a toast. Otherwise it
 * sends the listener a display string "start - end" and a stored string "start:end", both in
 * MM/dd/yyyy. Taps on the root or content layout hide the soft keyboard.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFilterDialog extends Dialog {
	private DatePicker startPicker, endPicker;
	/**
	 * Written only on save and read nowhere else in this class.
	 */
	private int startYear, startMonth, startDay, endYear, endMonth, endDay;
	private OnSaveListener saveListener;
	/**
	 * Used once, to seed the start picker with today; the end picker keeps its own default.
	 */
	GregorianCalendar calendar;

	public DateFilterDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.fishlog_filter_date);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		//Hide Soft Software Keyboard when click on root layouts
		SoftKeyBoardHideUtility hideUtility = new SoftKeyBoardHideUtility(context);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.DateFilterRootLayout);
		rootLayout.setOnClickListener(hideUtility);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.DateFilterContentLayout);
		contentLayout.setOnClickListener(hideUtility);

		calendar = new GregorianCalendar();

		startPicker = (DatePicker) findViewById(R.id.DATEPICKER_START);
		endPicker = (DatePicker) findViewById(R.id.DATEPICKER_END);

		startPicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		// Bouton Cancel
		Button btnCancel = (Button) findViewById(R.id.BTN_CANCEL);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateFilterDialog.this.dismiss();
			}
		});

		// Bouton Save
		Button btnSave = (Button) findViewById(R.id.BTN_SAVE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startYear = startPicker.getYear();
				startMonth = startPicker.getMonth();
				startDay = startPicker.getDayOfMonth();
				
				endYear = endPicker.getYear();
				endMonth = endPicker.getMonth();
				endDay = endPicker.getDayOfMonth();
				
				// Both calendars keep the current time of day and the start is made first, so
				// equal dates never count as start after end, and a same-day interval is accepted.
				GregorianCalendar startCalendar = new GregorianCalendar();
				startCalendar.set(startYear, startMonth, startDay);
				GregorianCalendar endCalendar = new GregorianCalendar();
				endCalendar.set(endYear, endMonth, endDay);
				// A start one day after the end shows a toast and leaves the dialog open for
				// correction.
				if (startCalendar.after(endCalendar)) {
					Toast.makeText(getContext(), "Select valid time interval!", Toast.LENGTH_SHORT).show();
				} else {
					// setOnSaveListener must be called before save, since the listener is used
					// without a null check.
					saveListener.onValueSave(getStringFromDate(startCalendar.getTime()) + " - " + 
						getStringFromDate(endCalendar.getTime()), 
						getStringFromDate(startCalendar.getTime()) + ":" +
						 getStringFromDate(endCalendar.getTime()));
					
					DateFilterDialog.this.dismiss();
					
				}
				
			}
		});

	}

	public void setOnSaveListener(OnSaveListener lsn) {
		saveListener = lsn;
	}


	/**
	 * Builds a new formatter on each call: two-digit month and day, four-digit year, default
	 * locale.
	 */
	public static String getStringFromDate(Date d) {
		final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		return sdf.format(d);
	}
	
	

}
