/*
 * Dialog button handler with an empty onClick, so pressing the button only closes the dialog
 * through the default button behaviour; the parent listener it stores is not used.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	final CareXNotificationAccessClickListener parentListener;

	EmptyDialogClickListener(CareXNotificationAccessClickListener parentListener) {
		this.parentListener = parentListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
