/*
 * Replaces the first part of the comma-separated dosage with the typed whole number, so "1,3" with
 * 2 becomes "2,3", then updates dosageView and the return date.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class DrugIntervalOkListener implements
		android.content.DialogInterface.OnClickListener {
	DrugIntervalOkListener(DrugSettingActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	final DrugSettingActivity activity;
	private final EditText input;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Empty or non-numeric input changes nothing, and the stored dosage needs a comma, since
		// data[1] is read.
		if (input.getText().toString().length() != 0) {
			try {
				int value = Integer.parseInt(input.getText().toString());
				activity.dosageView.setText(String.valueOf(value));
				String[] data = DrugSettingActivity.drugSetting.getDosage().split(",");
				data[0] = Integer.toString(value);
				DrugSettingActivity.drugSetting.setDosage(data[0] + "," + data[1]);
				activity.updateReturnDate();
			} catch (NumberFormatException e) {
			}
		}
		dialog.dismiss();
	}
}
