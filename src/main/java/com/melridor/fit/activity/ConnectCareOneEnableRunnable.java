package com.melridor.fit.activity;

class ConnectCareOneEnableRunnable implements Runnable {
	final ConnectCareOneDisableRunnable parent;
	
	ConnectCareOneEnableRunnable(ConnectCareOneDisableRunnable p) {
		this.parent = p;
	}

	/**
	 * Final restart step: the progress dialog closes once the adapter has had time to start.
	 */
	@Override
	public void run(){
		parent.parent.activity.settingsHelper.dismiss();
	}
}
