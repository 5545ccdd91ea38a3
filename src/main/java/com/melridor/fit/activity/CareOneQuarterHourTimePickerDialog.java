package com.melridor.fit.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Time picker reused to choose a duration from 0:15 to 2:00 in 15-minute steps: hours 0 to 2 and
 * minute indexes 0 to 3.
 */
class CareOneQuarterHourTimePickerDialog extends TimePickerDialog {

	private final TimePickerDialog.OnTimeSetListener listener;
	final CareOneDeviceIdleAlertSetting activity;
	private Class<?> idClass;
	private NumberPicker minutePicker;
	private TimePicker timePicker;
	private List<String> minuteLabels;
	private List<String> hourLabels;
	private int lastHour = -1;

	public CareOneQuarterHourTimePickerDialog(CareOneDeviceIdleAlertSetting activity,
			Context context, TimePickerDialog.OnTimeSetListener listener,
			int hourOfDay, int minute, boolean is24HourView) {

		// *********************************************************************
		// We use the interval instead of minutes for the TimePickerDialog's
		// super class, e.g. instead of 0, 15, 30, 45 we pass 0, 1, 2, 3.
		// *********************************************************************
		super(context, listener, hourOfDay, minute / 15, is24HourView);
		this.activity = activity;
		this.listener = listener;
		this.minuteLabels = new ArrayList<String>();
		// Labels 00, 15, 30, 45 shown for minute indexes 0 to 3.
		for (int i = 0; i < 60; i += 15) {
			minuteLabels.add(String.format("%02d", i));
		}
		this.hourLabels = new ArrayList<String>();
		// Labels 0, 1, 2 for the hour column.
		for (int i = 0; i < 3; i++) {
			hourLabels.add(String.format("%d", i));
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		int interval;
		if (which == DialogInterface.BUTTON_POSITIVE && listener != null && timePicker != null) {
			timePicker.clearFocus();
			// *****************************************************************
			// From here on we will get interval 0, 1, 2, 3. So we have to
			// map it to minutes because our listener expects minutes, hence
			// we multiply the interval by 15 like 0, 15, 30, 45.
			// *****************************************************************
			interval = timePicker.getCurrentMinute();
			// Index to minutes, e.g. index 2 reports 30. If the pickers were not found, nothing is
			// reported.
			listener.onTimeSet(timePicker, timePicker.getCurrentHour(),
					interval * 15);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// ************************************************
		// 1) If the hour changes, the valid minute range
		// changes too: at 2 hours only 0 minutes is allowed.
		//
		// 2) Users are not allowed to select 0 for hour
		// and minute.
		// ************************************************

		// ************************************************
		// Hours are 0=0, 1=1, 2=2
		// Minutes are 0=0, 1=15, 2=30, 3=45
		// ************************************************

		// Update the minutes if the hour has changed
		if (minutePicker == null) {
			// The internal pickers were not found, so the ranges cannot be adjusted.
		} else if (lastHour != hourOfDay) {
			lastHour = hourOfDay;

			// At 2 hours only index 0 is allowed, capping the duration at 2:00.
			if (hourOfDay == 2) {
				minutePicker.setMinValue(0);
				minutePicker.setMaxValue(0);
			} else {
				minutePicker.setMinValue(0);
				minutePicker.setMaxValue(3);

				// Moving to hour 0 with minute 00 bumps the minute to 15, so 0:00 is never chosen.
				if (hourOfDay == 0 && minute == 0) {
					timePicker.setCurrentMinute(1);
				}
			}
		} else {
			// Rolling the minute to 00 at hour 0 moves the hour to 1, giving 1:00 instead of 0:00.
			if (minute == 0 && hourOfDay == 0) {
				timePicker.setCurrentHour(1);
			}
		}
		super.onTimeChanged(view, hourOfDay, minute);
	}

	/**
	 * Left empty so the base class's stop handling does not run.
	 */
	@Override
	protected void onStop() {
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		try {
			// The internal picker and column views are found by their platform ids through
			// reflection; any failure is only logged and leaves the pickers null.
			this.idClass = Class.forName("com.android.internal.R$id");
			this.timePicker = (TimePicker) findViewById(this.idClass.getField(
					"timePicker").getInt(null));
			this.minutePicker = (NumberPicker) this.timePicker.findViewById(this.idClass
					.getField("minute").getInt(null));

			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(3);
			minutePicker.setDisplayedValues(minuteLabels
					.toArray(new String[] {}));

			NumberPicker hourPicker = (NumberPicker) timePicker
					.findViewById(this.idClass.getField("hour").getInt(null));

			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(2);
			hourPicker.setDisplayedValues(hourLabels.toArray(new String[] {}));

			// Set before the calls below so they count as changes within hour 0, not an hour
			// change; the picker opens at 0:15.
			lastHour = 0;
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
