/*
 * Self-repeating Runnable: each run logs a line, then posts itself again on testHandler2 after
 * testIntervalMs. A null handler throws inside the try, where the exception is logged and the
 * chain ends.
 */
package com.melridor.fit.service;

import java.io.PrintWriter;
import java.io.StringWriter;

class TestHandlerRunnable2 implements Runnable {

	@Override
	public void run() {

		try {
			AutoSyncManager.logMessage("testHandlerRunnable2 is executed");
			AutoSyncManager.testHandler2.postDelayed(AutoSyncManager.testHandlerRunnable2, AutoSyncManager.testIntervalMs);
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AutoSyncManager.logMessage("testHandlerRunnable2 catch exception: " + errors.toString());
		}
	}
}
