package com.melridor.fit;

import android.widget.Toast;

/**
 * Shows a sync status text as a short Toast. SyncFlow.showStatusMessage posts it to the UI thread.
 */
class StatusMessageRunnable implements Runnable {
	private final String text;

	StatusMessageRunnable(String text) {
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(SyncFlow.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
