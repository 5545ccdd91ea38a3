/*
 * Declining the delete still leaves the screen: onBackPressed runs before the dialog is dismissed,
 * and the record is kept.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class WeightDeleteCancelListener implements android.content.DialogInterface.OnClickListener {
	WeightDeleteCancelListener(EditWeightActivity activity) {
		this.activity = activity;
	}
	
	final EditWeightActivity activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.onBackPressed();
		dialog.dismiss();
	}
}
