/*
 * Animates the pull-to-refresh header back to its hidden position. doInBackground lowers the top
 * margin by 20 pixels every 4 ms, and onProgressUpdate applies each step to the header on the UI
 * thread. onPostExecute then sets the margin to restingMargin and sets state to 3, which is DONE
 * in RefreshableView.
 */
package com.melridor.fit.thirdparty;

import android.os.AsyncTask;

class CollapseTask extends AsyncTask<Void, Integer, Integer> {
	final RefreshableView view;
	
	CollapseTask(RefreshableView view) {
		this.view = view;
	}
	
	@Override protected Integer doInBackground(Void... notUsed) {
		return doCollapse(notUsed);
	}
	
	protected Integer doCollapse(Void... notUsed) {
		int topMargin = view.headerParams.topMargin;
		
		while (true) {
			topMargin -= 20;
			// For example, with margin 50 and resting -60 the loop publishes 30, 10, -10, -30 and
			// -50, then -70 passes -60, so -60 is returned.
			if (topMargin <= view.restingMargin) {
				return view.restingMargin;
			}
			
			publishProgress(topMargin);
			view.pauseFor(4);
		}
	}
	
	@Override protected void onProgressUpdate(Integer... topMargin) {
		applyProgress(topMargin);
	}
	
	protected void applyProgress(Integer... topMargin) {
		view.headerParams.topMargin = topMargin[0];
		view.headerView.setLayoutParams(view.headerParams);
	}
	
	@Override protected void onPostExecute(Integer topMargin) {
		finishCollapse(topMargin);
	}
	
	protected void finishCollapse(Integer topMargin) {
		view.headerParams.topMargin = topMargin;
		view.headerView.setLayoutParams(view.headerParams);
		view.state = 3;
	}
}
