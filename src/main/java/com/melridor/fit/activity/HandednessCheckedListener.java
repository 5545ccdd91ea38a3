/*
 * Saves the wrist choice from a radio group into the "handedness" key of the device's JSON
 * details: true for the right-wrist button, false for the left. The updated details are saved as a
 * modify and a sync is started through the activity.
 */
package com.melridor.fit.activity;

import android.widget.RadioGroup;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class HandednessCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final CareDeviceDetailActivity activity;

	HandednessCheckedListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			JSONObject json = new JSONObject(this.activity.device.details);
			// Any other checked id leaves the JSON unchanged, but the details are still saved and
			// a sync still starts.
			switch (checkedId) {
				case R.id.rb_Wrist_worn_Right:
					json.put("handedness", true);
					break;
				case R.id.rb_Wrist_worn_on_Left:
					json.put("handedness", false);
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
