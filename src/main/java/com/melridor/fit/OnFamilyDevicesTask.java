/*
 * Parses device entries from the JSON reply, saves them with EditAction.none, then moves the sync
 * on by requesting cloud settings.
 */
package com.melridor.fit;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

class OnFamilyDevicesTask implements Runnable {
	
	private final JSONObject data;
	
	OnFamilyDevicesTask(JSONObject data) {
		this.data = data;
	}
	
	public void run()
	{
		ArrayList<DeviceInfoEntry> devices = FitUtils.parseDevices(data);
		try{
			SyncFlow.dataManager.saveDevices(devices, EditAction.none);
		} catch(Exception ex) {
			// Save errors are only reported, and the next request is sent anyway.
			SyncFlow.onUnknownError("onGet_family_member_devices()", ex, SyncFlow.getContext());
		}
		SyncFlow.requestCloudSettings();
	}
}
