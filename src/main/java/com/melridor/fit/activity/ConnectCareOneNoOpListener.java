/*
 * Dialog button handler with an empty click; the stored Care One activity reference is never read.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConnectCareOneNoOpListener implements DialogInterface.OnClickListener {
	final ConnectCareOneStepActivity activity;
	
	ConnectCareOneNoOpListener(ConnectCareOneStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {					
	}
}
