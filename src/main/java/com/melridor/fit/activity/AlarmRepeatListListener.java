/*
 * Rebuilds the seven rows of categoryItems with only the tapped index checked, records it in
 * selectedCategory and tells the adapter to redraw.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

import java.util.HashMap;

class AlarmRepeatListListener implements DialogInterface.OnClickListener {
	AlarmRepeatListListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.categoryItems.clear();
		for (int i = 0; i < 7; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("index", i);
			// A which outside 0 to 6 leaves every row unchecked and selectedCategory unchanged.
			if (i == which) {
				item.put("isChecked", true);
				activity.selectedCategory = which;
			} else {
				item.put("isChecked", false);
			}
			activity.categoryItems.add(item);
		}
		activity.categoryAdapter.notifyDataSetChanged();
	}
}
