/*
 * Ends a failed Fit Plus search by cancelling the pending search timeout, stopping the scanner and
 * showing the search-failed layout.
 */
package com.melridor.fit.activity;

import com.melridor.fit.R;

class SearchFailRunnable implements Runnable {
	final ConnectFitPlusStepActivity activity;

	SearchFailRunnable(ConnectFitPlusStepActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.searchTimeoutHandler.removeCallbacks(activity.searchTimeoutRunnable);
		activity.fitPlusScanner.stopScan();
		activity.setContentView(R.layout.layout_connect_fitplus_search_fail_step);
	}
}
