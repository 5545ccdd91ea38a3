/*
 * Holds the value view of a dashboard calories row and shows data.calories as text.
 */
package com.melridor.fit.adapter;

import android.widget.TextView;

import com.melridor.fit.ui.data.CaloriesData;

class CaloriesHolder {

	final DashboardAdapter adapter;

	/*
	 * UI
	 */

	TextView valueText;

	CaloriesHolder(DashboardAdapter adapter) 
	{
		this.adapter = adapter;
	}

	public void bind(CaloriesData data) {
		valueText.setText(String.valueOf(data.calories));
	}
}
