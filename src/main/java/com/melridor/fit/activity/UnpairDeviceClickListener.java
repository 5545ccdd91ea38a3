/*
 * Confirm handler that unpairs the device. It blanks the stored macAddress and pairing_request
 * preferences, disconnects through NotificationListener, deletes the device record through the
 * data manager, and then finishes the activity and dismisses the dialog.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.service.NotificationListener;

class UnpairDeviceClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	UnpairDeviceClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Mode 4 is Context.MODE_MULTI_PROCESS. Each putString below uses its own editor and
		// commit, so the two values are saved separately.
		SharedPreferences sp = this.activity.getSharedPreferences("MelriDor_CARE", 4);
		sp.edit().putString("macAddress", "").commit();
		sp.edit().putString("pairing_request", "").commit();
		NotificationListener.disconnectCare();
		SyncFlow.dataManager.updateDevice(this.activity.device, EditAction.delete);
		this.activity.finish();
		dialog.dismiss();
	}
}
