/*
 * Polls the setup activity's state once per message. Success opens the device list and finishes
 * setup, failed or none shows a device-find error, and any other state reschedules the poll.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melridor.fit.R;
import com.melridor.fit.constant.CareCommand;

class FitSetupStepMessageHandler extends Handler {

	final FitSetupStepActivity activity;

	FitSetupStepMessageHandler(FitSetupStepActivity activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		// Removing queued messages first means at most one poll is pending once this message is
		// handled.
		activity.stateHandler.removeCallbacksAndMessages(null);
	    if(activity.state == CareCommand.success) {
	    	activity.settingsHelper.dismiss();
	    	// With SINGLE_TOP, an existing MyDeviceActivity at the top of the stack is reused
	    	// rather than stacked again.
	    	activity.startActivity(new Intent().setClass(activity, MyDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	    	activity.finish();
	    } else if(activity.state == CareCommand.failed || activity.state == CareCommand.none) {
	    	activity.settingsHelper.dismiss();
	        activity.logError(activity.getString(R.string.string_device_find_error), null, activity);
	    } else {
	    	// still in progress, poll again in a second
	    	activity.stateHandler.sendEmptyMessageDelayed(0, 1000);
	    }	
	}
}
