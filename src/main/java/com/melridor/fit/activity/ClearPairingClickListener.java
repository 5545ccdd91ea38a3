/*
 * Unpairs the band when confirmed: it blanks the stored MAC address and pairing request, drops the
 * connection, deletes the device record, and closes the activity and then the dialog.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.service.NotificationListener;

class ClearPairingClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    ClearPairingClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
		// Mode 4 is Context.MODE_MULTI_PROCESS; each of the two edits is committed on its own.
		SharedPreferences prefs = activity.getSharedPreferences("MelriDor_CAREX", 4);
		prefs.edit().putString("macAddress", "").commit();
		prefs.edit().putString("pairing_request", "").commit();
		NotificationListener.disconnectCareX();
		SyncFlow.dataManager.updateDevice(activity.device, EditAction.delete);
		activity.finish();
		dialog.dismiss();
    }
}
