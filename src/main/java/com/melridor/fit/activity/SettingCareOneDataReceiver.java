/*
 * Ends the CareOne step of a SettingActivity sync. When the reply type is 785, it cancels the
 * pending timeout and calls finishSyncStep.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SettingCareOneDataReceiver
  extends BroadcastReceiver
{
  final SettingActivity activity;

  SettingCareOneDataReceiver(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Only this exact action string is handled; a broadcast with any other action does nothing.
    if ("Action_CareOne_DATA_Available_2".equals(paramIntent.getAction()))
    {
      switch (paramIntent.getIntExtra("Receive_CareOne_Type", -1))
      {
      case 785:
        this.activity.handler23.removeCallbacks(this.activity.timeoutRunnable);
        this.activity.finishSyncStep();
        break;
      default:
        break;
      }
    }
  }
}
