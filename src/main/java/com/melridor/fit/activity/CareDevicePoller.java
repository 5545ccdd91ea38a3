/*
 * Polls the Care profile's connection every 2000 ms for MyDeviceActivity. It keeps careConnected
 * in step with CareProfile.profile.isConnected() and redraws the list on a change.
 */
package com.melridor.fit.activity;

import com.melridor.fit.ble.CareProfile;

class CareDevicePoller
  implements Runnable
{
  final MyDeviceActivity activity;

  CareDevicePoller(MyDeviceActivity paramMyDeviceActivity)
  {
    this.activity = paramMyDeviceActivity;
  }

  public void run()
  {
    this.activity.careHandler.removeCallbacks(this.activity.careRefresh);
    // refresh the device list only when the connection state changed
    if (this.activity.careConnected != CareProfile.profile.isConnected())
    {
      this.activity.careConnected = CareProfile.profile.isConnected();
      this.activity.refreshDisplay();
    }
    // Reposting at the end keeps the poll going until something removes careRefresh from
    // careHandler.
    this.activity.careHandler.postDelayed(this.activity.careRefresh, 2000L);
  }
}
