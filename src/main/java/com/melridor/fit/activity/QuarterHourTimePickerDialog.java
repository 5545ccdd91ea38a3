/*
 * Time picker dialog for idle intervals from 0:15 to 2:00 in 15-minute steps. Once attached, it
 * finds the platform TimePicker's hour and minute NumberPickers through the platform's internal id
 * class and limits them to hours 0-2 and minute indexes 0-3, shown as 00, 15, 30 and 45. Its
 * minute value is an index, multiplied by 15 only when the positive button reports the time.
 */
package com.melridor.fit.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

class QuarterHourTimePickerDialog extends TimePickerDialog {
	final CareDeviceIdleAlertSetting owner;
	private Class<?> idResClass;
	private int lastHour = -1;
	private NumberPicker minutePicker;
	private List<String> minuteLabels;
	private List<String> hourLabels;
	private final OnTimeSetListener timeSetListener;
	private TimePicker timePicker;

	public QuarterHourTimePickerDialog(CareDeviceIdleAlertSetting owner, Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		// Minutes become the picker's index, e.g. 45 / 15 = 3.
		super(context, callBack, hourOfDay, minute / 15, is24HourView);
		this.owner = owner;
		this.timeSetListener = callBack;
		this.minuteLabels = new ArrayList();
		for (int i = 0; i < 60; i += 15) {
			this.minuteLabels.add(String.format("%02d", new Object[]{Integer.valueOf(i)}));
		}
		this.hourLabels = new ArrayList();
		// Labels "0", "1" and "2" for the three allowed hours.
		for (int i2 = 0; i2 < 3; i2++) {
			this.hourLabels.add(String.format("%d", new Object[]{Integer.valueOf(i2)}));
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && this.timeSetListener != null) {
			if (this.timePicker != null) {
				this.timePicker.clearFocus();
				// A minute index of 2 at hour 1 reports 1 hour 30 minutes. Only the positive
				// button reports, and only once the picker has been found.
				this.timeSetListener.onTimeSet(this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute().intValue() * 15);
			}
		}
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (this.minutePicker == null) {
			// The internal pickers were not found, so the ranges cannot be adjusted.
		} else if (this.lastHour == hourOfDay) {
			// Index 0 at hour 0 would mean 0:00, so the hour moves to 1 and gives 1:00.
			if (minute == 0 && hourOfDay == 0) {
				this.timePicker.setCurrentHour(1);
			}
		} else {
			this.lastHour = hourOfDay;
			// Hour 2 allows only index 0, which makes 2:00 the largest value.
			if (hourOfDay == 2) {
				this.minutePicker.setMinValue(0);
				this.minutePicker.setMaxValue(0);
			} else {
				this.minutePicker.setMinValue(0);
				this.minutePicker.setMaxValue(3);
				// Entering hour 0 at index 0 bumps the minute to index 1, giving 0:15.
				if (hourOfDay == 0 && minute == 0) {
					this.timePicker.setCurrentMinute(1);
				}
			}
		}
		super.onTimeChanged(view, hourOfDay, minute);
	}

	/**
	 * Left empty, so the superclass stop handling never runs and the time is reported only from
	 * onClick.
	 */
	protected void onStop() {
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// Any failure in the lookups or casts is caught and printed; while minutePicker stays
			// null, onTimeChanged leaves the ranges alone.
			this.idResClass = Class.forName("com.android.internal.R$id");
			this.timePicker = (TimePicker) findViewById(this.idResClass.getField("timePicker").getInt(null));
			this.minutePicker = (NumberPicker) this.timePicker.findViewById(this.idResClass.getField("minute").getInt(null));
			this.minutePicker.setMinValue(0);
			this.minutePicker.setMaxValue(3);
			// The four labels must match the 0-3 range set just before.
			this.minutePicker.setDisplayedValues((String[]) this.minuteLabels.toArray(new String[0]));
			NumberPicker hourPicker = (NumberPicker) this.timePicker.findViewById(this.idResClass.getField("hour").getInt(null));
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(2);
			hourPicker.setDisplayedValues((String[]) this.hourLabels.toArray(new String[0]));
			this.lastHour = 0;
			// Starts the picker at hour 0 and minute index 1, that is 0:15.
			this.timePicker.setCurrentHour(0);
			this.timePicker.setCurrentMinute(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
