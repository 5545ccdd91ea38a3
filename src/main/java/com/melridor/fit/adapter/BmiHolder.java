/*
 * Fills a dashboard BMI row. The value is parsed from data.note and shown on a seek bar the user
 * cannot move. Below 18.5 the weak icon switches to weak2, and at 24 or above the fat icon
 * switches to fat2; for example, 22.0 changes neither.
 */
package com.melridor.fit.adapter;

import android.widget.ImageView;

import com.melridor.fit.BmiSeekBarWithText;
import com.melridor.fit.R;
import com.melridor.fit.ui.data.BmiData;

class BmiHolder {

	final DashboardAdapter adapter;

	/*
	 * UI
	 */

	BmiSeekBarWithText bmiBar;
	ImageView weakIcon;
	ImageView fatIcon;

	BmiHolder(DashboardAdapter adapter) 
	{
		this.adapter = adapter;
	}

	public void bind(BmiData data) {
		//user can't touch this seek bar
		bmiBar.setEnabled(false);
		
		// note must hold a number, or Float.valueOf throws NumberFormatException.
		float BMI_value = Float.valueOf(data.note);
		bmiBar.setBMI(BMI_value);
		
		if (Float.valueOf(data.note) < 18.5) {
			weakIcon.setImageResource(R.drawable.health_bg_dashboard_weak2);
		}
		
		if (Float.valueOf(data.note) >= 24) {
			fatIcon.setImageResource(R.drawable.health_bg_dashboard_fat2);
		}
	}
}
