/*
 * Closes the dialog it is attached to without changing DrugSettingActivity or drugSetting.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DrugDoseCancelListener implements
		android.content.DialogInterface.OnClickListener {
	DrugDoseCancelListener(DrugSettingActivity activity) {
		this.activity = activity;
	}

	final DrugSettingActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
