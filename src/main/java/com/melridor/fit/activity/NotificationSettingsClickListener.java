/*
 * Dialog button handler that opens the system notification-listener settings screen, and shows an
 * explanatory alert when no activity can handle that intent.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class NotificationSettingsClickListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    NotificationSettingsClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
        	// When nothing handles the settings intent, startActivity throws
        	// ActivityNotFoundException, which the catch below turns into the alert.
        	activity.startActivity(intent);
        } catch(ActivityNotFoundException e) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.string_dialog_enable_notification_access_not_support);
            // The alert's OK handler has an empty body, so the alert closes through its own button
            // handling.
            builder.setPositiveButton(R.string.string_ok, new DialogOkListener(this));
            builder.create().show();
        }
    }
}
