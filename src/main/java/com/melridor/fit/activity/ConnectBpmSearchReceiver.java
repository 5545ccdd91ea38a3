/*
 * Receives blood pressure monitor broadcasts and maps them to success or failure on the search
 * screen, according to the activity's pending action. In add-device mode, success is a timestamp
 * update. In sync mode, success is getting the user record. In both modes, a not-found action or
 * the matching fail action calls onBpmFailed. A plain connected action is only logged while the
 * screen waits for the next broadcast. Other states or actions do nothing beyond the first log
 * line.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.constant.PendingAction;

class ConnectBpmSearchReceiver extends BroadcastReceiver {
	final ConnectBpmSearchActivity activity;
	
	ConnectBpmSearchReceiver(ConnectBpmSearchActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		activity.logMessage("mBpmReceiver, onRecive()");
		if (activity.state == PendingAction.addDevice) {
			activity.logMessage("BPM connection purpose = addDevice");
			// A connection alone does not finish this flow; the timestamp result does.
			if ("Action_BPM_Connected".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_CONNECTED");
			}
			else if ("Action_BPM_Not_Found".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_NOT_FOUND");
				activity.onBpmFailed();
			}
			else if ("Action_BPM_Update_Timestamp_Success".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_UPDATE_TIMESTAMP_SUCCESS");
				activity.onBpmConnected();
			}
			else if ("Action_BPM_Update_Timestamp_Fail".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_UPDATE_TIMESTAMP_FAIL");
				activity.onBpmFailed();
			}
		}
		else if (activity.state == PendingAction.syncData) {
			activity.logMessage("BPM connection purpose = syncData");
			if ("Action_BPM_Connected".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_CONNECTED");
			}
			else if ("Action_BPM_Not_Found".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_NOT_FOUND");
				activity.onBpmFailed();
			}
			else if ("Action_BPM_Get_User_Record_Success".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_GET_USER_RECORD_SUCCESS");
				activity.onBpmConnected();
			}
			else if ("Action_BPM_Get_User_Record_Fail".equals(action)) {
				activity.logMessage("Receive BpmConnection.ACTION_BPM_GET_USER_RECORD_FAIL");
				activity.onBpmFailed();
			}
		}
	}
}
