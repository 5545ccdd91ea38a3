/*
 * Applies a goal weight chosen on the imperial picker. The whole-number value goes through
 * FitUtils.convertUnit toward UnitSystem.Metric before it is stored. The shown target and this
 * week's target are then refreshed. The dialog itself is not dismissed here.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.UnitSystem;

class GoalImperialPickListener
  implements DialogInterface.OnClickListener
{
  final SetGoalActivity activity;
  private final LinearLayout layout;

  GoalImperialPickListener(SetGoalActivity paramSetGoalActivity, LinearLayout paramLinearLayout)
  {
    this.activity = paramSetGoalActivity;
    this.layout = paramLinearLayout;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    int i = ((NumberPicker)this.layout.findViewById(R.id.np_weight_integer_imperial)).getValue();
    // Only the integer picker is read, so imperial goals have no fractional part.
    this.activity.goal.setTargetWeight(FitUtils.convertUnit(i, BodyMetric.Weight, UnitSystem.Metric));
    // goalWeight mirrors the stored target; GoalToggleClickListener uses it as the target when a
    // goal is switched on.
    this.activity.goalWeight = this.activity.goal.getTargetWeight();
    ((TextView)this.activity.findViewById(R.id.tv_goalweight)).setText(FitUtils.formatMeasure(this.activity.goal.getTargetWeight(), BodyMetric.Weight, this.activity));
    // The target must be set before this call, because the weekly value computed here depends on
    // it.
    FitUtils.calculateWeeklyTarget(this.activity.goal);
    this.activity.goal.setTargetWeightThisWeek(this.activity.goalData.weightGoal.getTargetWeightThisWeek());
    ((TextView)this.activity.findViewById(R.id.tv_goalweight_thisweek)).setText(FitUtils.formatMeasure(this.activity.goal.getTargetWeightThisWeek(), BodyMetric.Weight, this.activity));
  }
}
