/*
 * Accepts a prescription date only if it is not after today, comparing both days as numbers built
 * from year, month and day. An accepted day updates the activity's calendar, the stored
 * drugSetting and the return date, while a later day only shows a toast.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;

import java.util.Calendar;
import java.util.Date;

class DrugDateListener implements DatePickerDialog.OnDateSetListener {
	DrugDateListener(DrugSettingActivity activity) {
		this.activity = activity;
	}

	final DrugSettingActivity activity;

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar sToday = Calendar.getInstance();
		sToday.setTime(new Date());
		Long inputDate = Long.valueOf(AppConfig.fourDigitFormat.format(year)
				+ AppConfig.twoDigitFormat.format(monthOfYear + 1)
				+ AppConfig.twoDigitFormat.format(dayOfMonth));
		// Calendar.MONTH is zero-based, hence the + 1 to match monthOfYear + 1 above.
		Long currentDate = Long.valueOf(AppConfig.fourDigitFormat
				.format(sToday.get(Calendar.YEAR))
				+ AppConfig.twoDigitFormat.format(sToday.get(Calendar.MONTH) + 1)
				+ AppConfig.twoDigitFormat.format(sToday.get(Calendar.DATE)));
		if (inputDate > currentDate) {
			Toast.makeText(activity, activity.getString(R.string.string_plz_input_correct_before_date),Toast.LENGTH_SHORT).show();
		} else {
			activity.calendar.set(Calendar.YEAR, year);
			activity.calendar.set(Calendar.MONTH, monthOfYear);
			activity.calendar.set(Calendar.DATE, dayOfMonth);
			DrugSettingActivity.drugSetting.setPrescriptionDate(activity.calendar.getTime());
			activity.updateReturnDate();
		}
		// This runs in both branches, so after a rejected day the label shows the stored date
		// again.
		activity.pickupDateView.setText(activity.dateFormat.format(DrugSettingActivity.drugSetting
				.getPrescriptionDate()));
	}
}
