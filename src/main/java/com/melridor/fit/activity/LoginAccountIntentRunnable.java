/*
 * Waits on the activity's pending add-account future, then starts the returned intent for request
 * code 6969 with CLEAR_TOP. Any failure goes to the activity's failure handler.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

class LoginAccountIntentRunnable implements Runnable {
	
	final LoginOpenIdCallback callback;
	
	LoginAccountIntentRunnable(LoginOpenIdCallback callback) {
		this.callback = callback;
	}
	
	public void run() {
		try {
			Bundle result = (Bundle) callback.activity.accountFuture.getResult();
			Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
			// setFlags replaces any flags the intent already had rather than adding to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			callback.activity.startActivityForResult(intent, 6969);
		} catch(Exception e) {
			callback.activity.onAccountRequestFailed(e);
		}
	}
}
