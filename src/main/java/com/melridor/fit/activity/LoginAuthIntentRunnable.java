package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

class LoginAuthIntentRunnable implements Runnable {
	
	final LoginActivity activity;
	
	LoginAuthIntentRunnable(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			// getResult blocks until the account manager answers, so this must run off the main
			// thread. Errors close the progress and are reported to the user.
			Bundle result = (Bundle) activity.accountFuture.getResult();
			Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
			activity.startActivityForResult(intent, 6969);
		} catch(Exception e) {
			activity.onAccountRequestFailed(e);
		}
	}
}
