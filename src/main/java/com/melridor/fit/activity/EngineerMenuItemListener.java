/*
 * Opens a screen from the engineer menu: rows 0, 1 and 2 start MainMenu, Engineer_QC and
 * EngineerCareOneTest, and other rows do nothing.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class EngineerMenuItemListener implements AdapterView.OnItemClickListener {
	EngineerMenuItemListener(Engineer_Menu activity) {
		this.activity = activity;
	}

	final Engineer_Menu activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is the row index, so the menu order must match these cases.
		switch (position) {
		case 0: // Testing Menu
			// A fresh Intent is stored in the activity's launchIntent field on each tap, replacing
			// the one from any earlier tap.
			activity.launchIntent = new Intent();
			activity.launchIntent.setClass(activity,
					com.melridor.fit.MainMenu.class);
			activity.startActivity(activity.launchIntent);
			break;
		case 1: // QC
			activity.launchIntent = new Intent();
			activity.launchIntent.setClass(activity,
					com.melridor.fit.activity.Engineer_QC.class);
			activity.startActivity(activity.launchIntent);
			break;

		case 2: // Testing
			activity.launchIntent = new Intent();
			activity.launchIntent.setClass(activity,
					EngineerCareOneTest.class);
			activity.startActivity(activity.launchIntent);
			break;

		default:
			break;
		}
	}
}
