/*
 * Click handler that switches the device's idle alert on or off in its JSON details. A missing
 * flag counts as on. Turning the alert on fills the three time labels from the stored values or
 * from the defaults 15 minutes, 9:00 and 17:00. Turning it off clears only the interval label. The
 * device is then saved, and the toggle image is marked selected when the new state is on.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareOneIdleAlertToggleListener implements View.OnClickListener {

	final CareOneDeviceIdleAlertSetting setting;

	CareOneIdleAlertToggleListener(final CareOneDeviceIdleAlertSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject json = new JSONObject(setting.device.details);
			boolean isIdleAlertOn = json.optBoolean("idleAlertOnOff", true);
			// Acts on the old value: a stored false means the alert is being turned on now.
			if (!isIdleAlertOn) {
				json.put("idleAlertOnOff", true);

				((TextView) setting.findViewById(R.id.tv_inactive_time))
						.setText(setting.formatInterval(json.optInt(
								"idleIntervalTimeStamp", 15 * 60)));
				((TextView) setting.findViewById(R.id.tv_start_time))
						.setText(setting.formatClock(json.optInt(
								"idleStartTimeStamp", 9 * 60 * 60)));
				((TextView) setting.findViewById(R.id.tv_end_time))
						.setText(setting.formatClock(json.optInt(
								"idleEndTimeStamp", 17 * 60 * 60)));
			} else {
				// The stored interval, start and end stay in the JSON, so turning the alert back
				// on restores them.
				json.put("idleAlertOnOff", false);
				((TextView) setting.findViewById(R.id.tv_inactive_time))
						.setText("");
			}

			setting.device.details = json.toString();
			
			SyncFlow.dataManager.updateDevice(setting.device, EditAction.modify);
			
			((ImageView) setting.findViewById(R.id.tb_enable_idle_alert))
					.setSelected(!isIdleAlertOn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
