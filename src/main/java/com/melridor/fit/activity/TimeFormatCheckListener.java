/*
 * Saves the clock style chosen in the radio group as timeFormat in the device's JSON details,
 * false for 12-hour and true for 24-hour, persists the device and starts a sync.
 */
package com.melridor.fit.activity;

import android.widget.RadioGroup;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class TimeFormatCheckListener implements RadioGroup.OnCheckedChangeListener {
    final CareXDeviceDetailActivity activity;

    TimeFormatCheckListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioId)
    {
		try {
			JSONObject setting = new JSONObject(activity.device.details);

			// Any other id leaves timeFormat as it was, but the device is still saved and synced.
			switch (radioId) {
				case R.id.rb_12_format:
					setting.put("timeFormat", false);
					break;
				case R.id.rb_24_format:
					setting.put("timeFormat", true);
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
