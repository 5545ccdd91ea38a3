/*
 * Holds the views of a dashboard blood pressure row. bind shows the systolic, diastolic and pulse
 * values as plain numbers. When heartRate is 0 it hides ihbIcon with INVISIBLE, which keeps the
 * icon's space.
 */
package com.melridor.fit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.ui.data.BloodPressureData;

class BloodPressureHolder {

	final DashboardAdapter adapter;

	/*
	 * UI
	 */

	TextView diastolicText;
	TextView systolicText;
	TextView pulseText;
	ImageView ihbIcon;

	BloodPressureHolder(DashboardAdapter adapter) 
	{
		this.adapter = adapter;
	}

	public void bind(BloodPressureData data) {
		systolicText.setText(String.valueOf(data.systolic));

		diastolicText.setText(String.valueOf(data.diastolic));

		pulseText.setText(String.valueOf(data.pulse));

		if(data.heartRate==0)
			ihbIcon.setVisibility(View.INVISIBLE);
	}
}
