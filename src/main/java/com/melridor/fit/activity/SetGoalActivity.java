/*
 * Edits the current member's weight goal. onCreate takes the member's GoalRecord and seeds
 * goalWeight from its target. When the target is zero, it uses the weight of the last entry in
 * DashboardActivity.dateState.steps instead. The goal panel is shown or hidden according to the
 * record's active flag. Taps on the date, the weight or the toggle open pickers or trigger
 * listener classes that are handed this activity. onSaveGoalClick writes the goal with
 * EditAction.modify and leaves the screen.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.ui.data.GoalRecord;

import java.text.SimpleDateFormat;

import tw.com.velrenia.util.HelperUtil;

public class SetGoalActivity extends BaseActivity{

    /**
     * goal is assigned goalData.weightGoal by reference, so changes made through goal change the
     * member profile object itself.
     */
    MemberProfile goalData = null;
    GoalRecord goal = null;
    /**
     * Kept in the unit that FitUtils.convertUnit converts from; the metric picker shows it
     * directly, and the imperial picker converts it first.
     */
    float goalWeight = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_set_goal_activity);

        goalData = SyncFlow.getCurrentMember();
        goal = goalData.weightGoal;
        goalWeight = goal.targetWeight;
        if(goalWeight == 0){
            // The fallback assumes the dashboard steps list holds at least one entry; it reads the
            // weight of the last one.
            goalWeight = DashboardActivity.dateState.steps.get(DashboardActivity.dateState.steps.size()-1).weight;
        }
        if(goalData.weightGoal.active){
            setGoalVisible(true);
            showGoal(goal);
            ((ImageView)findViewById(R.id.tb_setgoal)).setSelected(true);
        }else{
            setGoalVisible(false);
            ((ImageView)findViewById(R.id.tb_setgoal)).setSelected(false);
        }

        ((ImageView)findViewById(R.id.tb_setgoal)).setOnClickListener(new GoalToggleClickListener(this));
    }

    public void onGoalDateClick(View v){
        // Date.getYear counts from 1900 and getMonth is zero-based, matching DatePickerDialog's
        // month argument, so only the year needs +1900.
        DatePickerDialog dlg = new DatePickerDialog(this, new GoalDateSetListener(this), goal.endDate.getYear() + 1900, goal.endDate.getMonth(), goal.endDate.getDate());
        dlg.setTitle(R.string.string_user_plz_input_goaldate);
        dlg.show();
    }

    public void onWeightGoalClick(View v){

        LinearLayout pickerLayout = null;
        float weight = 0;
        if(SyncFlow.unitSystem == UnitSystem.Metric) {
            LayoutInflater inflater = LayoutInflater.from(this);
            pickerLayout = (LinearLayout) inflater.inflate(R.layout.picker_weight_metric, (LinearLayout) findViewById(R.id.picker_weight_metric_ll));

            weight = goalWeight;
            // Splits the weight into a whole part and tenths. For 72.34, (0.34*10)=3.4 rounds to
            // 3, giving 72 and 3. For 72.96, 9.6 rounds to 10, which carries over to 73 and 0 so
            // the tenths picker stays within 0..9.
            int value10 = Math.round((weight - (int) weight) * 10);
            int value1 = (int) weight;
            if (value10 == 10) {
                value1 += 1;
                value10 = 0;
            }

            NumberPicker np = (NumberPicker) pickerLayout.findViewById(R.id.np_weight_integer_metric);
            // The whole-number wheel spans 1..454 and the tenths wheel spans 0..9; setValue clamps
            // a seeded value that falls outside these ranges.
            np.setMaxValue(454);
            np.setMinValue(1);
            np.setValue(value1);
            np = (NumberPicker) pickerLayout.findViewById(R.id.np_weight_decimal_place_metric);
            np.setMaxValue(9);
            np.setMinValue(0);
            np.setValue(value10);
            AlertDialog dlg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null, getString(R.string.string_ok), null, new GoalMetricPickListener(this, pickerLayout), null, new GoalMetricCancelListener(this));
            pickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            dlg.setView(pickerLayout);
            dlg.show();
        }else if (SyncFlow.unitSystem == UnitSystem.Imperial) {

            LayoutInflater inflater = LayoutInflater.from(this);
            pickerLayout = (LinearLayout) inflater.inflate(R.layout.picker_weight_imperial, (LinearLayout) findViewById(R.id.picker_weight_imperial_ll));
            // The imperial picker has only a whole-number wheel over 2..1000. The converted value
            // is truncated, so 160.8 is shown as 160.
            float weightImperial = FitUtils.convertUnit(goalWeight,BodyMetric.Weight, UnitSystem.Imperial);
            NumberPicker np = (NumberPicker)pickerLayout.findViewById(R.id.np_weight_integer_imperial);
            np.setMaxValue(1000);
            np.setMinValue(2);
            np.setValue((int)weightImperial);
            AlertDialog dlg = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null, getString(R.string.string_ok), null, new GoalImperialPickListener(this, pickerLayout), null, new GoalImperialCancelListener(this));
            pickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            dlg.setView(pickerLayout);
            dlg.show();
        }


    }

    /**
     * Saves the goal record with EditAction.modify before leaving through onBackPressed.
     */
    public void onSaveGoalClick(View v){
        SyncFlow.dataManager.updateMemberFromUser(goal, EditAction.modify);
        onBackPressed();
    }

    /**
     * When shown, the panel's background is transparent. When hidden, INVISIBLE keeps the panel's
     * layout space, and the background is filled with fitBackground.
     */
    void setGoalVisible(boolean visible){
        if(visible) {
            ((LinearLayout) findViewById(R.id.ll_set_goal)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.ll_set_goal_Background)).setBackgroundColor(Color.TRANSPARENT);
        }else {
            ((LinearLayout) findViewById(R.id.ll_set_goal)).setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(R.id.ll_set_goal_Background)).setBackgroundColor(getResources().getColor(R.color.fitBackground));
        }
    }

    /**
     * The date uses pattern "yyyy / MM / dd " (trailing space included) in the default locale;
     * both weights go through FitUtils.formatMeasure.
     */
    void showGoal(GoalRecord goalData){
        ((TextView)findViewById(R.id.tv_goaldate)).setText(new SimpleDateFormat("yyyy / MM / dd ").format(goalData.endDate));
        ((TextView)findViewById(R.id.tv_goalweight)).setText(FitUtils.formatMeasure(goalData.targetWeight, BodyMetric.Weight, this));

        ((TextView)findViewById(R.id.tv_goalweight_thisweek)).setText(FitUtils.formatMeasure(goalData.targetWeightThisWeek, BodyMetric.Weight, this));
    }
}
