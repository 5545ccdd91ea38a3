/*
 * On a dialog button tap, backs out of AddWhichDeviceActivity, closes the dialog and opens
 * ConnectCareOneStepActivity as an add-device flow.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class AddWhichDeviceListener implements DialogInterface.OnClickListener {
	final AddWhichDeviceActivity activity;

	AddWhichDeviceListener(AddWhichDeviceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		activity.onBackPressed();
		dialogInterface.dismiss();
		// The add-device extra is true here, and SINGLE_TOP reuses the target screen if it is
		// already on top.
		activity.startActivity((new Intent()).setClass(activity, ConnectCareOneStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(activity.getString(R.id._KEY_ADD_DEVICE_), true));
	}
}
