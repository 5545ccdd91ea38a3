package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.ui.data.DataItem;

import java.util.HashMap;

/**
 * A tap on a dashboard card opens its detail screen for the day shown: activity, weight, goal,
 * sleep, blood pressure or the mood of the day.
 */
class DashboardItemClickListener implements AdapterView.OnItemClickListener {
	final DashboardActivity activity;

	DashboardItemClickListener(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		DataItem item = (DataItem) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("Item");
		Class<?> screen = null;
		Intent intent = new Intent();
		switch (item.type) {
		case steps:
		case distances:
		case calories:
			screen = CareActivityTrendChart.class;
			break;
		case scales:
		case BMI:
			// the weight screens need a weight record
			if (DashboardActivity.dateState.lastStepIndex != -1)
				screen = ScalesTrendChart.class;
			break;
		case goal:
			if (DashboardActivity.dateState.lastStepIndex != -1)
				screen = SetGoalActivity.class;
			break;
		case sleep:
			screen = CareSleepChart.class;
			break;
		case bloodPressure:
			if (DashboardActivity.dateState.lastBodyIndex != -1)
				screen = BloodPressureTrendChart.class;
			break;
		case mood:
			screen = WriteMoodRecActivity.class;
			// the day's own weight record takes the mood; else a new record is written
			int index = DashboardActivity.dateState.lastStepIndex;
			if (index != -1 && AppConfig.isoDateFormat.format(DashboardActivity.dateState.steps.get(index).timestamp)
					.equals(DashboardActivity.dateState.dates.get(DashboardActivity.dateState.lastDateIndex)))
				intent.putExtra("ListWeightIndex", index);
			break;
		default:
			break;
		}
		if (screen != null)
			activity.startActivity(intent.setClass(activity, screen).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
