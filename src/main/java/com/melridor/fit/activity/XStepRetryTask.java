/*
 * Restarts scanning through activity.startScan, so a retry can be posted to a handler.
 */
package com.melridor.fit.activity;

class XStepRetryTask implements Runnable {

    final ConnectCareXStepActivity activity;

    XStepRetryTask(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startScan();
    }
}
