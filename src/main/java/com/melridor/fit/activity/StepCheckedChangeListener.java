/*
 * Adjusts and saves the dashboard's updatePromptCount when a toggle changes, adding 2 when checked
 * and subtracting 2 when unchecked.
 */
package com.melridor.fit.activity;

import android.widget.CompoundButton;

class StepCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final DashboardActivity activity;

	StepCheckedChangeListener(DashboardActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// For example, 5 becomes 7 when checked and goes back to 5 when unchecked, and the new
		// value is saved each time.
		if(isChecked) {
			activity.updatePromptCount += 2;
			activity.saveAskUpdateCount(activity.updatePromptCount);
		}else {
			activity.updatePromptCount -= 2;
			activity.saveAskUpdateCount(activity.updatePromptCount);
		}
	}
}
