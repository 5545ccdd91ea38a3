/*
 * Flips the "switchANTPlus" flag kept in the device's JSON details string on each click. The
 * updated string is put back on the activity's device, saved as a modify, shown as the toggle
 * image's selected state, and then a sync is started through the activity.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class AntPlusToggleListener implements View.OnClickListener {
	final CareDeviceDetailActivity activity;

	AntPlusToggleListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		try {
			boolean switchANTPlus;
			JSONObject json = new JSONObject(this.activity.device.details);
			// A missing key reads as false, so the first click stores true.
			boolean old = json.optBoolean("switchANTPlus", false);
			if (!old) {
				switchANTPlus = true;
			} else {
				switchANTPlus = false;
			}
			if (!old) {
				json.put("switchANTPlus", true);
			} else {
				json.put("switchANTPlus", false);
			}
			// The details must be replaced before updateDevice runs, since that call receives the
			// device object and not the JSON.
			this.activity.device.details = json.toString();
			SyncFlow.dataManager.updateDevice(this.activity.device, EditAction.modify);
			((ImageView) this.activity.findViewById(R.id.tb_switchANTPlus)).setSelected(switchANTPlus);
			this.activity.onSyncClick(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
