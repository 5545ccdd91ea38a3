/*
 * On confirm, deletes the current member's Fit_Plus device record if one exists, then goes back.
 * The back step sits in finally, so it also runs when the lookup or delete throws.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

class FitPlusDeviceDetailDeleteClickListener implements DialogInterface.OnClickListener{

	final FitPlusDeviceDetailActivity activity;
	
	FitPlusDeviceDetailDeleteClickListener(FitPlusDeviceDetailActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		try {
			DeviceInfoEntry d = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.Fit_Plus);
			if(d != null) {
				SyncFlow.dataManager.updateDevice(d, EditAction.delete);
			}
		} finally {
			activity.onBackPressed();
		}
	}
}
