/*
 * Edits one alarm's time, repeat days and category, read from the launching intent's extras, and
 * returns them as the activity result on save. The time is kept as seconds after midnight. The
 * repeat days are a seven-bit mask with Sunday at bit 6 and Monday to Saturday at bits 5 down to
 * 0, and formatRepeatDays, onRepeatClicked and encodeRepeatDays all depend on that layout. Each
 * tap opens a dialog whose listener objects are given this activity. onSaveClicked sends the
 * fields back under the same keys onCreate read.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.adapter.AlarmCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EditAlarmActivity extends BaseActivity{

	
	/**
	 * When true, the category row is hidden, so categoryNames is never indexed for this alarm.
	 */
	private boolean IS_DRUG_ALARM=false;
	private boolean IS_ONCE_A_WEEK=false;
	
	TextView timeView=null;
	TextView repeatView=null;
	TextView categoryView=null;
	
	private RelativeLayout categoryLayout=null;
	
	/**
	 * Index into categoryNames; it must be in range unless this is a drug alarm.
	 */
	int category=0;
	int timestamp=0;
	int repeatDays=0;
		
	String[] categoryNames=null;
	AlarmCategoryAdapter categoryAdapter=null;
	
	ArrayList<HashMap<String, Object>> categoryItems=null;
	
	/**
	 * 設定時間選擇事件監聽器
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener=new AlarmTimeListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_alarm);
		
		timeView=((TextView)findViewById(R.id.tv_alarm_time));
		repeatView=((TextView)findViewById(R.id.tv_alarm_repeat));
		categoryView=((TextView)findViewById(R.id.tv_alarm_category));
		
		categoryLayout=(RelativeLayout)findViewById(R.id.rl_alarm_category);
		
		categoryNames=getResources().getStringArray(R.array.string_array_alarm_category);
		categoryItems = new ArrayList<HashMap<String, Object>>();   
		categoryAdapter=new AlarmCategoryAdapter(this,categoryItems);
		
		//取得目前編輯的時間
		category=getIntent().getExtras().getInt("alarmClockCategory");
		timestamp=getIntent().getExtras().getInt("alarmClockTimestamp");
		// An incoming -1 is shown and saved as 0, that is 00:00.
		if(timestamp==-1)timestamp=0;
		repeatDays=getIntent().getExtras().getInt("alarmClockRepeatDays");	
		IS_DRUG_ALARM=getIntent().getExtras().getBoolean("isDrugAlarm");	
		IS_ONCE_A_WEEK=getIntent().getExtras().getBoolean("isOnceAWeek");	
		updateViews();		
	}
	
	private void updateViews(){
		timeView.setText(formatTime(timestamp));
		
		repeatView.setText(Html.fromHtml(formatRepeatDays(repeatDays)));
		
		if(IS_DRUG_ALARM){
			categoryLayout.setVisibility(View.INVISIBLE);
		}else{
			categoryView.setText(categoryNames[category]);
		}
		
	}	
	
	/**
	 * 將秒數時間轉成顯示字串
	 * @param timestamp 目前要轉換的時間(秒)
	 */
	String formatTime(int timestamp){
		
		// Integer division drops leftover seconds, and one-digit parts are padded: 45000 gives
		// "12:30" and 3700 gives "01:01".
		String h=String.valueOf((timestamp/3600));
		String m=String.valueOf(((timestamp%3600)/60));
		
		if(h.length()==1)h="0"+h;
		if(m.length()==1)m="0"+m;
		
		return h+":"+m;
	}
	
	/**
	 * 將週期整數轉成顯示字串
	 * @param daysOfWeek 每週重複週期設定的數字
	 */
	String formatRepeatDays(int daysOfWeek){
		String tmp="";
		// 週一到週六對應的位元
		int [] days={5,4,3,2,1,0};
		// Parallel to days: dayNames[i] labels bit days[i], so Monday pairs with bit 5 and
		// Saturday with bit 0.
		int [] dayNames={
				R.string.string_ids_monday_aka,
				R.string.string_ids_tuesday_aka,
				R.string.string_ids_wednesday_aka,
				R.string.string_ids_thursday_aka,
				R.string.string_ids_friday_aka,
				R.string.string_ids_saturday_aka};
		// Set days are black and unset days light grey, each followed by a comma; Sunday, from bit
		// 6, comes last with no comma. A mask of 65 (bits 6 and 0) highlights only Saturday and
		// Sunday.
		for(int i=0;i<days.length;i++){
			if(((daysOfWeek>>days[i])&0x01)==1){
				tmp+="<font color='black'>"+getString(dayNames[i])+",</font>";
			}else{
				tmp+="<font color='#e6e6e6'>"+getString(dayNames[i])+",</font>";
			}
		}
		
		if(((daysOfWeek>>6)&0x01)==1){
			tmp+="<font color='black'>"+getString(R.string.string_ids_sunday_aka)+"</font>";
		}else{
			tmp+="<font color='#e6e6e6'>"+getString(R.string.string_ids_sunday_aka)+"</font>";
		}
				
		return tmp;
	}
	
	/**
	 * 按下鬧鐘設定事件監聽
	 */
	public void onTimeClicked(View View){
		
		
		// The picker opens at the stored time in 24-hour mode; 45000 seconds opens at 12:30.
		int fHour=timestamp/3600;
		int fMin=(timestamp%3600)/60;
		TimePickerDialog timePickerDialog=
				new TimePickerDialog(this, timeSetListener, fHour, fMin, true);
		timePickerDialog.setTitle(getString(R.string.string_dialog_alarm_setting_time));
		timePickerDialog.setCancelable(true);
		timePickerDialog.show();
	}
	
	/**
	 * 重複週期資料陣列
	 */
	boolean[] repeatFlags = new boolean[7];
	
	/**
	 * 按下鬧鐘重複週期設定事件監聽
	 */
	public void onRepeatClicked(View View){
		String []daysOfWeekArray=this.getResources()
				.getStringArray(R.array.string_ids_array_week);
		
		// Flags are rebuilt from repeatDays on every open, Monday first and Sunday at index 6;
		// encodeRepeatDays reverses this order.
		repeatFlags[0]=((repeatDays>>5)&0x01)==1;
		repeatFlags[1]=((repeatDays>>4)&0x01)==1;
		repeatFlags[2]=((repeatDays>>3)&0x01)==1;
		repeatFlags[3]=((repeatDays>>2)&0x01)==1;
		repeatFlags[4]=((repeatDays>>1)&0x01)==1;
		repeatFlags[5]=((repeatDays>>0)&0x01)==1;
		repeatFlags[6]=((repeatDays>>6)&0x01)==1;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.string_layout_alarm_setting_repeat);
		alertDialogBuilder.setCancelable(true);
		
		if(IS_ONCE_A_WEEK){
			// day of week radio button items
			int selectedIndex = -1; // none checked by default
			// The first set day becomes the single selection, and -1 leaves none checked; a mask
			// of 64 (Sunday only) selects index 6.
			for(int index=0; index<repeatFlags.length; ++index)
			{
			    if (repeatFlags[index]) {
			        selectedIndex = index;
			        break;
			    }
			}
			
			alertDialogBuilder.setSingleChoiceItems(daysOfWeekArray, selectedIndex,
					new AlarmDayClickListener(this));
		}else{
			alertDialogBuilder.setMultiChoiceItems(daysOfWeekArray, repeatFlags,
					new AlarmDaysMultiChoiceListener(this));
		}

		alertDialogBuilder.setPositiveButton(R.string.string_ok,
				new AlarmRepeatOkListener(this))
		.setNegativeButton(R.string.string_cancel,
				new AlarmDialogNoopListener(this));
		alertDialogBuilder.show();
	}
	
	/**
	 * 將週期設定數字依照boolean陣列的狀態
	 * @param newRepeatFlags Boolean過濾週期值陣列
	 */
	int encodeRepeatDays(boolean[] newRepeatFlags){
		// Flags become binary digits from Monday to Sunday, and the last digit is then moved to
		// the front so that Sunday lands on bit 6. {true,false,false,false,false,false,true} gives
		// "1000001", which becomes "1100000", or 96.
		String tmp="";
		int num=0;
		// Any length other than 7 yields 0, meaning no repeat days.
		if(newRepeatFlags.length==7){
			for(boolean day:newRepeatFlags){
				tmp+=(day?"1":"0");
			}
			
			String subStr1="";
			String subStr2="";
			subStr1=tmp.substring(6, 7);
			subStr2=tmp.substring(0, 6);
			tmp=subStr1+subStr2;
						
			try{				
				num=Integer.parseInt(tmp, 2);
			}catch(Exception e){
				
			}
		}
	
		return num;
	}
	
	int selectedCategory=0;
	public void onCategoryClicked(View View){
		
		selectedCategory=category;
		categoryItems.clear();
		// Rows 0 to 6 are rebuilt in the list the adapter already holds, so notifyDataSetChanged
		// refreshes it; only the row for the current category is marked checked.
		for(int i=0;i<7;i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("index",i);
			map.put("isChecked", (i==selectedCategory)?true:false);
			categoryItems.add(map);
		}
		categoryAdapter.notifyDataSetChanged();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.string_layout_alarm_setting_category);
		alertDialogBuilder.setCancelable(true);
		// The checked position is -1, so the current category shows only through the isChecked
		// entries.
		alertDialogBuilder.setSingleChoiceItems(categoryAdapter, -1, new AlarmRepeatListListener(this))
		.setPositiveButton(R.string.string_ok,
				new AlarmRepeatSelectListener(this))
		.setNegativeButton(R.string.string_cancel,
				new AlarmRepeatCancelListener(this));
		alertDialogBuilder.show();
	}
	
	/**
	 * Leaves without setResult, so edits are not returned.
	 */
	@Override
	public void onBackClick(View view) {
		onBackPressed();
	}
	
	public void onSaveClicked(View view){
		// These are the keys onCreate reads, so a time that came in as -1 goes back as 0.
		Intent returnIntent = new Intent();
        returnIntent.putExtra("alarmClockCategory", category);
        returnIntent.putExtra("alarmClockTimestamp", timestamp);
        returnIntent.putExtra("alarmClockRepeatDays", repeatDays);
        setResult(RESULT_OK,returnIntent);        
        finish();				
	}
}
