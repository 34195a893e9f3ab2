/*
 * Edits one date and time, starting from an initial value given as epoch milliseconds in a string,
 * or from now when it is empty or not a number. Save assembles the pickers into a calendar and
 * refuses a time more than a day ahead with a toast. Otherwise it gives the listener three forms:
 * long readable text, short "MM/dd/yyyy h:mm aaa" text and epoch milliseconds as a string. Taps on
 * the root or scroll content hide the soft keyboard.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeDialog extends Dialog {
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Stored only; the pickers are seeded from the constructor argument.
	 */
	private String initialTime = "";
	private OnSaveListener saveListener;

	public DateTimeDialog(Activity ctx, String initialTime) {
		super(ctx, R.style.CustomDialog);
		this.initialTime = initialTime;

		setContentView(R.layout.log_date);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		SoftKeyBoardHideUtility hideUtility = new SoftKeyBoardHideUtility(ctx);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.LogFishDateTimeRootLayout);
		rootLayout.setOnClickListener(hideUtility);
		LinearLayout scrollViewContentLayout = (LinearLayout) findViewById(R.id.LogFishDateTimeScrollViewContentLayout);
		scrollViewContentLayout.setOnClickListener(hideUtility);

		datePicker = (DatePicker) findViewById(R.id.DATEPICKER);
		timePicker = (TimePicker) findViewById(R.id.TIMEPICKER);

		// Bouton Save
		Button btnSave = (Button) findViewById(R.id.BTN_SAVE_DATE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts from now, so seconds and milliseconds come from the current time; only
				// the date, hour and minute are replaced.
				GregorianCalendar chosen = new GregorianCalendar();
				chosen.set(Calendar.DAY_OF_MONTH,
						datePicker.getDayOfMonth());
				chosen.set(Calendar.MONTH, datePicker.getMonth());
				chosen.set(Calendar.YEAR, datePicker.getYear());

				chosen.set(Calendar.HOUR_OF_DAY,
						timePicker.getCurrentHour());

				chosen.set(Calendar.MINUTE,
						timePicker.getCurrentMinute());

				// Compares whole seconds with a 24-hour allowance, e.g. now plus 23 hours passes,
				// while now plus 25 hours is refused and the dialog stays open.
				if (chosen.getTimeInMillis() / 1000 - 24 * 3600 >= (new GregorianCalendar())
						.getTimeInMillis() / 1000) {
					Toast.makeText(getContext(), "You can't choose future dates!", Toast.LENGTH_SHORT).show();
				} else {
					final String formattedTime = new SimpleDateFormat(
							"EEEE, MMMM dd, yyyy - h:mm aaa").format(chosen
							.getTime());
					final String timeToReturn = new SimpleDateFormat(
							"MM/dd/yyyy h:mm aaa").format(chosen.getTime());

					// setOnSaveListener must be called first, since saveListener is used without a
					// null check.
					saveListener.onValueSave(formattedTime, timeToReturn,
							String.valueOf(chosen.getTimeInMillis()));

					DateTimeDialog.this.dismiss();
				}

			}
		});

		// Bouton Cancel
		Button btnCancel = (Button) findViewById(R.id.BTN_CANCEL_DATE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// A null, empty or non-numeric initialTime such as "abc" leaves cal at the current time;
		// the NumberFormatException is swallowed.
		GregorianCalendar cal = new GregorianCalendar();
		if (initialTime != null && !initialTime.equals("")) {
			try {
				long mstime = Long.parseLong(initialTime);
				cal.setTime(new Date(mstime));
			} catch (NumberFormatException ex) {
				// nothing to do here.
			}

		}
		// No date-change listener is given, because save reads the picker directly.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);

		// HOUR_OF_DAY gives 0 to 23, the 24-hour value setCurrentHour takes.
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {

			}
		});

	}

	public void setOnSaveListener(OnSaveListener lsn) {
		saveListener = lsn;
	}

	/**
	 * Uses the same pattern as the save handler's display text: weekday, full month, day, year,
	 * then 12-hour time with an AM/PM marker.
	 */
	public static String getLongStringFromDate(Date d) {
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"EEEE, MMMM dd, yyyy - h:mm aaa");
		return sdf.format(d);
	}

	/**
	 * Same pattern as timeToReturn, so its output matches the second value sent to the listener.
	 */
	public static String getStringFromDate(Date d) {
		final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm aaa");
		return sdf.format(d);
	}

}
