/*
 * Accepts a goal end date from the date picker only if it is strictly after today. On acceptance
 * it stores the date and shows it, redisplays the target weight, and recomputes and shows this
 * week's target. Any other date clears both date and weekly fields and shows a toast.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;

import java.text.SimpleDateFormat;
import java.util.Date;

class GoalDateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  final SetGoalActivity activity;

  GoalDateSetListener(SetGoalActivity paramSetGoalActivity)
  {
    this.activity = paramSetGoalActivity;
  }

  /**
   * paramInt2 is the picker's zero-based month, which is why 1 is added before formatting. For
   * example, month index 2 with day 5 gives the suffix "0305". Picking today gives an equal number
   * and is rejected. The comparison is only chronological while the formats pad to fixed widths.
   */
  public void onDateSet(DatePicker paramDatePicker, int paramInt1, int paramInt2, int paramInt3)
  {
    // compare the picked date with today as yyyyMMdd numbers; only a later date is accepted
    if (Long.valueOf(AppConfig.fourDigitFormat.format(paramInt1) + AppConfig.twoDigitFormat.format(1 + paramInt2) + AppConfig.twoDigitFormat.format(paramInt3)) > Long.valueOf(AppConfig.fourDigitFormat.format(1900 + new Date().getYear()) + AppConfig.twoDigitFormat.format(1 + new Date().getMonth()) + AppConfig.twoDigitFormat.format(new Date().getDate())))
    {
      // The deprecated Date constructor takes year minus 1900 and a zero-based month, which
      // matches the picker's arguments directly.
      this.activity.goal.endDate = new Date(paramInt1 - 1900, paramInt2, paramInt3);
      ((TextView)this.activity.findViewById(R.id.tv_goaldate)).setText(new SimpleDateFormat("yyyy / MM / dd ").format(this.activity.goal.endDate));
      ((TextView)this.activity.findViewById(R.id.tv_goalweight)).setText(FitUtils.formatMeasure(this.activity.goal.targetWeight, BodyMetric.Weight, this.activity));
      // The weekly weight is read from goalData.weightGoal right after this call.
      FitUtils.calculateWeeklyTarget(this.activity.goal);
      // This must follow calculateWeeklyTarget, because the value is copied from
      // goalData.weightGoal after that call has updated it.
      this.activity.goal.targetWeightThisWeek = this.activity.goalData.weightGoal.targetWeightThisWeek;
      ((TextView)this.activity.findViewById(R.id.tv_goalweight_thisweek)).setText(FitUtils.formatMeasure(this.activity.goal.targetWeightThisWeek, BodyMetric.Weight, this.activity));
      return;
    }
    ((TextView)this.activity.findViewById(R.id.tv_goalweight_thisweek)).setText("");
    ((TextView)this.activity.findViewById(R.id.tv_goaldate)).setText("");
    Toast.makeText(this.activity, this.activity.getString(R.string.string_plz_input_correct_after_date), Toast.LENGTH_SHORT).show();
  }
}
