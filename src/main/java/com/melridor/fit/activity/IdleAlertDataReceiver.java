/*
 * Handles device data broadcasts only while the owner is saving. A type 18 reply sends a follow-up
 * command built from the session id and re-arms the 3-second timeout on handler4. A type 33 reply
 * cancels that timeout, closes settingsHelper and leaves the screen.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.ble.CareProfile;
import com.melridor.command.PacketBuilder;

class IdleAlertDataReceiver extends BroadcastReceiver {
	final CareDeviceIdleAlertSetting owner;

	IdleAlertDataReceiver(CareDeviceIdleAlertSetting owner) {
		this.owner = owner;
	}

	public void onReceive(Context context, Intent intent) {
		if (this.owner.isSaving) {
			if ("Action_Care_DATA_Available".equals(intent.getAction())) {
				// The -1 default for a missing extra matches neither case.
				switch (intent.getIntExtra("Receive_Care_Type", -1)) {
					case 18:
						this.owner.handler4.removeCallbacks(this.owner.t4Runnable);
						this.owner.pendingFlag = true;
						this.owner.handler4.removeCallbacks(this.owner.t4Runnable);
						CareProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareProfile.profile.getSessionId()));
						this.owner.handler4.postDelayed(this.owner.t4Runnable, 3000);
						break;
					case 33:
						this.owner.handler4.removeCallbacks(this.owner.t4Runnable);
						this.owner.pendingFlag = true;
						this.owner.settingsHelper.dismiss();
						this.owner.onBackPressed();
						break;
				}
			}
			// Runs for any broadcast received while saving, other actions and types included, so
			// those show the sync-later dialog unless an earlier reply set pendingFlag.
			if (!this.owner.pendingFlag) {
				this.owner.showSyncLaterDialog();
			}
		}
	}
}
