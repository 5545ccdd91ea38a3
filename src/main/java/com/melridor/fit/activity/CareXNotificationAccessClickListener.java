/*
 * A dialog button handler that ignores which dialog and button fired, and uses the held detail
 * activity both to launch the settings intent and as the context of the fallback dialog.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

/**
 * Opens the notification access settings; devices without that screen get a not-supported dialog
 * instead.
 */
class CareXNotificationAccessClickListener implements DialogInterface.OnClickListener {

	final CareXDeviceDetailActivity activity;

	CareXNotificationAccessClickListener(CareXDeviceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(
				"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		try {
			// When no installed activity can take this action, startActivity throws, and control
			// goes to the fallback dialog below.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.string_dialog_enable_notification_access_not_support);
			builder.setPositiveButton(R.string.string_ok,
					new EmptyDialogClickListener(this));
			builder.create().show();
		}
	}
}
