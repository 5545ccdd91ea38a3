/*
 * Dialog button handler that leaves the current screen and opens the first step of connecting a
 * device, passing a boolean add-device extra set to true; it then makes one further call to an
 * outside routine.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class ReplaceCareClickListener implements DialogInterface.OnClickListener {

	final AddWhichDeviceActivity activity;

	ReplaceCareClickListener(AddWhichDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The back navigation and the dialog dismissal happen before the new screen is started.
		activity.onBackPressed();
		dialog.dismiss();
		
		activity.startActivity(new Intent()
		.setClass(activity, ConnectCareStepActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
		.putExtra(
				activity.getString(R.id._KEY_ADD_DEVICE_),
				true));
		
		com.umeng.a.b_2.a(activity, "replace_care");
		
	}
}
