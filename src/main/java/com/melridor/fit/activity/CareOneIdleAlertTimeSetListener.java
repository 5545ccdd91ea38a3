/*
 * Applies a time picked in the idle alert dialog to the device's JSON details. The value is stored
 * in seconds since midnight, and the edited field is chosen by setting.pickerTarget. The other
 * window fields are adjusted when needed so that the window stays at least one interval long. The
 * matching labels are updated, the device is saved with a modify action, and pickerTarget is reset
 * to none.
 */
package com.melridor.fit.activity;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareOneIdleAlertTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final CareOneDeviceIdleAlertSetting setting;

	CareOneIdleAlertTimeSetListener(final CareOneDeviceIdleAlertSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		try {

			// Seconds since midnight; for example, 1:30 gives (60 + 30) * 60 = 5400.
			int timeStamp = (hourOfDay * 60 + minute) * 60;

			JSONObject json = new JSONObject(setting.device.details);

			switch (setting.pickerTarget) {
			case Interval:
				// A zero interval is ignored, but the details are still saved and the target is
				// reset below.
				if (timeStamp != 0) {
					((TextView) setting
							.findViewById(R.id.tv_inactive_time))
							.setText(setting
									.formatInterval(timeStamp));
					json.put("idleIntervalTimeStamp", timeStamp);
					int oldStartStamp = json
							.optInt("idleStartTimeStamp",
									9 * 60 * 60);
					int oldEndStamp = json.optInt(
							"idleEndTimeStamp", 17 * 60 * 60);
					// If the window is shorter than the new interval, the window is widened. For
					// example, a start of 32400 (9:00), an end of 34200 and an interval of 7200
					// give an end of 39600.
					if (oldEndStamp - oldStartStamp < timeStamp) {
						int startStamp = oldStartStamp;
						// This keeps the end no later than 86340 (23:59). With a start of 82800
						// and an interval of 7200, the start becomes 79140 and the end becomes
						// 86340.
						if ((86400 - 60) - oldStartStamp < timeStamp) {
							startStamp = (86400 - 60)
									- timeStamp;
						}
						int endStamp = startStamp + timeStamp;
						json.put("idleStartTimeStamp",
								startStamp);
						json.put("idleEndTimeStamp", endStamp);

						((TextView) setting
								.findViewById(R.id.tv_start_time))
								.setText(setting
										.formatClock(startStamp));
						((TextView) setting
								.findViewById(R.id.tv_end_time))
								.setText(setting
										.formatClock(endStamp));
					}
				}
				break;
			case Start:
				((TextView) setting
						.findViewById(R.id.tv_start_time))
						.setText(setting.formatClock(timeStamp));
				json.put("idleStartTimeStamp", timeStamp);
				int intervalStamp = json.optInt(
						"idleIntervalTimeStamp", 15 * 60);
				int oldEndStamp = json.optInt(
						"idleEndTimeStamp", 17 * 60 * 60);
				// Pushes the end forward when the new start leaves less than one interval. This
				// end is not capped at 23:59.
				if (oldEndStamp - timeStamp < intervalStamp) {
					int endStamp = timeStamp + intervalStamp;
					json.put("idleEndTimeStamp", endStamp);

					((TextView) setting
							.findViewById(R.id.tv_end_time))
							.setText(setting
									.formatClock(endStamp));
				}
				break;
			case End:
				((TextView) setting
						.findViewById(R.id.tv_end_time))
						.setText(setting.formatClock(timeStamp));
				// The end time is stored without any check against the start or the interval.
				json.put("idleEndTimeStamp", timeStamp);
				break;
			}

			setting.device.details = json.toString();
			
			SyncFlow.dataManager.updateDevice(setting.device, EditAction.modify);
			
			// Clears the target so that the next pick must choose a field again.
			setting.pickerTarget = IdleAlertTimeField.none;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
