/*
 * Starts BindSocialAccountTask with BindActivity's qrContent and openId as read at run time; the
 * task posts them as serviceUID and serviceAccessToken.
 */
package com.melridor.fit.activity;

class StartSocialLoginRunnable implements Runnable {

    final QqAuthListener listener;

    StartSocialLoginRunnable(QqAuthListener paramListener)
    {
      this.listener = paramListener;
    }

    public void run()
    {
       new BindSocialAccountTask(this.listener.activity).execute(new String[] { this.listener.activity.qrContent, this.listener.activity.openId });
    }
}
