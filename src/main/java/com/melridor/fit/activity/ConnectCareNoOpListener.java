/*
 * Dialog button handler with an empty click; the stored activity reference is never read.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConnectCareNoOpListener implements DialogInterface.OnClickListener {
	final ConnectCareStepActivity activity;

	ConnectCareNoOpListener(ConnectCareStepActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
