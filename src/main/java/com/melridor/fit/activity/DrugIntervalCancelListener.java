/*
 * Closes the dialog it is attached to, leaving the dosage and every other DrugSettingActivity
 * value unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DrugIntervalCancelListener implements DialogInterface.OnClickListener {
	DrugIntervalCancelListener(DrugSettingActivity activity) {
		this.activity = activity;
	}

	final DrugSettingActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
