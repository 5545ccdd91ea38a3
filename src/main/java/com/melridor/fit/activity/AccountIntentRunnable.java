/*
 * Turns a finished account-manager request into a screen: run() waits for the future's result
 * Bundle and takes the Intent stored under "intent". It then starts that Intent on LoginActivity
 * for a result with request code 6969. Any exception goes to LoginActivity.onAccountRequestFailed
 * instead.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;

class AccountIntentRunnable implements Runnable
{
  final LoginActivity activity;
  private final AccountManagerFuture future;

  AccountIntentRunnable(LoginActivity paramLoginActivity, AccountManagerFuture paramAccountManagerFuture)
  {
    this.activity = paramLoginActivity;
    this.future = paramAccountManagerFuture;
  }

  public void run()
  {
    try
    {
      // getResult blocks until the request completes. A missing entry or a non-Intent value under
      // "intent" fails here and falls into the catch.
      Intent localIntent = (Intent)((Bundle)this.future.getResult()).get("intent");
      this.activity.startActivityForResult(localIntent, 6969);
      return;
    }
    catch (Exception localException)
    {
      this.activity.onAccountRequestFailed(localException);
    }
  }
}
