/*
 * Handles the reply of a request started from BindActivity: the overload taking an error shows a
 * toast and dismisses the progress dialog, while the other passes the response text to
 * WechatLoginPostRunnable on a new thread.
 */
package com.melridor.fit.activity;

import android.widget.Toast;

import com.c.a.b.b_2;
import com.c.a.c.a.d_2;
import com.c.a.c.h;

class WechatLoginCallback extends d_2<String> {

    final BindActivity activity;

    WechatLoginCallback(BindActivity paramBindActivity)
    {
       this.activity = paramBindActivity;
    }

    public void a(b_2 error, String paramString)
    {
      // The error text is shown with a literal "1" appended.
      Toast.makeText(this.activity, new StringBuilder(String.valueOf(error.getMessage())).append("1").toString(), Toast.LENGTH_SHORT).show();
      this.activity.progressDialog.dismiss();
    }

    public void a(h<String> response)
    {
      // The server post runs on its own thread, so this callback returns at once; results come
      // back through the activity's handler.
      new Thread(new WechatLoginPostRunnable(this, response.a)).start();
    }
}
