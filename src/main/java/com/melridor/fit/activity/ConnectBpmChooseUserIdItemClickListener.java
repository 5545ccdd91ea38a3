/*
 * Handles picking a blood pressure monitor user slot: the tapped row becomes a one-based user id,
 * which is logged, stored, sent to the monitor, and then the device is saved.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.api.ble.BpmConnectionManager;

class ConnectBpmChooseUserIdItemClickListener implements AdapterView.OnItemClickListener {
	final ConnectBpmChooseUserIdActivity activity;

	ConnectBpmChooseUserIdItemClickListener(ConnectBpmChooseUserIdActivity a) {
		this.activity = a;
	}
	
  	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 becomes user id 1.
		activity.bpmUserId = position + 1;
		activity.logMessage("Select BPM User ID: " + activity.bpmUserId);
		BpmConnectionManager.setUserId(activity.bpmUserId);
		BpmConnectionManager.sendSetUserCommand();
		activity.saveBpmDevice();
	}
}
