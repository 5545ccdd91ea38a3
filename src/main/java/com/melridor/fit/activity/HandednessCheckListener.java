/*
 * Saves the wrist choice from the radio group as handedness in the device's JSON details, false
 * for left and true for right, persists the device and starts a sync.
 */
package com.melridor.fit.activity;

import android.widget.RadioGroup;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class HandednessCheckListener implements RadioGroup.OnCheckedChangeListener {
    final CareXDeviceDetailActivity activity;

    HandednessCheckListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioId)
    {
		try {
			JSONObject setting = new JSONObject(activity.device.details);

			// Any other id leaves handedness as it was, but the device is still saved and synced.
			switch (radioId) {
				case R.id.rb_Wrist_worn_on_Left:
					setting.put("handedness", false);
					break;
				case R.id.rb_Wrist_worn_Right:
					setting.put("handedness", true);
					break;
			}

			activity.device.details = setting.toString();
			SyncFlow.dataManager.updateDevice(activity.device, EditAction.modify);
			activity.onSyncClick(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
