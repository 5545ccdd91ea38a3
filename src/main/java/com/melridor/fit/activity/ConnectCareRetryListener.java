package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConnectCareRetryListener implements DialogInterface.OnClickListener {
	final ConnectCareStepActivity activity;
	
	ConnectCareRetryListener(ConnectCareStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//STRATEGY 1: disable BT, wait, and enable BT, wait and start auto connection.
		activity.settingsHelper.show(false);
		// If the adapter is already off, it is enabled right away. Otherwise the adapter
		// is enabled again after 3 s, and the dialog closes 5 s later.
		if (activity.bluetoothAdapter.isEnabled()) {                        
			activity.bluetoothAdapter.disable();
			activity.handler15.postDelayed(new ConnectCareDisableRunnable(this), 3000L);                        
		} else {
			activity.handler15.post(new ConnectCareDisableRunnable(this));
		}
	}
}
