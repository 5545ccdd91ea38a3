/*
 * Polls CareXProfile's connection for MyDeviceActivity every 2000 ms and redraws the device list
 * only when careXConnected changes.
 */
package com.melridor.fit.activity;

import com.melridor.fit.ble.CareXProfile;

class CareXDevicePoller
  implements Runnable
{
  final MyDeviceActivity activity;

  CareXDevicePoller(MyDeviceActivity paramMyDeviceActivity)
  {
    this.activity = paramMyDeviceActivity;
  }

  public void run()
  {
    // Removing the queued careXRefresh before the repost keeps at most this one pending copy.
    this.activity.careXHandler.removeCallbacks(this.activity.careXRefresh);
    if (this.activity.careXConnected != CareXProfile.profile.isConnected())
    {
      this.activity.careXConnected = CareXProfile.profile.isConnected();
      this.activity.refreshDisplay();
    }
    this.activity.careXHandler.postDelayed(this.activity.careXRefresh, 2000L);
  }
}
