/*
 * Polls the CareOne connection for MyDeviceActivity every 2000 ms and redraws the device list only
 * when BleController's ready state differs from the activity's cached careOneConnected flag.
 */
package com.melridor.fit.activity;

import com.melridor.fit.api.ble.BleController;

class BleDevicePoller
  implements Runnable
{
  final MyDeviceActivity activity;

  BleDevicePoller(MyDeviceActivity paramMyDeviceActivity)
  {
    this.activity = paramMyDeviceActivity;
  }

  public void run()
  {
    // Clearing any queued careOneRefresh first stops duplicate copies from building up on
    // careOneHandler before the repost below.
    this.activity.careOneHandler.removeCallbacks(this.activity.careOneRefresh);
    if (this.activity.careOneConnected != BleController.isConnectionReady())
    {
      this.activity.careOneConnected = BleController.isConnectionReady();
      this.activity.refreshDisplay();
    }
    this.activity.careOneHandler.postDelayed(this.activity.careOneRefresh, 2000L);
  }
}
