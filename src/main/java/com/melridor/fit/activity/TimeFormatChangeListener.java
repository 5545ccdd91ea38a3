/*
 * Radio group handler that stores the clock format as a boolean timeFormat in the device's JSON
 * details, where 12-hour is false and 24-hour is true. It saves the device with a modify action,
 * then starts a sync through the activity.
 */
package com.melridor.fit.activity;

import android.widget.RadioGroup;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class TimeFormatChangeListener implements RadioGroup.OnCheckedChangeListener {
	
	final CareOneDeviceDetailActivity activity;

	TimeFormatChangeListener(CareOneDeviceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		try {
			JSONObject json = new JSONObject(activity.device.details);
			// Any other checked id leaves the JSON unchanged, but the device is still saved and
			// synced.
			switch (checkedId) {
			case R.id.rb_12_format:
				json.put("timeFormat", false);
				break;
			case R.id.rb_24_format:
				json.put("timeFormat", true);
				break;
			}
			activity.device.details = json.toString();
			
			SyncFlow.dataManager.updateDevice(activity.device, EditAction.modify);
			
			activity.onSyncClick(null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
