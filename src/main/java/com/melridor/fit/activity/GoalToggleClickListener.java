package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;

import java.util.Calendar;
import java.util.Date;

/**
 * Switches the weight goal on or off. Switching on fills the goal with defaults: the current
 * member, an end date one month out, today as the start, the latest recorded weight as the start
 * weight and goalWeight as the target. It then computes this week's target and shows the goal.
 * Switching off only clears the date text. Both paths update the toggle's selected state.
 */
class GoalToggleClickListener
  implements View.OnClickListener
{
  final SetGoalActivity activity;

  GoalToggleClickListener(SetGoalActivity paramSetGoalActivity)
  {
    this.activity = paramSetGoalActivity;
  }

  public void onClick(View paramView)
  {
    boolean bool;
    // The new state is the inverse of goalData.weightGoal.active, not of goal.active.
    if (this.activity.goalData.weightGoal.active)
      bool = false;
    else
      bool = true;
    this.activity.goal.active = bool;
    this.activity.setGoalVisible(bool);
    if (bool)
    {
      // default goal: one month from today, starting at the latest recorded weight
      Calendar localCalendar = Calendar.getInstance();
      localCalendar.setTime(new Date());
      // Field 2 is Calendar.MONTH. Calendar clamps the day when the next month is shorter, so a
      // day 31 start lands on that month's last day.
      localCalendar.add(2, 1);
      this.activity.goal.memberId = SyncFlow.getCurrentMemberId();
      this.activity.goal.endDate = localCalendar.getTime();
      this.activity.goal.startDate = new Date();
      // The start weight is the weight on the last entry of DashboardActivity.dateState.steps, so
      // that list needs at least one entry or get(-1) throws.
      this.activity.goal.startWeight = DashboardActivity.dateState.steps.get(-1 + DashboardActivity.dateState.steps.size()).weight;
      // goalWeight holds the last value chosen in either weight picker.
      this.activity.goal.targetWeight = this.activity.goalWeight;
      FitUtils.calculateWeeklyTarget(this.activity.goal);
      // This is read back after calculateWeeklyTarget has run, the same order the pick listeners
      // use.
      this.activity.goal.targetWeightThisWeek = this.activity.goalData.weightGoal.targetWeightThisWeek;
      this.activity.showGoal(this.activity.goal);
    }
    else
    {
      ((TextView)this.activity.findViewById(R.id.tv_goaldate)).setText("");
    }
    ((ImageView)this.activity.findViewById(R.id.tb_setgoal)).setSelected(bool);
  }
}
