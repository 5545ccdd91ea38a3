/*
 * Confirm handler for a download prompt that builds a horizontal progress dialog on the dashboard,
 * then starts fetching an APK for the pending device type under a fixed file name.
 */
package com.melridor.fit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ApkDownloadListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

	ApkDownloadListener(DashboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		// The dialog is kept in the activity's field rather than a local, so it outlives this
		// handler; a maximum of 100 makes progress run from 0 to 100.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMax(100);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.show();
		activity.downloadApk(activity.pendingDeviceType, "MelriDor_Fit.apk");
		dialogInterface.dismiss();
	}
}
