/*
 * A time picker dialog reused to pick the idle-alert interval in quarter hours, from 0:15 to 2:00.
 * Once attached, it finds the platform's internal hour and minute spinners, limits hours to 0–2
 * and the minute spinner to four steps labelled 00, 15, 30 and 45. onTimeChanged keeps the choice
 * valid: hour 2 allows only :00 and 0:00 is moved away. On OK the minute step is multiplied by 15
 * before the listener gets it.
 */
package com.melridor.fit.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class IdleIntervalPickerDialog extends TimePickerDialog {

    private Class<?> pickerIdClass;
    private int lastHour;
    private NumberPicker minutePicker;
    private final OnTimeSetListener timeSetListener;
    private TimePicker timePicker;
    private List<String> minuteLabels;
    private List<String> hourLabels;
    final CareXDeviceIdleAlertSetting setting;

	public IdleIntervalPickerDialog(CareXDeviceIdleAlertSetting setting, Context context, OnTimeSetListener onTimeSetListener, int hour, int minute, boolean is24HourView) {
		// minute / 15 turns minutes into a step index, e.g. 45 gives 3; attaching to the window
		// later resets the picker to 0:15 anyway.
		super(context, onTimeSetListener, hour, minute / 15, is24HourView);
        this.lastHour = -1;
        this.setting = setting;
		timeSetListener = onTimeSetListener;
		minuteLabels = new ArrayList<String>();
        // Labels for the four steps 0–3: 00, 15, 30, 45.
        for (int i = 0; i < 60; i += 15) {
            minuteLabels.add(String.format("%02d", i));
        }
        hourLabels = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            hourLabels.add(String.format("%d", i));
        }
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only OK reports a value, and only once the internal picker was found.
		if (which != DialogInterface.BUTTON_POSITIVE || timeSetListener == null || timePicker == null)
			return;

        // clearFocus commits any text typed into a spinner before it is read; e.g. hour 1 at step
        // 2 reports 1 and 30.
        timePicker.clearFocus();
        // The minute spinner holds quarter-hour steps
        timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(), (timePicker.getCurrentMinute() * 15));
	}

	@Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        if (this.minutePicker == null) {
            // The internal pickers were not found, so the ranges cannot be adjusted.
        } else if (this.lastHour != hour) {
            // Store the hour so the ranges change only when the hour changes.
            this.lastHour = hour;
            // At hour 2 only step 0 is allowed, which caps the interval at 2:00.
            if (hour == 2) {
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(0);
            } else {
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(3);
                // Moving to hour 0 at step 0 would give 0:00, so the minute jumps to 0:15.
                if (hour == 0 && minute == 0) {
                    this.timePicker.setCurrentMinute(1);
                }
            }
        } else if (minute == 0 && hour == 0) {
            // Stepping the minute back to 0 while at hour 0 moves to 1:00 instead of 0:00.
            this.timePicker.setCurrentHour(1);
        }
        super.onTimeChanged(timePicker, hour, minute);
	}

	/**
	 * Empty override, so nothing from TimePickerDialog.onStop runs.
	 */
	@Override
	protected void onStop() {
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
        // Ids are looked up by name at run time. On any failure the exception is printed and the
        // stock ranges stay; minutePicker stays null if the failure comes before it is found.
        try {
            // Reach the platform's internal spinners to restrict the choices
            this.pickerIdClass = Class.forName("com.android.internal.R$id");
            Field field = this.pickerIdClass.getField("timePicker");
            this.timePicker = (TimePicker) this.findViewById(field.getInt(null));
            field = this.pickerIdClass.getField("minute");
            this.minutePicker = (NumberPicker) this.timePicker.findViewById(field.getInt(null));
            this.minutePicker.setMinValue(0);
            this.minutePicker.setMaxValue(3);
            this.minutePicker.setDisplayedValues((String[]) this.minuteLabels.toArray(new String[0]));
            field = this.pickerIdClass.getField("hour");
            NumberPicker hourPicker = (NumberPicker) this.timePicker.findViewById(field.getInt(null));
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(2);
            hourPicker.setDisplayedValues((String[]) this.hourLabels.toArray(new String[0]));
            // The picker starts at 0:15; lastHour is set first so onTimeChanged sees no hour
            // change.
            this.lastHour = 0;
            this.timePicker.setCurrentHour(0);
            this.timePicker.setCurrentMinute(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
