/*
 * Dialog button handler that leaves the device-choice screen and opens the CareX connect step,
 * marked as part of adding a device.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class AddWhichDeviceCareXListener implements DialogInterface.OnClickListener {
	final AddWhichDeviceActivity activity;
	AddWhichDeviceCareXListener(AddWhichDeviceActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onBackPressed();
		dialog.dismiss();
		// The true extra marks the connect step as an add-device flow, and single-top reuses an
		// instance already on top.
		activity.startActivity(new Intent()
			.setClass(activity, ConnectCareXStepActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			.putExtra(activity.getString(R.id._KEY_ADD_DEVICE_),true));
	}
}
