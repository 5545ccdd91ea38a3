/*
 * Gives up on the device currently being synced in SetStepCount. It cancels the timeout and skips
 * the stage whose name matches currentDeviceKey, compared without regard to case.
 */
package com.melridor.fit.activity;

class StepCountDeviceRunnable
  implements Runnable
{
  final SetStepCount stepCount;

  StepCountDeviceRunnable(SetStepCount paramSetStepCount)
  {
    this.stepCount = paramSetStepCount;
  }

  public void run()
  {
    this.stepCount.handler22.removeCallbacks(this.stepCount.timeoutRunnable);
    // The names are distinct, so at most one skip runs. A key matching none only cancels the
    // timer.
    if (this.stepCount.currentDeviceKey.equalsIgnoreCase("MelriDor_CARE"))
      this.stepCount.skipCare();
    if (this.stepCount.currentDeviceKey.equalsIgnoreCase("MelriDor_CAREX"))
      this.stepCount.skipCareX();
    if (this.stepCount.currentDeviceKey.equalsIgnoreCase("MelriDor_CAREONE"))
      this.stepCount.skipCareOne();
  }
}
