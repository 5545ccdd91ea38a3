/*
 * Toggles the device's disconnect-alert flag in its JSON details. It then saves the device, shows
 * the new state on the toggle image and runs the activity's sync handler.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.R;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class BleDisconnectAlertClickListener implements View.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	BleDisconnectAlertClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(View arg0) {
		try {

			JSONObject jsonSetting = new JSONObject(activity.device.details);

			// A missing key counts as enabled, so the first click on a new device turns the alert
			// off.
			boolean isBLEalertEnabled = jsonSetting.optBoolean("switchBLEAlert", true);

			if (!isBLEalertEnabled) {
				jsonSetting.put("switchBLEAlert", true);

			} else {
				jsonSetting.put("switchBLEAlert", false);

			}
			// The details string is rewritten before updateDevice, which is passed the device
			// object itself.
			activity.device.details = jsonSetting.toString();
			SyncFlow.dataManager.updateDevice(activity.device, EditAction.modify);

			ImageView tbBLEalert = (ImageView) activity.findViewById(R.id.tb_setBleDisconnectAlert);
			// Selected means enabled, which is the value just written, the inverse of the old one.
			tbBLEalert.setSelected(!isBLEalertEnabled);
			activity.onSyncClick(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
