/*
 * Sends the step-count screen back through its normal back handling when the dialog button is
 * pressed.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class StepCountBackListener
  implements DialogInterface.OnClickListener
{
  final SetStepCount activity;

  StepCountBackListener(SetStepCount paramSetStepCount)
  {
    this.activity = paramSetStepCount;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.onBackPressed();
  }
}
