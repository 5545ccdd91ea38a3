/*
 * Dismisses the imperial goal-weight dialog when it is cancelled; nothing in the goal changes.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class GoalImperialCancelListener
  implements DialogInterface.OnCancelListener
{
  final SetGoalActivity activity;

  GoalImperialCancelListener(SetGoalActivity paramSetGoalActivity)
  {
    this.activity = paramSetGoalActivity;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
  }
}
