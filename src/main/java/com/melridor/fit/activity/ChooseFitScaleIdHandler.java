/*
 * Handler that, while the shared AppConfig.retryCount is 25 or less, sends a loopback request to
 * the scale and queues an empty message on the activity's handler13 for 8 seconds later.
 */
package com.melridor.fit.activity;

import android.os.Handler;
import android.os.Message;

import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.constant.AppConfig;

class ChooseFitScaleIdHandler extends Handler {
	final ChooseFitScaleIdActivity activity;
	
	ChooseFitScaleIdHandler(ChooseFitScaleIdActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void handleMessage(Message msg) {
		if (AppConfig.retryCount <= 25) {
	    	// Clearing handler13 first leaves one pending message instead of a growing queue.
	    	activity.handler13.removeCallbacksAndMessages(null);
	    	ScaleBleManager.requestLoopback("Super".getBytes());
	    	activity.handler13.sendEmptyMessageDelayed(0, 8000);
		}
	}
}
