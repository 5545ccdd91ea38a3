/*
 * Applies a time picked on the idle alert screen to the field named by alertMode: start, end or
 * interval. Times are seconds from midnight. A new start or interval moves the other values so the
 * window stays at least one interval long. The JSON details are then saved as a modify and
 * alertMode is reset to none.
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

class IdleAlertTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final CareDeviceIdleAlertSetting owner;

	IdleAlertTimeSetListener(CareDeviceIdleAlertSetting owner) {
		this.owner = owner;
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		try {
			// Hours and minutes become seconds, e.g. 9:30 gives (9*60+30)*60 = 34200.
			int timestamp = ((hourOfDay * 60) + minute) * 60;
			JSONObject json = new JSONObject(this.owner.careDevice.details);
			switch (this.owner.alertMode) {
				case Start:
					((TextView) this.owner.findViewById(R.id.tv_start_time)).setText(this.owner.formatClock(timestamp));
					json.put("idleStartTimeStamp", timestamp);
					int interval1 = json.optInt("idleIntervalTimeStamp", 900);
					int end = json.optInt("idleEndTimeStamp", 61200);
					// Example with a 900 s interval and end 61200: start 59400 leaves 1800, so end
					// stays; start 60600 leaves only 600, so end becomes 61500.
					if (end - timestamp < interval1) {
						json.put("idleEndTimeStamp", timestamp + interval1);
						((TextView) this.owner.findViewById(R.id.tv_end_time)).setText(this.owner.formatClock(timestamp + interval1));
						break;
					}
					break;
				case End:
					((TextView) this.owner.findViewById(R.id.tv_end_time)).setText(this.owner.formatClock(timestamp));
					json.put("idleEndTimeStamp", timestamp);
					break;
				case Interval:
					// A zero interval changes nothing here, yet the details are still saved and
					// alertMode is still reset.
					if (timestamp != 0) {
						((TextView) this.owner.findViewById(R.id.tv_inactive_time)).setText(this.owner.formatDuration(timestamp));
						json.put("idleIntervalTimeStamp", timestamp);
						int start = json.optInt("idleStartTimeStamp", 32400);
						// With the default start 32400 and end 61200 the window is 28800 s, so an
						// interval of 36000 moves the window; 86340 - 32400 = 53940 is not below
						// 36000, so start stays and end becomes 68400.
						if (json.optInt("idleEndTimeStamp", 61200) - start < timestamp) {
							// keep the shifted window ending no later than 23:59
							if (86340 - start < timestamp) {
								// Example: interval 36000 with start 61200 gives 86340 - 61200 =
								// 25140, which is below 36000, so start becomes 50340 and end
								// 86340.
								start = 86340 - timestamp;
							}
							int end2 = start + timestamp;
							json.put("idleStartTimeStamp", start);
							json.put("idleEndTimeStamp", end2);
							((TextView) this.owner.findViewById(R.id.tv_start_time)).setText(this.owner.formatClock(start));
							((TextView) this.owner.findViewById(R.id.tv_end_time)).setText(this.owner.formatClock(end2));
							break;
						}
					}
					break;
			}
			this.owner.careDevice.details = json.toString();
			SyncFlow.dataManager.updateDevice(this.owner.careDevice, EditAction.modify);
			// With the mode at none, a later callback before a new field is chosen matches no case
			// and saves the details unchanged.
			this.owner.alertMode = AlertTimeField.none;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
