/*
 * Runnable that triggers the Care One screen's next action as if Next were pressed, passing no
 * view.
 */
package com.melridor.fit.activity;

class ConnectCareOneNextRunnable implements Runnable {
	final ConnectCareOneStepActivity activity;

	ConnectCareOneNextRunnable(ConnectCareOneStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void run() {
		activity.onNextClick(null);
	}
}
