/*
 * Shows one weight record passed in the launching intent: its weight in metric or imperial units,
 * the BMI from the current member's height, a relative date label and an editable comment. Saving
 * writes the comment back through SyncFlow.dataManager as a modify action and returns to the
 * previous screen. On every resume after the first, the display reloads from the day selected in
 * DashboardActivity.dateState. The date arrows are set from that same shared state on every
 * resume.
 */
package com.melridor.fit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.BmiSeekBar;
import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.com.velrenia.util.HelperUtil;

public class EditWeightActivity extends BaseActivity{
	
	private MemberProfile userProfile = null; //目前使用者的資料
	WeightRecord weightRecord=null;
	private WeightViewHolder viewHolder=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_weight_activity);
		userProfile=SyncFlow.getCurrentMember();
		// The record from the previous screen; this is the object updated on save.
		weightRecord = (WeightRecord) getIntent().getExtras().get(getString(R.id._KEY_WEIGHT_REC_DATA_)); //取得上一頁傳過來的資料
		viewHolder=new WeightViewHolder(this);
		viewHolder.titleView=(TextView)findViewById(R.id.tv_item_date_title);
		viewHolder.valueView=(TextView)findViewById(R.id.tv_item_scales);	
		viewHolder.unitView=(TextView)findViewById(R.id.tv_item_scales_unit);
		viewHolder.hintView=(TextView)findViewById(R.id.tv_item_scales_bmi);
		viewHolder.input=(EditText)findViewById(R.id.edt_comment);
		viewHolder.seekBar=(BmiSeekBar)findViewById(R.id.sb_BmiPosition);
		
		if(SyncFlow.unitSystem==UnitSystem.Metric){
			viewHolder.valueView.setText(AppConfig.oneDecimalFormat.format(weightRecord.weight));
			viewHolder.unitView.setText(getString(R.string.string_unit_metric_weight));
		}else{
			// The imperial value is truncated to a whole number, so 154.9 shows as 154.
			int tmpWeight=(int) FitUtils.convertUnit(weightRecord.weight, BodyMetric.Weight, UnitSystem.Imperial);
			viewHolder.valueView.setText(String.valueOf(tmpWeight));
			viewHolder.unitView.setText(getString(R.string.string_unit_imperial_weight));
		}		
		
		setDateLabel(weightRecord.timestamp);
		// BMI is kg divided by the square of the height in metres: 65 kg at 170 cm gives 65 / 1.7²
		// ≈ 22.49, shown in one-decimal format and also passed to the seek bar.
		viewHolder.hintView.setText("BMI "+
				AppConfig.oneDecimalFormat.format(weightRecord.weight/Math.pow((float)(userProfile.height/(float)100), 2)));
		viewHolder.input.setText(weightRecord.comment);	
		viewHolder.seekBar.setBMI(
				(float) (weightRecord.weight/Math.pow((float)(userProfile.height/(float)100), 2)));
		//文字輸入檢查
		viewHolder.input.addTextChangedListener(new WeightTextWatcher(this));			
		
		ArrayList<WeightRecord> userList=SyncFlow.dataManager.getWeightsDescending(SyncFlow.getCurrentMemberId());								
		// With at most one stored weight, the delete button is hidden, so the member's only record
		// cannot be deleted here.
		if(userList.size()<=1){
			ImageView delBtn=(ImageView)findViewById(R.id.iv_DelWeight);
			delBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	/**
	 * 按下送出按鈕的事件
	 */
	public void onWriteWeightClick(View view){	
		EditText edt = (EditText) findViewById(R.id.edt_comment);		
		// Only the comment is taken from the screen; the weight and date stay as loaded.
		weightRecord.comment = edt.getText().toString();
		SyncFlow.dataManager.updateWeight(weightRecord, EditAction.modify);
		onBackPressed();
	}
	
	/**
	 * 按下刪除體重記錄的事件
	 */
	public void onDelWeightRecClick(View view){
		
    	// The OK and cancel actions are handled by the two listener objects that are given this
    	// activity.
    	HelperUtil.ShowCustomizeDialog(
    			EditWeightActivity.this,
    			null, 
    			getString(R.string.string_del_weight_record), 
    			getString(R.string.string_ok), 
    			getString(R.string.string_cancel), 
    			new WeightDeleteOkListener(this),
    			new WeightDeleteCancelListener(this),
    			null).show();

	}
	
	private void reloadRecords(){
		// The day comes from the dashboard's selected step, so that shared state must be set
		// before this runs.
		ArrayList<WeightRecord> tmpList=
				SyncFlow.dataManager.getWeightsOnDay(userProfile,
						DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp);
		showRecords(tmpList);
	}
	
	private void showRecords(ArrayList<WeightRecord> list){		
		// Every pass reads element 0, so the result is the day's first record; an empty list
		// leaves the screen and weightRecord unchanged.
		for(int i=0;i<list.size();i++){
			weightRecord=list.get(0);	
			if(SyncFlow.unitSystem==UnitSystem.Metric){
				viewHolder.valueView.setText(AppConfig.oneDecimalFormat.format(list.get(0).weight));
			}else{
				int tmpWeight=(int) FitUtils.convertUnit(list.get(0).weight, BodyMetric.Weight, UnitSystem.Imperial);
				viewHolder.valueView.setText(String.valueOf(tmpWeight));
			}
			viewHolder.hintView.setText("BMI "+
					AppConfig.oneDecimalFormat.format(list.get(0).weight/Math.pow((float)(userProfile.height/(float)100), 2)));
			viewHolder.seekBar.setBMI(
					(float) (list.get(0).weight/Math.pow((float)(userProfile.height/(float)100), 2)));
			
		    setDateLabel(list.get(0).timestamp);
			
			weightRecord.comment=list.get(0).comment;		
			viewHolder.input.setText(list.get(0).comment);
			
		}
	}
	

	
	/**
	 * The right arrow shows only if a next step exists and its source is not fake; the left arrow
	 * shows whenever the index is above 0.
	 */
	private void updateDateArrows(){
		// 1. 向右箭頭 Check "Not last"
		if(DashboardActivity.dateState.lastStepIndex + 1 > DashboardActivity.dateState.steps.size()-1){
			((ImageView)findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.INVISIBLE);
		}else if(DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex + 1).inputSource != MeasureSource.fake){
			((ImageView)findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.VISIBLE);
		}else{
			((ImageView)findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.INVISIBLE);
		}
		
		// 2. 向左箭頭 Check "Not first"
		if(DashboardActivity.dateState.lastStepIndex - 1 < 0){
			((ImageView)findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.INVISIBLE);
		}else{
			((ImageView)findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.VISIBLE);
		}
	}
	
	
	private void setDateLabel(Date time){
		Calendar input = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		
		input.setTime(time);
		now.setTime(new Date());
		
		long diff = (now.getTimeInMillis() - input.getTimeInMillis()) / 86400000L;
		
		// Dates are matched by calendar year and day of year, not by elapsed hours. A record from
		// 23:00 yesterday, read at 08:00, shows "yesterday". Each miss moves now back one day, and
		// anything older than two days uses dayFormat.
		if(input.get(Calendar.YEAR) == now.get(Calendar.YEAR) && input.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){  // Today
			viewHolder.titleView.setText(R.string.string_dashboard_date_item_today);
		}else{
			now.add(Calendar.DAY_OF_YEAR, -1);
			if(input.get(Calendar.YEAR) == now.get(Calendar.YEAR) && input.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){  // Yesterday
				viewHolder.titleView.setText(R.string.string_dashboard_date_item_yesterday);
			}else{
				now.add(Calendar.DAY_OF_YEAR, -1);
				if(input.get(Calendar.YEAR) == now.get(Calendar.YEAR) && input.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){  // Before Yesterday
					viewHolder.titleView.setText(R.string.string_dashboard_date_item_before_yesterday);
				}else{				
					viewHolder.titleView.setText(AppConfig.dayFormat.format(time));			
				}
			}
		}
	}
	
	/**
	 * False on the first onResume, because onCreate has already shown the passed record; later
	 * resumes reload it.
	 */
	private boolean resumed=false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(resumed)reloadRecords();
		else resumed=true;
		updateDateArrows();
	}
	
	@Override
	public void refreshDisplay() {
		super.refreshDisplay();
		// Runs the resume path again, so the records and arrows are redrawn.
		onResume();
	}
	
}
