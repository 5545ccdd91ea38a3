/*
 * Lets the user choose a date, then shifts every stored weight record timestamped within 1970 by
 * one common offset, so that the first record returned lands on the chosen date and time. After
 * that it moves on to AdjustDate_2_Activity. The date field starts as the current time, and the
 * picker's listener receives this activity; onNextClick reads the field back when it applies the
 * shift.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.constant.EditAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdjustDateActivity extends BaseActivity
{
	/**
	 * The pattern pads the slashes with spaces and ends with a trailing space, which is the text
	 * the tv_adjust_date label shows.
	 */
	SimpleDateFormat dateFormat = null;
	Date date = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_device_time);
		
		ImageView view = (ImageView)findViewById(R.id.iv_show_adjust_image);
		view.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_battery, Bitmap.Config.ARGB_8888, 1));
		
		date = new Date();
		dateFormat = new SimpleDateFormat("yyyy / MM / dd ");
		
		TextView tv = (TextView)findViewById(R.id.tv_adjust_date);
		tv.setText(dateFormat.format(date));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	public void onAdjustDateClick(View v)
	{
		// Date.getYear counts from 1900 and getMonth from 0, so 1900 is added to the year, while
		// the month is passed unchanged because the picker also counts months from 0.
		DatePickerDialog dialog = new DatePickerDialog(this, new AdjustDateListener(this), 1900 + date.getYear() , date.getMonth(), date.getDate());
		dialog.setTitle(R.string.string_ask_last_scale_date);
		dialog.show();
	}
	
	public void onNextClick(View v){
		
		TextView tv = (TextView)findViewById(R.id.tv_adjust_date);
		
		// An empty label blocks the shift and the navigation, and only the toast is shown.
		if(tv.getText().length()>0){
			long now = date.getTime();
			// year 70 means 1970: from 1970/01/01 00:00:00
			Date start = new Date(70,0,1,0,0,0);
			// to 1970/12/31 23:59:59
			Date end   = new Date(70,11,31,23,59,59);
			ArrayList<WeightRecord> weights = SyncFlow.dataManager.getWeightsBetween(start, end);

			if(weights.size()>0){
				long last = weights.get(0).timestamp.getTime();
				// The offset runs from the first returned record to the chosen time, and adding it
				// to every record keeps their spacing. With records at 1,000 and 3,000 ms and a
				// chosen time of 5,000 ms, change is 4,000, so they move to 5,000 and 7,000.
				long change = (now - last);

				for(int i= 0 ; i < weights.size(); i++){
					long newTime = change+weights.get(i).timestamp.getTime();
					weights.get(i).timestamp = new Date(newTime);
					//save the change with dao
					SyncFlow.dataManager.updateWeight(weights.get(i),EditAction.modify);
				}
			}
	
			startActivity(new Intent().setClass(this, AdjustDate_2_Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		} else {
			Toast.makeText(this, getString(R.string.string_user_plz_input_error_msg), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The back key returns false without reaching super.onKeyDown, so the base Activity
		// handling for that key is skipped on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
