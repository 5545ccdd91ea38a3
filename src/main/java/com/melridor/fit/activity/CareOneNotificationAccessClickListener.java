/*
 * Dialog button listener that sends the user to the system notification-listener settings screen
 * from CareOneDeviceDetailActivity, falling back to an explanatory dialog when no screen handles
 * that action.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class CareOneNotificationAccessClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	CareOneNotificationAccessClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the notification listener settings by action string.
		Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		try {
			// startActivity throws ActivityNotFoundException when no activity resolves the action,
			// which leads into the fallback below.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no activity handles that action, a dialog explains that it is not supported.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.string_dialog_enable_notification_access_not_support);
			// The OK button's handler is built from this listener instance.
			builder.setPositiveButton(R.string.string_ok, new NotificationAccessErrorClickListener(CareOneNotificationAccessClickListener.this));
			// A second dialog is created; the dialog passed to onClick is not dismissed here.
			AlertDialog dialog2 = builder.create();
			dialog2.show();
		}
	}

}
