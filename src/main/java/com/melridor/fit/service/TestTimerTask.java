/*
 * TimerTask whose run only writes a log line, catching any Exception and logging its stack trace
 * so the exception does not end the Timer thread.
 */
package com.melridor.fit.service;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimerTask;

public class TestTimerTask extends TimerTask {

	@Override
	public void run() {
		try {
			AutoSyncManager.logMessage("testTimerTask is executed");
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AutoSyncManager.logMessage("testTimerTask catch exception: " + errors.toString());
		}
	}
}
