/*
 * Dialog button handler that removes the current member's blood pressure monitor record through
 * the data manager and then leaves the device detail screen.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

class DeleteBpmDeviceClickListener implements DialogInterface.OnClickListener {

    final BpmDeviceDetailActivity activity;

    DeleteBpmDeviceClickListener(BpmDeviceDetailActivity paramBpmDeviceDetailActivity)
    {
       this.activity = paramBpmDeviceDetailActivity;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      try
			{
        // When the member has no such device, the lookup gives null and nothing is deleted, but
        // the screen still closes.
        DeviceInfoEntry entry = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.BloodPressureMonitor);
				if (entry != null) {
					SyncFlow.dataManager.updateDevice(entry, EditAction.delete);
				}
      }
      finally {
      // Because it sits in finally, onBackPressed runs even if the lookup or delete throws; the
      // exception still propagates afterwards.
      activity.onBackPressed();
      }
    }
}
