/*
 * Handler for the OK button of the not-supported dialog; its click does nothing and the listener
 * it holds is unused.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class NotificationAccessDialogListener implements DialogInterface.OnClickListener {
	final NotificationAccessClickListener owner;

	NotificationAccessDialogListener(NotificationAccessClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
