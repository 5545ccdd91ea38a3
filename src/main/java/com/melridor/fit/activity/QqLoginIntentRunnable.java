/*
 * Waits off the main thread for the QQ add-account future stored on the activity. It then starts
 * the returned intent for request code 6969, or reports the failure to the activity.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

class QqLoginIntentRunnable implements Runnable {
	
	final QqLoginListener listener;
	
	QqLoginIntentRunnable(QqLoginListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		try {
			Bundle result = (Bundle) listener.activity2.accountFuture.getResult();
			Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
			listener.activity2.startActivityForResult(intent, 6969);
		} catch(Exception e) {
			listener.activity2.onAccountRequestFailed(e);
		}
	}
}
