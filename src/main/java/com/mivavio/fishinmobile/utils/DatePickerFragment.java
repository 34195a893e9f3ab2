package com.mivavio.fishinmobile.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.mivavio.fishinmobile.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date-of-birth picker of the registration form. It opens on the date already in the field (else
 * today) and writes the picked date into it as yyyy-MM-dd, the form the server keeps.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		if (LoginActivity.dobEditText != null) {
			try {
				calendar.setTime(FORMAT.parse(LoginActivity.dobEditText.getText().toString().trim()));
			} catch (ParseException e) {
				// empty or unreadable field: start from today
			}
		}
		return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		if (LoginActivity.dobEditText != null)
			LoginActivity.dobEditText.setText(FORMAT.format(calendar.getTime()));
	}
}
