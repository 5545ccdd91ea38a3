/*
 * Commits the pending list choice in selectedCategory to category and shows its name from
 * categoryNames in categoryView.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AlarmRepeatSelectListener implements DialogInterface.OnClickListener {
	AlarmRepeatSelectListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.category = activity.selectedCategory;
		activity.categoryView
				.setText(activity.categoryNames[activity.category]);
	}
}
