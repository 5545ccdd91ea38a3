/*
 * Checks a day picked on AdjustDateActivity against today: a later day clears the date label and
 * shows a toast, while any other day is stored in activity.date and shown through dateFormat.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;

import java.util.Date;

class AdjustDateListener implements DatePickerDialog.OnDateSetListener {
	AdjustDateListener(AdjustDateActivity activity) {
		this.activity = activity;
	}

	final AdjustDateActivity activity;

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Year, month and day are joined into one number, so month index 2 and day 5 append 03 and
		// 05; with fixed-width parts, a later day always gives a larger number.
		Long inputDate = Long.valueOf(AppConfig.fourDigitFormat.format(year)
				+ AppConfig.twoDigitFormat.format(monthOfYear + 1)
				+ AppConfig.twoDigitFormat.format(dayOfMonth));
		Long currentDate = Long
				.valueOf(AppConfig.fourDigitFormat
						.format(new Date().getYear() + 1900)
						+ AppConfig.twoDigitFormat
								.format(new Date().getMonth() + 1)
						+ AppConfig.twoDigitFormat.format(new Date().getDate()));
		if (inputDate > currentDate) {
			((TextView) activity.findViewById(R.id.tv_adjust_date)).setText("");
			Toast.makeText(activity, activity.getString(R.string.string_plz_input_correct_before_date),Toast.LENGTH_SHORT).show();
		} else {
			// The deprecated Date constructor takes years since 1900 and a zero-based month, which
			// matches the picker's monthOfYear.
			activity.date = new Date(year - 1900, monthOfYear, dayOfMonth);
			((TextView) activity.findViewById(R.id.tv_adjust_date))
					.setText(activity.dateFormat.format(activity.date));
		}
	}
}
