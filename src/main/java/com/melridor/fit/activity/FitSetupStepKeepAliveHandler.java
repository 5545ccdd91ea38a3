/*
 * Each message sends a loopback request to the scale and re-arms an eight-second timeout, but only
 * while AppConfig.retryCount is at most 25.
 */
package com.melridor.fit.activity;

import android.os.Handler;
import android.os.Message;

import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.constant.AppConfig;

class FitSetupStepKeepAliveHandler extends Handler {

	final FitSetupStepActivity activity;
	
	FitSetupStepKeepAliveHandler(FitSetupStepActivity activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		if(AppConfig.retryCount <= 25) {
			// Clearing the queue first leaves one pending timeout message rather than one per
			// call.
			activity.timeoutHandler.removeCallbacksAndMessages(null);
			ScaleBleManager.requestLoopback("Super".getBytes());
			activity.timeoutHandler.sendEmptyMessageDelayed(0, 8000);
		}
	}
}
