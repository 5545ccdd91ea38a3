/*
 * A step in the cloud sync chain: it parses blood pressure records from the JSON reply, saves them
 * with EditAction.none, then requests cloud members.
 */
package com.melridor.fit;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.BloodPressureEntry;

class OnBloodPressureDataTask implements Runnable {
	
	private final JSONObject data;
	
	OnBloodPressureDataTask(JSONObject data) {
		this.data = data;
	}
	
	public void run()
	{
		ArrayList<BloodPressureEntry> records = FitUtils.parseBloodPressureRecords(data);
		try{
			SyncFlow.dataManager.saveBloodPressures(records, EditAction.none);
		} catch(Exception ex) {
			// A failed save is only reported, so the chain still moves on to requestCloudMembers.
			SyncFlow.onUnknownError("onGet_blood_pressure_data_for_one_MelriDor_Account()", ex, SyncFlow.getContext());
		}
		SyncFlow.requestCloudMembers();
	}
}
