/*
 * Runnable that, when run, shows BindActivity's progress dialog by calling its show method with
 * true.
 */
package com.melridor.fit.activity;

class ShowLoadingRunnable implements Runnable {

    final  BindActivity activity;

    ShowLoadingRunnable(BindActivity paramBindActivity)
  	{
      this.activity = paramBindActivity;
  	}

    public void run()
    {
       this.activity.progressDialog.show(true);
    }
}
