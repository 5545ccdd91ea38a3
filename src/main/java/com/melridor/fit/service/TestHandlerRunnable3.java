/*
 * Self-repeating Runnable: each run logs a line, then posts itself again on testHandler3 after
 * testIntervalMs. A null handler throws inside the try, where the exception is logged and the
 * chain ends.
 */
package com.melridor.fit.service;

import java.io.PrintWriter;
import java.io.StringWriter;

class TestHandlerRunnable3 implements Runnable {

	@Override
	public void run() {

		try {
			AutoSyncManager.logMessage("testHandlerRunnable3 is executed");
			AutoSyncManager.testHandler3.postDelayed(AutoSyncManager.testHandlerRunnable3, AutoSyncManager.testIntervalMs);
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AutoSyncManager.logMessage("testHandlerRunnable3 catch exception: " + errors.toString());
		}
	}
}
