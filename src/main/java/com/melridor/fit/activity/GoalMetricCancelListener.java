package com.melridor.fit.activity;

import android.content.DialogInterface;

/**
 * Dismisses the metric goal-weight dialog on cancel and leaves the goal untouched.
 */
class GoalMetricCancelListener
  implements DialogInterface.OnCancelListener
{
  final SetGoalActivity activity;

  GoalMetricCancelListener(SetGoalActivity paramSetGoalActivity)
  {
    this.activity = paramSetGoalActivity;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
  }
}
