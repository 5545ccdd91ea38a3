/*
 * Handles Care X replies in SettingActivity's sync chain. Type 18 sends the next command built
 * from the session id and restarts the 3-second timeout. Type 33 stops the timeout and continues
 * with syncCareOneOrNext, so Care X is followed by CareOne.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.ble.CareXProfile;
import com.melridor.command.PacketBuilder;

class SettingCareXDataReceiver
  extends BroadcastReceiver
{
  final SettingActivity activity;

  SettingCareXDataReceiver(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if ("Action_Care_X_DATA_Available".equals(paramIntent.getAction()))
    {
      switch (paramIntent.getIntExtra("Receive_Care_Type", -1))
      {
      // Each type-18 reply restarts the timeout, so the device has 3000 ms to answer each command.
      case 18:
        this.activity.handler23.removeCallbacks(this.activity.timeoutRunnable);
        CareXProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareXProfile.profile.getSessionId()));
        this.activity.handler23.postDelayed(this.activity.timeoutRunnable, 3000L);
        break;
      // Cancelling before the hand-off keeps an old timer from cutting the next step short.
      case 33:
        this.activity.handler23.removeCallbacks(this.activity.timeoutRunnable);
        this.activity.syncCareOneOrNext();
        break;
      default:
        break;
      }
    }
  }
}
