/*
 * Parses daily step records from the JSON reply, saves them with EditAction.none, then marks the
 * sync as successful.
 */
package com.melridor.fit;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.StepsRecord;

class OnFamilyMemberDevicesTask implements Runnable {
	
	private final JSONObject data;
	
	OnFamilyMemberDevicesTask(JSONObject data) {
		this.data = data;
	}
	
	public void run()
	{
		ArrayList<StepsRecord> steps = FitUtils.parseDailySteps(data);
		try{
			SyncFlow.dataManager.saveStepsList(steps, EditAction.none);
		} catch(Exception ex) {
			// A failed save is reported through onUnknownError, but markSyncSuccess still runs
			// afterwards.
			SyncFlow.onUnknownError("onGet_family_member_devices()", ex, SyncFlow.getContext());
		}
		SyncFlow.markSyncSuccess();
	}
}
