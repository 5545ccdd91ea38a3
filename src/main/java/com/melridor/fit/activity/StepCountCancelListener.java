/*
 * Dismisses the step-count dialog on cancel without changing anything else.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class StepCountCancelListener
  implements DialogInterface.OnCancelListener
{
  final SetStepCount activity;

  StepCountCancelListener(SetStepCount paramSetStepCount)
  {
    this.activity = paramSetStepCount;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
  }
}
