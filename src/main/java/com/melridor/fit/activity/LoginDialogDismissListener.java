/*
 * Copies the service pack and then dismisses the dialog, so the copy finishes on the click thread
 * before the dialog closes.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class LoginDialogDismissListener implements DialogInterface.OnClickListener {
	
	final LoginActivity activity;
	
	LoginDialogDismissListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.copyServicePack();
		dialog.dismiss();
	}
}
