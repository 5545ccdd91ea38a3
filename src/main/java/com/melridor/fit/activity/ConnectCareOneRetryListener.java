package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConnectCareOneRetryListener implements DialogInterface.OnClickListener {
	final ConnectCareOneStepActivity activity;

	ConnectCareOneRetryListener(ConnectCareOneStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//STRATEGY 1: disable BT, wait, enable BT, wait and start auto connection.
		activity.settingsHelper.show(false);
		// If the adapter is already off, it is enabled right away. Otherwise the adapter
		// is enabled again after 3 s, and the dialog closes 5 s later.
		if(activity.bluetoothAdapter.isEnabled()){                        
			activity.bluetoothAdapter.disable();
			activity.handler14.postDelayed(new ConnectCareOneDisableRunnable(this), 3000L);                        
		} else {
			activity.handler14.post(new ConnectCareOneDisableRunnable(this));
		}
	}
}
