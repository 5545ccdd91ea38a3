/*
 * Runnable that triggers the step screen's next action as if Next were pressed, passing no view.
 */
package com.melridor.fit.activity;

class ConnectCareNextRunnable implements Runnable {
	final ConnectCareStepActivity activity;
	
	ConnectCareNextRunnable(ConnectCareStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void run() {
		activity.onNextClick(null);
	}
}
