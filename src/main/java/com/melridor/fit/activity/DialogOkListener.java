/*
 * OK-button handler for the alert that says notification access is unsupported; its body is empty,
 * so the alert relies on closing itself.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final NotificationSettingsClickListener owner;

    DialogOkListener(NotificationSettingsClickListener notificationSettingsClickListener) {
        this.owner = notificationSettingsClickListener;
    }

    public void onClick(DialogInterface dialogInterface, int i) { }
}
