/*
 * Handles the time chosen in an idle-alert picker; the screen's pickerTarget says which value it
 * sets. The hour and minute become seconds since midnight and are written to the device's JSON
 * details, with the matching label updated. The device is then saved and pickerTarget reset to
 * none. Start and interval edits also widen the window so it holds at least one interval.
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

class IdleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CareXDeviceIdleAlertSetting setting;

    IdleTimeSetListener(CareXDeviceIdleAlertSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public void onTimeSet(TimePicker view, int h, int m)
    {
		try {
			// E.g. 9:30 gives (9*60+30)*60 = 34200.
			int lastSeconds = (h * 60 + m) * 60;
			JSONObject setting = new JSONObject(this.setting.device.details);

			int start;
			switch (this.setting.pickerTarget) {
				case Start:
					((TextView) this.setting.findViewById(R.id.tv_start_time)).setText(this.setting.formatClock(lastSeconds));
					setting.put("idleStartTimeStamp", lastSeconds);

					// Push the end time out so the window still fits one interval
					int interval2 = setting.optInt("idleIntervalTimeStamp", 900);
					int end = setting.optInt("idleEndTimeStamp", 61200);
					// E.g. start 16:50 (60600), end 61200, interval 900: the gap of 600 is below
					// 900, so end becomes 61500, which is 17:05.
					if (end - lastSeconds < interval2) {
						lastSeconds += interval2;
						setting.put("idleEndTimeStamp", lastSeconds);
						((TextView) this.setting.findViewById(R.id.tv_end_time)).setText(this.setting.formatClock(lastSeconds));
					}
					break;
				// The end time is stored as picked, with no check here.
				case End:
					((TextView) this.setting.findViewById(R.id.tv_end_time)).setText(this.setting.formatClock(lastSeconds));
					setting.put("idleEndTimeStamp", lastSeconds);
					break;
				case Interval:
					// A zero interval is ignored, but the device is still saved.
					if (lastSeconds != 0) {
						((TextView) this.setting.findViewById(R.id.tv_inactive_time)).setText(this.setting.formatInterval(lastSeconds));
						setting.put("idleIntervalTimeStamp", lastSeconds);

						int start2 = setting.optInt("idleStartTimeStamp", 32400);
						int end2 = setting.optInt("idleEndTimeStamp", 61200);
						// E.g. interval 7200 with start 23:00 (82800): the latest start is
						// 86400-60-7200 = 79140 (21:59), so start moves there and end becomes
						// 86340 (23:59).
						if (end2 - start2 < lastSeconds) {
							// Latest start that still ends by 23:59
							start = 86400 - 60 - lastSeconds;
							if (start2 > start) {
								start2 = start;
							}

							// Otherwise the start stays and the end becomes start plus interval.
							end2 = start2 + lastSeconds;
							setting.put("idleStartTimeStamp", start2);
							setting.put("idleEndTimeStamp", end2);
							((TextView) this.setting.findViewById(R.id.tv_start_time)).setText(this.setting.formatClock(start2));
							((TextView) this.setting.findViewById(R.id.tv_end_time)).setText(this.setting.formatClock(end2));
						}
					}
					break;
			}
			this.setting.device.details = setting.toString();
			SyncFlow.dataManager.updateDevice(this.setting.device, EditAction.modify);
			// Reset even when the target was none; a JSON failure skips the reset.
			this.setting.pickerTarget = IdleTimeTarget.none;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
