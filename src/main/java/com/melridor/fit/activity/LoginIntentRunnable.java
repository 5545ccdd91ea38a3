package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

class LoginIntentRunnable implements Runnable {
	
	final LoginActivity activity;
	
	LoginIntentRunnable(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			// Blocking wait for the account result. Failures are printed, close the progress and are shown to the user.
			Bundle result = (Bundle) activity.accountFuture.getResult();
			Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
			activity.startActivityForResult(intent, 6969);
		} catch(Exception e) {
			System.out.println(e);
			activity.onAccountRequestFailed(e);
		}
	}
}
