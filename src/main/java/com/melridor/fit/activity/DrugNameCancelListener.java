/*
 * Closes the dialog it is attached to without touching the name view or flags of
 * DrugSettingChooseDrugActivity.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DrugNameCancelListener implements
		android.content.DialogInterface.OnClickListener {
	DrugNameCancelListener(DrugSettingChooseDrugActivity activity) {
		this.activity = activity;
	}

	final DrugSettingChooseDrugActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
