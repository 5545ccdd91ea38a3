/*
 * Lets the user record a body weight for a chosen date and shows the BMI as it changes. onCreate
 * builds a draft WeightRecord for the current member, takes its starting weight from an existing
 * record or from the profile, and renders it. The weight picker, the date picker and the save
 * button all then act on that same draft. The draft holds kilograms, which are converted to pounds
 * only for display. Saving stores the record, copies the weight onto the profile, reloads the
 * dashboard and closes the screen.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.velrenia.util.HelperUtil;

public class AddWeightActivity extends BaseActivity
{
	/**
	 * This is fetched in onCreate. Its height feeds the BMI and its weight is the fallback
	 * starting value, so it must be set before CreateFakeRecord runs.
	 */
	MemberProfile userProfile = null;
	WeightRecord draftRecord = null;
	ArrayList<WeightRecord> records = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_weight_activity);
		
		userProfile = SyncFlow.getCurrentMember();
		draftRecord = new WeightRecord();
		draftRecord.timestamp = new Date();
		draftRecord.memberId = userProfile.memberId;
		
		if (DashboardActivity.dateState.lastStepIndex != -1)
		{
			
			// If the data manager returns null for the selected day, the loop walks back one day
			// at a time counting from today, not from the selected day. It stops at the first
			// non-null result, which may be an empty list; an empty list falls back to the profile
			// weight below.
			records = SyncFlow.dataManager.getWeightsOnDay(userProfile, DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp);
			int i =1;
			while(records == null)
			{
				Date d = new Date();
				// Date normalises an out-of-range day, so going back past the first of a month
				// rolls into the previous month.
				d.setDate(d.getDate()-i);
				records = SyncFlow.dataManager.getWeightsOnDay(userProfile, d);
				i++;
			}
		}
		else
		{
			// With no dashboard selection there is no day to look up, so a record built from the
			// profile weight supplies the starting value.
			records = new ArrayList<WeightRecord>();
			records.add(CreateFakeRecord());
		}	
			
		if(records!=null && records.size()>0)
			draftRecord.weight = records.get(0).weight;
		else
			draftRecord.weight = userProfile.weight;
		
		draftRecord.inputSource = MeasureSource.manual;
		draftRecord.modifyState = EditAction.modify;
		refreshWeightDisplay();
	}
	
	/**
	 * Builds an unsaved record dated now with the profile weight, a fake source and a modify state
	 * of none. It only seeds the starting weight and is not passed to saveWeight.
	 */
	private WeightRecord CreateFakeRecord()
	{
		WeightRecord record = new WeightRecord();
		record.inputSource = MeasureSource.fake;
		record.modifyState = EditAction.none;
		record.memberId = SyncFlow.getCurrentMemberId();
		record.mood = MoodLevel.okay;
		record.timestamp = new Date();
		record.weight = userProfile.weight; 
		return record;
	}
	
	/**
	 * Any unit other than Metric takes the pound branch. The BMI is always computed from the
	 * stored kilogram value, whatever unit is displayed.
	 */
	private void refreshWeightDisplay()
	{
		TextView weightText=null;
		if(SyncFlow.unitSystem != UnitSystem.Metric)
		{
			// conversion kg to lb
			float lbFloat = FitUtils.convertUnit(draftRecord.weight,BodyMetric.Weight,UnitSystem.Imperial);
			weightText = (TextView)findViewById(R.id.tv_add_weight);
			weightText.setText(String.valueOf(lbFloat) + " " + getString(R.string.string_unit_imperial_weight) + " - ");
		}
		else
		{
			weightText = (TextView)findViewById(R.id.tv_add_weight);
			weightText.setText(String.valueOf(draftRecord.weight) + " " + getString(R.string.string_unit_metric_weight) + " - ");
		}
		updateBmi(draftRecord.weight);
		
		TextView dateText = (TextView)findViewById(R.id.tv_add_weight_date);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy / MM / dd ");
		dateText.setText(fmt.format(draftRecord.timestamp));
	}
	
	/**
	 * wt is in kilograms and the height is divided by 100. For example, 70 kg at a height of 175
	 * gives 70 / 3.0625, about 22.86, which falls in the green band.
	 */
	public void updateBmi(float wt)
	{
		// bmi_value = bodyweight / (height*height)
		// bmi_value = wt / pow(height/100, 2.0);
		float bmiValue = Float.valueOf(AppConfig.oneDecimalFormat.format(wt / Math.pow(userProfile.height / 100.0F, 2.0)));
		
		// display the bmi value
		TextView bmiTextView = (TextView)findViewById(R.id.tv_add_weight_bmi);
		bmiTextView.setText(String.valueOf(bmiValue));
		
		// The bands are tested outermost first. Below 14.5 or from 27 up is red, then below 18.5
		// or from 24 up is yellow, and 18.5 up to 24 is green. The red ranges sit inside the
		// yellow conditions, so testing yellow first would never show red.
		if(bmiValue < 14.5 || bmiValue >= 27){
			
			((TextView)findViewById(R.id.tv_add_weight_bmi)).setTextColor(Color.RED);
		}
		else if(bmiValue < 18.5 || bmiValue >= 24){
			
			((TextView)findViewById(R.id.tv_add_weight_bmi)).setTextColor(getResources().getColor(R.color.fitYellow));
		}
		else{
			
			((TextView)findViewById(R.id.tv_add_weight_bmi)).setTextColor(getResources().getColor(R.color.fitGreen));
		}
	}
	
	public void onDateClick(View view)
	{
		// Date.getYear counts from 1900 and getMonth is zero-based, which matches the zero-based
		// month that DatePickerDialog takes.
		DatePickerDialog picker = new DatePickerDialog(this, new AddWeightDateSetListener(this),
				draftRecord.timestamp.getYear() + 1900, draftRecord.timestamp.getMonth(),
				draftRecord.timestamp.getDate());
		picker.setTitle(R.string.string_user_plz_input_date);
		picker.show();
	}
	
	public void onWriteWeightClick(View view)
	{
		if (((TextView) findViewById(R.id.tv_add_weight)).getText().length() > 0 && ((TextView) findViewById(R.id.tv_add_weight_date)).getText().length() > 0 && ((TextView) findViewById(R.id.tv_add_weight_bmi)).getText().length() > 0)
		{
			if (DashboardActivity.dateState.lastStepIndex != -1)
			{
				// 找出目前dashboard所選日期的mood狀態，並套用到目前所選的資料日期(weight).
				for (int i = 0; i < DashboardActivity.dateState.steps.size(); i++)
				{

					if (AppConfig.isoDateFormat.format(DashboardActivity.dateState.steps.get(i).timestamp).equalsIgnoreCase(AppConfig.isoDateFormat.format(draftRecord.timestamp)))
						if (DashboardActivity.dateState.steps.get(i).mood != null)
						{
							draftRecord.mood = DashboardActivity.dateState.steps.get(i).mood;
						}
				}
			}

			draftRecord.comment = ((EditText) findViewById(R.id.edt_comment)).getText().toString();
			SyncFlow.dataManager.saveWeight(draftRecord, EditAction.modify);
			MemberProfile updateMember = new MemberProfile();
			// This assignment discards the new MemberProfile, so the weight is written onto
			// userProfile itself before updateMember receives it.
			updateMember = userProfile;
			updateMember.weight = draftRecord.weight;
			SyncFlow.dataManager.updateMember(updateMember, EditAction.modify);

			// Manual call loadDashboard() instance;
			((DashboardActivity) DashboardActivity.instance).loadDashboard();
			onBackPressed();

		}
		else
		{

			Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();

		}
	}
	
	public void onWeightClick(View view)
	{
		LinearLayout weightPickerLayout = null;
		AlertDialog SetpickerDialog = null;
		if(SyncFlow.unitSystem == UnitSystem.Metric)
		{
			weightPickerLayout  = (LinearLayout) LayoutInflater.from(AddWeightActivity.this).inflate(R.layout.picker_weight_metric, (LinearLayout) findViewById(R.id.picker_weight_metric_ll));
			float weight = draftRecord.getWeight();
			
			// Splits the kilograms into a whole part and one rounded tenth. Rounding can reach 10:
			// 69.96 gives 69 and round(9.6) = 10, and the carry below turns that into 70 and 0.
			int decimal, integer;
			
			integer = (int) weight;
			decimal = (int)(Math.round(10 * (weight - integer) ));
			
			if (decimal == 10)
			{
				decimal = 0;
				integer++;
			}
			
			NumberPicker integerNP = ((NumberPicker) weightPickerLayout.findViewById(R.id.np_weight_integer_metric));
			// Whole kilograms range from 1 to 454 and tenths from 0 to 9. NumberPicker clamps any
			// starting value outside its range.
			integerNP.setMaxValue(454);
			integerNP.setMinValue(1);
			integerNP.setValue(integer);
			
			NumberPicker decimalNP = ((NumberPicker) weightPickerLayout.findViewById(R.id.np_weight_decimal_place_metric));
			decimalNP.setMaxValue(9);
			decimalNP.setMinValue(0);
			decimalNP.setValue(decimal);
			
			// The picker layout is attached with setView before show, because an AlertDialog takes
			// its content view only before it is first shown.
			SetpickerDialog = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null, getString(R.string.string_ok), null, new WeightPickerClickListener(this, weightPickerLayout), null, new DismissOnCancelListener(this));
			weightPickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			SetpickerDialog.setView(weightPickerLayout);
								
			SetpickerDialog.show();
			
		}
		else if(SyncFlow.unitSystem == UnitSystem.Imperial)
		{ 
			weightPickerLayout  = (LinearLayout) LayoutInflater.from(AddWeightActivity.this).inflate(R.layout.picker_weight_imperial, (LinearLayout) findViewById(R.id.picker_weight_imperial_ll));
			// conversion kg to lb
			float lbFloat = FitUtils.convertUnit(draftRecord.getWeight(),BodyMetric.Weight,UnitSystem.Imperial);
			
			NumberPicker integerNP = ((NumberPicker) weightPickerLayout.findViewById(R.id.np_weight_integer_imperial));
			// Pounds are picked as whole numbers from 20 to 1000. The converted value is
			// truncated, so 154.9 starts at 154, and this unit has no tenths picker.
			integerNP.setMaxValue(1000);
			integerNP.setMinValue(20);
			integerNP.setValue((int)lbFloat);
			
			SetpickerDialog = HelperUtil.ShowCustomizeDialog(this, getString(R.string.string_user_plz_input_weight), null, getString(R.string.string_ok), null, new WeightUnitClickListener(this, weightPickerLayout), null, new AddWeightCancelListener(this));
			weightPickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			SetpickerDialog.setView(weightPickerLayout);
			

			SetpickerDialog.show();
		}
		
	}
}
