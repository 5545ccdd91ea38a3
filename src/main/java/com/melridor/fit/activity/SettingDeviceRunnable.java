/*
 * Runs when the device currently being synced in SettingActivity is given up. It clears the
 * timeout and skips the step whose name matches currentDeviceName, compared without regard to
 * case.
 */
package com.melridor.fit.activity;

class SettingDeviceRunnable
  implements Runnable
{
  final SettingActivity activity;

  SettingDeviceRunnable(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }

  public void run()
  {
    this.activity.handler23.removeCallbacks(this.activity.timeoutRunnable);
    // The three names differ, so at most one skip runs even though the checks are not chained with
    // else. An unmatched name only cancels the timer.
    if (this.activity.currentDeviceName.equalsIgnoreCase("MelriDor_CARE"))
      this.activity.skipCare();
    if (this.activity.currentDeviceName.equalsIgnoreCase("MelriDor_CAREX"))
      this.activity.skipCareX();
    if (this.activity.currentDeviceName.equalsIgnoreCase("MelriDor_CAREONE"))
      this.activity.skipCareOne();
  }
}
