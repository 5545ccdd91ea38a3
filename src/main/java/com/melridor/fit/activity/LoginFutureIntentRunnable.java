/*
 * Blocks on the account-manager future it was given, then starts the intent from its result for
 * request code 6969 and reports any failure to the activity.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;

class LoginFutureIntentRunnable implements Runnable {
	
	final LoginActivity activity;
	private final AccountManagerFuture future;
	
	LoginFutureIntentRunnable(LoginActivity activity, AccountManagerFuture future) {
		this.activity = activity;
		this.future = future;
	}
	
	/**
	 * Like the other login runnables, but waits on the future passed in rather than
	 * activity.accountFuture.
	 */
	public void run() {
		try {
			// The future is a raw type, so getResult returns Object. If the result is not a
			// Bundle, this cast throws ClassCastException, which the catch below handles.
			Bundle result = (Bundle) future.getResult();
			Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);									
			activity.startActivityForResult(intent, 6969);
		} catch(Exception e) {
			activity.onAccountRequestFailed(e);
		}
	}
}
