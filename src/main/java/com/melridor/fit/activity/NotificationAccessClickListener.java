/*
 * Dialog button handler that opens the system notification listener settings screen. If no
 * activity handles that intent, startActivity throws ActivityNotFoundException and a dialog
 * instead says access is not supported, with an OK button whose handler does nothing.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class NotificationAccessClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	NotificationAccessClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		try {
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder dlgb = new AlertDialog.Builder(this.activity);
			dlgb.setMessage(R.string.string_dialog_enable_notification_access_not_support);
			dlgb.setPositiveButton(R.string.string_ok, new NotificationAccessDialogListener(this));
			dlgb.create().show();
		}
	}
}
