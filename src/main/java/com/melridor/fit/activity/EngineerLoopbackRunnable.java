/*
 * Resends activity.dataBytes as a loopback request when the scale is connected and skips silently
 * otherwise; the copied range is used only to build the log text.
 */
package com.melridor.fit.activity;

import com.melridor.fit.ScaleBleManager;

import java.util.Arrays;

class EngineerLoopbackRunnable implements Runnable {
	EngineerLoopbackRunnable(Engineer_QC activity) {
		this.activity = activity;
	}

	final Engineer_QC activity;

	@Override
	public void run() {
		if (ScaleBleManager.isConnected) {
			activity.appendLog("[write] Auto Loopback:"
					+ new String(Arrays.copyOfRange(activity.dataBytes, 0,
							activity.dataBytes.length)));
			ScaleBleManager.requestLoopback(activity.dataBytes);
		}
	}
}
