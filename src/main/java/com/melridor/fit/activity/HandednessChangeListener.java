/*
 * Radio group handler that records which wrist the device is worn on as a boolean handedness in
 * the device's JSON details, where left is false and right is true. It saves the device with a
 * modify action and then starts a sync through the activity.
 */
package com.melridor.fit.activity;

import android.widget.RadioGroup;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class HandednessChangeListener implements RadioGroup.OnCheckedChangeListener {

	final CareOneDeviceDetailActivity activity;

	HandednessChangeListener(CareOneDeviceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		try {
			JSONObject json = new JSONObject(activity.device.details);
			// Any other checked id leaves the JSON unchanged, but the device is still saved and
			// synced.
			switch (checkedId) {
			case R.id.rb_Wrist_worn_on_Left:
				json.put("handedness", false);
				break;
			case R.id.rb_Wrist_worn_Right:
				json.put("handedness", true);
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
