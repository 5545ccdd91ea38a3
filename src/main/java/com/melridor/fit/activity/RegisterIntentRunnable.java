package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the Intent that the pending add-account request on RegisterActivity returns, with request
 * code 6969.
 */
class RegisterIntentRunnable
  implements Runnable
{
  final RegisterActivity activity;

  RegisterIntentRunnable(RegisterActivity paramRegisterActivity)
  {
    this.activity = paramRegisterActivity;
  }

  public void run()
  {
    try
    {
      Intent localIntent = (Intent)((Bundle)this.activity.addAccountFuture.getResult()).get("intent");
      this.activity.startActivityForResult(localIntent, 6969);
      return;
    }
    catch (Exception localException)
    {
      // Unlike the login flow, a failure here is only logged; the user gets no callback or
      // message.
      localException.printStackTrace();
    }
  }
}
