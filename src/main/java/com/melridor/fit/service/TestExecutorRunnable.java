/*
 * Runnable that only writes a log line through AutoSyncManager.logMessage; any Exception is caught
 * and logged with its stack trace.
 */
package com.melridor.fit.service;

import java.io.PrintWriter;
import java.io.StringWriter;

class TestExecutorRunnable implements Runnable {

	@Override
	public void run() {

		try {
			AutoSyncManager.logMessage("testExecutorRunnable is executed");
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AutoSyncManager.logMessage("testExecutorRunnable catch exception: " + errors.toString());
		}
	}
}
