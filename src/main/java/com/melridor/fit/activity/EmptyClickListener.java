/*
 * Dialog click handler with an empty body; a click does nothing beyond the dialog's own behaviour.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	EmptyClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
