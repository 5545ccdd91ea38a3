/*
 * Dialog button handler that marks the activity as waiting for a sync and restarts Bluetooth. It
 * then shows the activity's settingsHelper 300 ms later through CareOneReconnectTask.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.os.Handler;

import com.melridor.fit.api.ble.BleController;

class CareOneConnectClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	CareOneConnectClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// SyncFlowUpdateTask clears this flag and dismisses settingsHelper on the next sync
		// broadcast.
		activity.waitingForSync = true;
		BleController.restartBluetooth();
		new Handler().postDelayed(new CareOneReconnectTask(CareOneConnectClickListener.this), 300);
	}

}
