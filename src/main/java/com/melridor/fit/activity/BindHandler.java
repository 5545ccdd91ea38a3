/*
 * Handles the result message of a bind attempt. It always closes the progress dialog first. For
 * messages whose what is 0, arg1 is read as a status: 200 marks the account as bound and stores
 * the activity's cookie as the user id. Any other value marks it unbound and shows the text
 * carried in obj. The bind images are then redrawn in both cases.
 */
package com.melridor.fit.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melridor.fit.R;

import tw.com.velrenia.data.StringMessageData;

class BindHandler extends Handler {
    final BindActivity activity;

    BindHandler(final BindActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        // This runs for every message, including those whose what is not 0.
        activity.progressDialog.dismiss();
        if (msg.what == 0) {
            System.out.println(">>>>" + msg.what + ">>" + msg.arg1 + msg.obj);
            if (msg.arg1 == 200) {
                activity.wechatBound = true;
                activity.app.setUserGid(activity.getSetCookie());
                Toast                                         .makeText(
                                activity,
                                activity.getString(R.string.string_bind_success),
                                Toast.LENGTH_SHORT).show();
            } else {
                activity.wechatBound = false;
                // On failure, obj must hold a StringMessageData; any other type would throw a
                // ClassCastException here.
                StringMessageData data = (StringMessageData) msg.obj;
                Toast
                        .makeText(activity, data.message,
                                Toast.LENGTH_LONG).show();
            }
            activity.updateBindImages();
        }
    }
}
