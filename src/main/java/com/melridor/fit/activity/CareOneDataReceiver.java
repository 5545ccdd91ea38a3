/*
 * Listens for CareOne data broadcasts during a SetStepCount sync. When the reply type is 771, it
 * cancels the pending timeout and ends the sync through finishSync.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CareOneDataReceiver
  extends BroadcastReceiver
{
  final SetStepCount stepCount;

  CareOneDataReceiver(SetStepCount paramSetStepCount)
  {
    this.stepCount = paramSetStepCount;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if ("Action_CareOne_DATA_Available_2".equals(paramIntent.getAction()))
    {
      // Intents without the type extra read as -1 and fall to default, so they are ignored.
      switch (paramIntent.getIntExtra("Receive_CareOne_Type", -1))
      {
      // The timeout is removed before finishSync so it cannot fire after the sync has been
      // finished.
      case 771:
        this.stepCount.handler22.removeCallbacks(this.stepCount.timeoutRunnable);
        this.stepCount.finishSync();
        break;
      default:
        break;
      }
    }
  }
}
