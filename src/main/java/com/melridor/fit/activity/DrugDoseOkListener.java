/*
 * Replaces the first part of the comma-separated prescription quantity with the typed whole
 * number, so "30,2" with 60 becomes "60,2", then refreshes the label and return date.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class DrugDoseOkListener implements
		android.content.DialogInterface.OnClickListener {
	DrugDoseOkListener(DrugSettingActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	final DrugSettingActivity activity;
	private final EditText input;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Empty or non-numeric input changes nothing, and the stored value needs a comma, since
		// data[1] is read.
		if (input.getText().toString().length() != 0) {
			try {
				int value = Integer.parseInt(input.getText().toString());
				activity.pickupQuantityView.setText(String.valueOf(value));
				String[] data = DrugSettingActivity.drugSetting.getPrescriptionQuantity().split(",");
				data[0] = Integer.toString(value);
				DrugSettingActivity.drugSetting.setPrescriptionQuantity(data[0] + "," + data[1]);
				activity.updateReturnDate();
			} catch (NumberFormatException e) {
			}
		}
		dialog.dismiss();
	}
}
