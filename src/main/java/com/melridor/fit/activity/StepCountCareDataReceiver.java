/*
 * Handles Care device replies during a SetStepCount sync. Type 18 sends the next command and
 * re-arms a 3-second timeout on handler22. Type 33 cancels the timeout and moves to the next stage
 * via syncCareNext. Other types and actions are ignored.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.ble.CareProfile;
import com.melridor.command.PacketBuilder;

class StepCountCareDataReceiver
  extends BroadcastReceiver
{
  final SetStepCount stepCount;

  StepCountCareDataReceiver(SetStepCount paramSetStepCount)
  {
    this.stepCount = paramSetStepCount;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if ("Action_Care_DATA_Available".equals(paramIntent.getAction()))
    {
      switch (paramIntent.getIntExtra("Receive_Care_Type", -1))
      {
      // The timer is removed before the send and posted after it, so only one 3000 ms timeout is
      // pending and it counts from this command.
      case 18:
        this.stepCount.handler22.removeCallbacks(this.stepCount.timeoutRunnable);
        CareProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareProfile.profile.getSessionId()));
        this.stepCount.handler22.postDelayed(this.stepCount.timeoutRunnable, 3000L);
        break;
      // The timeout is cleared before moving on so it cannot fire during the following stage.
      case 33:
        this.stepCount.handler22.removeCallbacks(this.stepCount.timeoutRunnable);
        this.stepCount.syncCareNext();
        break;
      default:
        break;
      }
    }
  }
}
