/*
 * Flips "idleAlertOnOff" in the device's JSON details, reading a missing key as on. Turning it on
 * fills the interval, start and end labels from the stored values or the defaults; turning it off
 * blanks the interval label only. The details are saved as a modify and the toggle's selected
 * state is set, with no sync started.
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

class IdleAlertToggleListener implements View.OnClickListener {
	final CareDeviceIdleAlertSetting owner;

	IdleAlertToggleListener(CareDeviceIdleAlertSetting owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		try {
			boolean newState;
			JSONObject json = new JSONObject(this.owner.careDevice.details);
			boolean old = json.optBoolean("idleAlertOnOff", true);
			if (!old) {
				newState = true;
			} else {
				newState = false;
			}
			if (!old) {
				json.put("idleAlertOnOff", true);
				((TextView) this.owner.findViewById(R.id.tv_inactive_time)).setText(this.owner.formatDuration(json.optInt("idleIntervalTimeStamp", 900)));
				((TextView) this.owner.findViewById(R.id.tv_start_time)).setText(this.owner.formatClock(json.optInt("idleStartTimeStamp", 32400)));
				((TextView) this.owner.findViewById(R.id.tv_end_time)).setText(this.owner.formatClock(json.optInt("idleEndTimeStamp", 61200)));
			} else {
				json.put("idleAlertOnOff", false);
				((TextView) this.owner.findViewById(R.id.tv_inactive_time)).setText("");
			}
			this.owner.careDevice.details = json.toString();
			SyncFlow.dataManager.updateDevice(this.owner.careDevice, EditAction.modify);
			((ImageView) this.owner.findViewById(R.id.tb_enable_idle_alert)).setSelected(newState);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
