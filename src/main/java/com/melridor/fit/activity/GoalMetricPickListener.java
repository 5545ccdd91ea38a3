/*
 * Applies a goal weight from the metric pickers, which hold an integer part and one decimal digit.
 * It stores the weight on the goal and mirrors it into goalWeight. It then redisplays the target
 * and this week's derived target.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.constant.BodyMetric;

class GoalMetricPickListener
  implements DialogInterface.OnClickListener
{
  final SetGoalActivity activity;
  private final LinearLayout layout;

  GoalMetricPickListener(SetGoalActivity paramSetGoalActivity, LinearLayout paramLinearLayout)
  {
    this.activity = paramSetGoalActivity;
    this.layout = paramLinearLayout;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    int i = ((NumberPicker)this.layout.findViewById(R.id.np_weight_integer_metric)).getValue();
    int j = ((NumberPicker)this.layout.findViewById(R.id.np_weight_decimal_place_metric)).getValue();
    // The float division yields tenths: pickers at 72 and 5 give 72.5.
    this.activity.goal.setTargetWeight(i + j / 10.0F);
    // Copied so that later re-enabling the goal in GoalToggleClickListener starts from this
    // choice.
    this.activity.goalWeight = this.activity.goal.getTargetWeight();
    ((TextView)this.activity.findViewById(R.id.tv_goalweight)).setText(FitUtils.formatMeasure(this.activity.goal.getTargetWeight(), BodyMetric.Weight, this.activity));
    // Recomputed on every pick. The shown weekly value comes from goalData.weightGoal.
    FitUtils.calculateWeeklyTarget(this.activity.goal);
    this.activity.goal.setTargetWeightThisWeek(this.activity.goalData.weightGoal.getTargetWeightThisWeek());
    ((TextView)this.activity.findViewById(R.id.tv_goalweight_thisweek)).setText(FitUtils.formatMeasure(this.activity.goal.getTargetWeightThisWeek(), BodyMetric.Weight, this.activity));
  }
}
