/*
 * Dialog button handler that closes both the activity's settingsHelper and the clicked dialog,
 * without starting any reconnect.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConnectRetryClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	ConnectRetryClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.settingsHelper.dismiss();
		dialog.dismiss();
	}

}
