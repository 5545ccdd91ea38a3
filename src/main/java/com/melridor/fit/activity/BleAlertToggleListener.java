/*
 * Flips the "switchBLEAlert" flag kept in the device's JSON details string on each click. The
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

class BleAlertToggleListener implements View.OnClickListener {
	final CareDeviceDetailActivity activity;

	BleAlertToggleListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		try {
			boolean stableBLEAlert;
			JSONObject json = new JSONObject(this.activity.device.details);
			// A missing key reads as true here, so the first click stores false.
			boolean old = json.optBoolean("switchBLEAlert", true);
			if (!old) {
				stableBLEAlert = true;
			} else {
				stableBLEAlert = false;
			}
			if (!old) {
				json.put("switchBLEAlert", true);
			} else {
				json.put("switchBLEAlert", false);
			}
			// The details must be replaced before updateDevice runs, since that call receives the
			// device object and not the JSON.
			this.activity.device.details = json.toString();
			SyncFlow.dataManager.updateDevice(this.activity.device, EditAction.modify);
			((ImageView) this.activity.findViewById(R.id.tb_setBleDisconnectAlert)).setSelected(stableBLEAlert);
			this.activity.onSyncClick(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
