/*
 * Time picker dialog that keeps the chosen time inside a lower and an upper bound. setEndLimit
 * sets the lower bound and also moves the picker to it; setStartLimit sets the upper bound.
 * Whenever the picker changes, onTimeChanged checks the new time against both bounds. It either
 * accepts the time or shows a toast and snaps back to the last accepted time, then refreshes the
 * title. The inner TimePicker is fetched by reflection so this dialog can listen to its changes.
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

@SuppressWarnings("unused")
class BoundedTimePickerDialog extends TimePickerDialog {
	
	final CareOneDeviceIdleAlertSetting setting;

	 /**
	  * The defaults span 0:00 to 23:59, so no time is rejected until a limit is set.
	  */
	 private int minHour = 0, minMinute = 0;
	 private int maxHour = 23, maxMinute = 59;
	 /**
	  * The last accepted time, which the picker falls back to when a pick is out of range.
	  */
	 private int currentHour = 0, currentMinute = 0;
	 private Calendar calendar = Calendar.getInstance();
	 private DateFormat timeFormat;
	 private Toast toast;
	 private TimePicker picker;

	 public BoundedTimePickerDialog(CareOneDeviceIdleAlertSetting setting,
			 Context context, OnTimeSetListener callback, int hourOfDay, 
			 int minute, boolean is24HourView) {
      
	  super(context, callback, hourOfDay, minute, is24HourView);
	  this.setting = setting;
	  
	  currentHour = hourOfDay;
	  currentMinute = minute;

	  timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	  
	  toast = Toast.makeText(setting.getApplicationContext(), R.string.ids_toast_msg_idlealert_starttime, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

	  // If the superclass has no mTimePicker field, the exceptions are swallowed and picker stays
	  // null, so the listener is not re-registered here.
	  try {
	   Class<?> superclass = getClass().getSuperclass();
	   Field fieldTimePicker = superclass.getDeclaredField("mTimePicker");
	   fieldTimePicker.setAccessible(true);
	   picker = (TimePicker) fieldTimePicker.get(this);
	   picker.setOnTimeChangedListener(this);
	  } catch (NoSuchFieldException e) { 
	  } catch (IllegalArgumentException e) { 
	  } catch (IllegalAccessException e) { 
	  }
	 }

	 public void setEndLimit(int hour, int minute) {
		 
		// Zero-padded, e.g. 9 and 5 give "09:05".
		String time = String.format("%02d:%02d", hour, minute);
		// The end-time message takes the formatted limit, so the toast names the earliest allowed
		// time.
		String msg = String.format(setting.getString(R.string.ids_toast_msg_idlealert_endtime), time);
		toast.setText(msg);
		
	  minHour = hour;
	  minMinute = minute;

	  // Moving the current time to the new lower bound keeps the last accepted value inside the
	  // range.
	  currentHour = minHour;
	  currentMinute = minMinute;

	  updateTime(minHour, minMinute);
	 }

	 public void setStartLimit(int hour, int minute) {
		 
		toast.setText(R.string.ids_toast_msg_idlealert_starttime);
		 
	  maxHour = hour;
	  maxMinute = minute;
	 }

	 @Override
	 public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	  boolean validTime = true;

	  // Rejects times before the lower bound; for example, with a bound of 9:00, a pick of 8:30
	  // fails here.
	  if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
	   validTime = false;
	  }

	  // Rejects times after the upper bound, comparing minutes only when the hours are equal.
	  if (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute)) {
	   validTime = false;
	  }

	  if (validTime) {
	   currentHour = hourOfDay;
	   currentMinute = minute;
	  } else {
		  toast.show();
	   // Fall back to last valid value
	  }

	  // Applied in both cases; on rejection it restores currentHour and currentMinute, which still
	  // hold the last valid pick.
	  updateTime(currentHour, currentMinute);
	  updateTitle(view, currentHour, currentMinute);
	 }
	 
	 private void updateTitle(@SuppressWarnings("unused") TimePicker picker, 
			 int hour, int minute) {
	  calendar.set(Calendar.HOUR_OF_DAY, hour);
	  calendar.set(Calendar.MINUTE, minute); 
	  setTitle(timeFormat.format(calendar.getTime()));
	 }
}
