/*
 * Calls the activity's onNextClick with a null view, so the step can be started from a handler.
 */
package com.melridor.fit.activity;

class NextClickTask implements Runnable {

    final ConnectCareXStepActivity activity;

    NextClickTask(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onNextClick(null);
    }
}
