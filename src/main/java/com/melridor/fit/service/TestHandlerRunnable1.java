/*
 * Self-repeating Runnable: each run logs a line, then posts itself again on testHandler1 after
 * testIntervalMs, so it keeps running until it is removed. A null handler throws inside the try,
 * which ends the chain.
 */
package com.melridor.fit.service;

import java.io.PrintWriter;
import java.io.StringWriter;

// 測試用Handler物件  所採用的Runnable物件
class TestHandlerRunnable1 implements Runnable {

	@Override
	public void run() {

		try {
			AutoSyncManager.logMessage("testHandlerRunnable1 is executed");
			AutoSyncManager.testHandler1.postDelayed(AutoSyncManager.testHandlerRunnable1, AutoSyncManager.testIntervalMs);
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AutoSyncManager.logMessage("testHandlerRunnable2 catch exception: " + errors.toString());
		}
	}
}
