/*
 * Writes one log line through HelperUtil.AddLog, tagged with SyncFlow.currentDeviceId and made of
 * "onCONNECTION_ERROR : " followed by the message given at construction.
 */
package com.melridor.fit.activity;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class ConnectionErrorLogTask implements Runnable {
    final BaseActivity activity;
    private final String message;

    ConnectionErrorLogTask(BaseActivity baseActivity, String str) {
        this.activity = baseActivity;
        this.message = str;
    }

    public void run() {
        HelperUtil.AddLog(SyncFlow.currentDeviceId, "onCONNECTION_ERROR : " + this.message);
    }
}
