/*
 * Runs when no Care One reply arrives in time: it clears the receiver's timeout and shows the
 * reboot dialog.
 */
package com.melridor.fit.activity;

class ConnectCareOneTimeoutTask implements Runnable {
	final ConnectCareOneDataReceiver receiver;
	
	ConnectCareOneTimeoutTask(ConnectCareOneDataReceiver r) {
		this.receiver = r;
	}
	
	@Override
	public void run() {
		receiver.handler.removeCallbacks(receiver.timeoutTask);
		receiver.activity.showRebootBluetoothDialog();
	}
}
