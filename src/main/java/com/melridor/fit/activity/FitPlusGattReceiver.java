/*
 * Drives the Fit Plus connection steps from GATT broadcasts. The failure actions share one retry
 * counter on the activity and start a rescan. When services are discovered, the step runnable is
 * scheduled. A characteristic success records the device, stops the scan and both pending timers
 * and swaps the stored records, and actions with empty branches are ignored.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.R;

class FitPlusGattReceiver extends BroadcastReceiver {
	final ConnectFitPlusStepActivity activity;

	FitPlusGattReceiver(ConnectFitPlusStepActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Failures retry the scan up to 10 times before the search is reported as failed
		if(action.equals("ACTION_GATT_CONNECTED_FIT_PLUS"));
		else if(action.equals("ACTION_GATT_DISCONNECTED_FIT_PLUS")) {
			// Worked trace: with counter at 9, a failure raises it to 10 and rescans, and the next
			// failure sees 10 and posts the search timeout instead; the same check repeats for
			// each failure action.
			if(activity.counter < 10) {
				activity.counter++;
				activity.startFitPlusScan();
			} else {
				activity.searchTimeoutHandler.post(activity.searchTimeoutRunnable);
			}
		} else if(action.equals("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS")) {
			// The step runs 1000 ms later, and the success branch below removes it if it has not
			// run yet.
			activity.stepHandler.postDelayed(activity.stepRunnable, 1000L);
		} else if (action.equals("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS")) {
			if (activity.counter < 10) {
				activity.counter++;
				activity.startFitPlusScan();
			} else {
				activity.searchTimeoutHandler.post(activity.searchTimeoutRunnable);
			}
		} else if(action.equals("ACTION_DATA_AVAILABLE_FIT_PLUS"));
		else if(action.equals("EXTRA_DATA_FIT_PLUS"));
		else if(action.equals("ACTION_WRITE_CALLBACK"));
		else if(action.equals("ACTION_READ_CALLBACK"));
		else if(action.equals("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR")) {
			if(activity.counter < 10) {
				activity.counter++;
				activity.startFitPlusScan();
			} else {
				activity.searchTimeoutHandler.post(activity.searchTimeoutRunnable);
			}
		} else if(action.equals("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS")) {
			// If the scanner holds no address, the previously selected address is kept.
			if (activity.fitPlusScanner.deviceAddress != null)
				activity.selectedAddress = activity.fitPlusScanner.deviceAddress;
			activity.fitPlusScanner.stopScan();
			// Removing both pending callbacks stops a timeout or a delayed step from firing after
			// the success.
			activity.searchTimeoutHandler.removeCallbacks(activity.searchTimeoutRunnable);
			activity.stepHandler.removeCallbacks(activity.stepRunnable);
			activity.deleteScale100Record();
			activity.saveFitPlusRecord();
			activity.setContentView(R.layout.layout_connect_fitplus_search_success_step);
		} else if(action.equals("ACTION_NOT_FOUND_DEVICES")) {
			if(activity.counter < 10) {
				activity.counter++;
				activity.startFitPlusScan();
			} else {
				activity.searchTimeoutHandler.post(activity.searchTimeoutRunnable);
			}
		}
	}
}
