/*
 * Unpairs the device. It sends a handshake magic packet if a BLE connection is ready and waits two
 * seconds. Then it clears the stored pairing preferences, disconnects, deletes the device record
 * and closes the activity.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.service.NotificationListener;
import com.melridor.command2.HandshakePacket;

class DeviceUnpairClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	DeviceUnpairClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The packet is sent only over a ready connection, but the rest of the unpair runs either
		// way.
		if (BleController.isConnectionReady() ) {
			BleController.writeFuncCommand(HandshakePacket.buildMagicPacket());
		}
		try {
			// Pauses 2000 ms after the write, before the stored pairing data is cleared.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		SharedPreferences settings = activity.getSharedPreferences("MelriDor_CAREONE", Context.MODE_MULTI_PROCESS);
		// Empty strings replace the saved address and pairing request; the keys themselves stay.
		settings.edit().putString("macAddress", "").commit();
		settings.edit().putString("pairing_request", "").commit();
		NotificationListener.disconnectCareOne();

		SyncFlow.dataManager.updateDevice(activity.device, EditAction.delete);

		activity.finish();
		dialog.dismiss();
	}

}
