/*
 * Fills one alarm category row from its item map. The index selects both the label from the alarm
 * category string array and one of seven icons. The icon is scaled to 80% of its intrinsic size
 * and placed left of the text, and isChecked sets the check state.
 */
package com.melridor.fit.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

import com.melridor.fit.R;

import java.util.HashMap;

class AlarmCategoryHolder {

	final AlarmCategoryAdapter adapter;

	/*
	 * UI
	 */

	CheckedTextView checkedText;

	AlarmCategoryHolder(AlarmCategoryAdapter adapter) {
		this.adapter = adapter;
	}

	public void bind(HashMap<String, Object> temp) {

		Resources res = adapter.context.getResources();
		String[] stringArray = res.getStringArray(R.array.string_array_alarm_category);
		// The getup icon is the default, so an index outside 0 to 6 still has a drawable;
		// stringArray[index] still needs the index inside the array.
		Drawable drawable = res.getDrawable(R.drawable.icon_remind_getup);

		// Both keys must be present, because a null here fails the unboxing.
		int index = (Integer) temp.get("index");
		boolean isChecked = (Boolean) temp.get("isChecked");

		switch (index) {
		case 0:
			drawable = res.getDrawable(R.drawable.icon_remind_getup);
			break;
		case 1:
			drawable = res.getDrawable(R.drawable.icon_remind_sleep);
			break;
		case 2:
			drawable = res.getDrawable(R.drawable.icon_remind_meeting);
			break;
		case 3:
			drawable = res.getDrawable(R.drawable.icon_remind_fitness);
			break;
		case 4:
			drawable = res.getDrawable(R.drawable.icon_remind_date);
			break;
		case 5:
			drawable = res.getDrawable(R.drawable.icon_remind_gathering);
			break;
		case 6:
			drawable = res.getDrawable(R.drawable.icon_remind_other);
			break;
		}

		double iconScale = 0.8;
		// Example: a 50 by 47 icon gets bounds of 40 by 37, because 47 * 0.8 = 37.6 and the int
		// cast truncates it.
		int width = (int) (drawable.getIntrinsicWidth() * iconScale);
		int height = (int) (drawable.getIntrinsicHeight() * iconScale);

		drawable.setBounds(0, 0, width, height);
		
		checkedText.setText(stringArray[index]);
		checkedText.setCompoundDrawables(drawable, null, null, null);
		checkedText.setChecked(isChecked);
	}
}
