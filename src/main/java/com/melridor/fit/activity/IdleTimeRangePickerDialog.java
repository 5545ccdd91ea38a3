/*
 * A time picker dialog that keeps the chosen time inside a window set by setMinTime and
 * setMaxTime, 00:00–23:59 by default. It hooks the superclass's private picker by reflection to
 * get changes; a change outside the window puts back the last valid time and shows a toast. The
 * title shows the current time in the locale's short format, and the toast wording depends on
 * which bound was set last.
 */
package com.melridor.fit.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melridor.fit.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;

class IdleTimeRangePickerDialog extends TimePickerDialog {

	private int minHour, minMinute, maxHour, maxMinute;
	private int currentHour, currentMinute;
	private DateFormat timeFormat;
	private Calendar calendar;
	private Toast toast;
	private TimePicker timePicker;
	final CareXDeviceIdleAlertSetting setting;

	public IdleTimeRangePickerDialog(CareXDeviceIdleAlertSetting setting, Context context, OnTimeSetListener onTimeSetListener, int hour, int minute, boolean is24HourView) {
		super(context, onTimeSetListener, hour, minute, is24HourView);
		
		minHour = 0;
		minMinute = 0;
		maxHour = 23;
		maxMinute = 59;
		currentHour = 0;
		currentMinute = 0;
        calendar = Calendar.getInstance();
		this.setting = setting;
        currentHour = hour;
        currentMinute = minute;
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Made once and reused, so repeated out-of-range changes show one toast with the current
        // wording.
        toast = Toast.makeText(this.setting.getApplicationContext(), R.string.ids_toast_msg_idlealert_starttime, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // If the field is missing or unreadable, the errors are ignored and timePicker stays null.
        try {
            // The dialog does not expose its picker, so fetch it to listen for changes
            Field field = getClass().getSuperclass().getDeclaredField("mTimePicker");
            field.setAccessible(true);
            this.timePicker = (TimePicker) field.get(this);
            this.timePicker.setOnTimeChangedListener(this);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
	}

	public void setMinTime(int hour, int minute) {

        // Zero-padded in the toast, e.g. 9 and 5 give "09:05".
		toast.setText(String.format(this.setting.getString(R.string.ids_toast_msg_idlealert_endtime),
				String.format("%02d:%02d", hour, minute)));
		// The picker and the stored current time also jump to the new minimum.
		this.minHour = hour;				
		this.minMinute = minute;
        this.currentHour = this.minHour;
        this.currentMinute = this.minMinute;
        updateTime(this.minHour, this.minMinute);
	}

	public void setMaxTime(int hour, int minute) {
		// Only the upper bound is stored; the picker's time stays, and the toast goes back to the
		// start-time wording.
		this.toast.setText(R.string.ids_toast_msg_idlealert_starttime);
		this.maxHour = hour;
		this.maxMinute = minute;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
        boolean isSelected = true;
        // A time is valid when it is at or after the minimum and at or before the maximum; e.g.
        // with minimum 09:30, 09:29 fails and 09:30 passes.
        if (hour >= this.minHour && (hour != this.minHour || minute >= this.minMinute)) {
            if (hour > this.maxHour || (hour == this.maxHour && minute > this.maxMinute)) {
                isSelected = false;
            }
        } else {
            isSelected = false;
        }
		if (isSelected) {
            this.currentHour = hour;
            this.currentMinute = minute;
        } else {
            this.toast.show();
        }
        // Runs in both cases: a valid time is set again unchanged, a rejected one snaps back.
        updateTime(this.currentHour, this.currentMinute);
        updateTitle(view, this.currentHour, this.currentMinute);
	}

	private void updateTitle(TimePicker view, int hour, int minute) {
        // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE; the date part does not show in
        // the short time format.
        this.calendar.set(11, hour);
        this.calendar.set(12, minute);
        setTitle(this.timeFormat.format(this.calendar.getTime()));
	}
}
