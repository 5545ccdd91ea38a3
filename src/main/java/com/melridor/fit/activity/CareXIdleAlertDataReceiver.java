/*
 * Handles data broadcasts while the idle-alert screen has unsaved edits. Type 18 resends a command
 * built from the band's session id and reschedules the screen's save task; type 33 dismisses the
 * helper and leaves the screen. Both set pendingSave, which holds back the need-sync dialog shown
 * at the end.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ble.CareXProfile;

class CareXIdleAlertDataReceiver extends BroadcastReceiver {
    final CareXDeviceIdleAlertSetting setting;

    CareXIdleAlertDataReceiver(CareXDeviceIdleAlertSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Nothing was edited, so no broadcast needs handling.
        if (!this.setting.modified) {
            return;
        }
        if ("Action_Care_X_DATA_Available".equals(intent.getAction())) {
            switch (intent.getIntExtra("Receive_Care_Type", -1)) {
	            case 18:
	                this.setting.handler.removeCallbacks(this.setting.saveRunnable);
	                this.setting.pendingSave = true;
                    this.setting.handler.removeCallbacks(this.setting.saveRunnable);
                    CareXProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareXProfile.profile.getSessionId()));
                    // Runs 3000 ms later; the callback was removed first, so only one run is
                    // pending.
                    this.setting.handler.postDelayed(this.setting.saveRunnable, 3000);
	                break;
	            case 33:
	                this.setting.handler.removeCallbacks(this.setting.saveRunnable);
	                this.setting.pendingSave = true;
	                this.setting.settingsHelper.dismiss();
	                this.setting.onBackPressed();
	                break;
            }
        }
        // Also reached for other actions and types, so any such broadcast prompts a sync unless a
        // save is pending.
        if (!this.setting.pendingSave) {
            this.setting.showNeedSyncDialog();
        }
    }
}
