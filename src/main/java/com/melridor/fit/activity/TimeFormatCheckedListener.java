/*
 * Stores the clock format chosen in a radio group under "timeFormat" in the device's JSON details:
 * false for the 12-hour button, true for the 24-hour one. The details are saved as a modify and a
 * sync is started.
 */
package com.melridor.fit.activity;

import android.widget.RadioGroup;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class TimeFormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final CareDeviceDetailActivity activity;

	TimeFormatCheckedListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			JSONObject json = new JSONObject(this.activity.device.details);
			// Other ids leave the JSON unchanged, yet the details are still saved and a sync still
			// starts.
			switch (checkedId) {
				case R.id.rb_12_format:
					json.put("timeFormat", false);
					break;
				case R.id.rb_24_format:
					json.put("timeFormat", true);
					break;
			}
			this.activity.device.details = json.toString();
			SyncFlow.dataManager.updateDevice(this.activity.device, EditAction.modify);
			this.activity.onSyncClick(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
