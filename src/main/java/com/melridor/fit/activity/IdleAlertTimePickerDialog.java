/*
 * Time picker that keeps the chosen time inside a window. The time may not be earlier than the
 * limit set by showEndTime or later than the maximum set by setMaxTime. Reflection hooks the
 * dialog's inner picker so changes reach onTimeChanged. That method keeps a valid time, or snaps
 * back to the last valid one and shows a hint toast. The title always shows the kept time in the
 * locale's short format.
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

class IdleAlertTimePickerDialog extends TimePickerDialog {
	/**
	 * Inclusive lower bound; the default of 0:00 puts no lower limit on the time.
	 */
	private int selectedHourLimit = 0;
	private int selectedMinuteLimit = 0;
	/**
	 * Inclusive upper bound; the default of 23:59 lets any time pass.
	 */
	private int maxHour = 23;
	private int maxMinute = 59;

	/**
	 * Last accepted time, restored to the picker when a change is rejected.
	 */
	private int pickedHour = 0;
	private int pickedMinute = 0;

	private Calendar calendar = Calendar.getInstance();
	private DateFormat timeFormat;

	private TimePicker timePicker;
	private Toast hintToast;
	
	final CareDeviceIdleAlertSetting setting;

	public IdleAlertTimePickerDialog(final CareDeviceIdleAlertSetting idleAlertSetting, Context context,
			OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		
		setting = idleAlertSetting;

		pickedHour = hourOfDay;
		pickedMinute = minute;
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		hintToast = Toast.makeText(setting.getApplicationContext(), R.string.ids_toast_msg_idlealert_starttime,
				Toast.LENGTH_SHORT);
		hintToast.setGravity(Gravity.CENTER, 0, 0);
		
        // Reach the dialog's internal picker so time changes can be validated
        try {
            // A missing field or denied access is swallowed by the catches below, which leaves
            // timePicker null.
            Field field = getClass().getSuperclass().getDeclaredField("mTimePicker");
            field.setAccessible(true);
            timePicker = (TimePicker) field.get(this);
            timePicker.setOnTimeChangedListener(this);
        }
        catch (NoSuchFieldException e) {
        	
        }
        catch (IllegalArgumentException e) {
        	
        }
        catch (IllegalAccessException e) {
        	
        }
	}

	/**
	 * Makes the given time the lower limit, moves the picker to it and puts it into the toast
	 * text. For example, (9, 5) shows as "09:05".
	 */
	public void showEndTime(int hour, int minute) {
		String endtimeString = String.format("%02d:%02d", hour, minute);
		String hintString = String.format(setting.getString(R.string.ids_toast_msg_idlealert_endtime), endtimeString);

		hintToast.setText(hintString);

		selectedHourLimit = hour;
		selectedMinuteLimit = minute;
		pickedHour = selectedHourLimit;
		pickedMinute = selectedMinuteLimit;
		updateTime(selectedHourLimit, selectedMinuteLimit);
	}
	
	/**
	 * Sets the upper limit and restores the start-time hint as the toast text.
	 */
	public void setMaxTime(int hour, int minute)
	{
		hintToast.setText(R.string.ids_toast_msg_idlealert_starttime);
		maxHour = hour;
		maxMinute = minute;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// For example, with a limit of 09:30 and a maximum of 17:00, 09:15 fails the lower check,
		// 17:05 fails the upper one, and 12:00 is kept.
		boolean isValidTime = true;

		if (hourOfDay < selectedHourLimit) {
			isValidTime = false;
		} else if (hourOfDay == selectedHourLimit) {
			if (minute < selectedMinuteLimit) {
				isValidTime = false;
			}
		}
		
		if( hourOfDay > maxHour ) {
			isValidTime = false;
		} else if (hourOfDay == maxHour) {
			if (minute > maxMinute) {
				isValidTime = false;
			}
		}
		
		if( isValidTime ) {
			pickedHour = hourOfDay;
			pickedMinute = minute;
		} else {
			hintToast.show();
		}

		// Writing the kept time back to the picker overwrites a rejected choice, so the picker and
		// title never show an out-of-range time.
		updateTime(pickedHour, pickedMinute);
		updateTitle(view, pickedHour, pickedMinute);
	}
	
	private void updateTitle(TimePicker view, int hour, int minute) {
		// Only the hour and minute are set; the calendar's date stays as it was, and the short
		// time format does not show it.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		setTitle(timeFormat.format(calendar.getTime()));
	}
}
