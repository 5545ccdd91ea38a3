/*
 * Slides the header up to fully shown (top margin 0) in 20-pixel steps every 4 ms, then sets state
 * 2, publishes 0 and calls onRefresh. For example, from margin 50 it publishes 30 and 10, then -10
 * stops the loop. All of doRefresh runs on the background thread.
 */
package com.melridor.fit.thirdparty;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Void, Integer, Void> {
	final RefreshableView view;
	
	RefreshTask(RefreshableView view) {
		this.view = view;
	}
	
	@Override
	protected Void doInBackground(Void... notUsed) {
		return doRefresh(notUsed);
	}
	
	protected Void doRefresh(Void... notUsed) {
		int topMargin = view.headerParams.topMargin;
		
		while (true) {
			topMargin -= 20;
			if (topMargin <= 0) {
				break;
			}
			
			publishProgress(topMargin);
			view.pauseFor(4);
		}
		
		// Set before publishing 0 so that updateHeaderState in applyProgress shows the refreshing
		// text.
		view.state = 2;
		publishProgress(0);
		if (view.refreshListener != null) {
			view.refreshListener.onRefresh();
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... topMargin) {
		applyProgress(topMargin);
	}
	
	protected void applyProgress(Integer... topMargin) {
		view.updateHeaderState();
		view.headerParams.topMargin = topMargin[0];
		view.headerView.setLayoutParams(view.headerParams);
	}
}
