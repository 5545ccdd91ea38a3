/*
 * Uncaught-exception handler that prints the stack trace to standard error and writes it to the
 * app log through FitUtils. It then passes the exception on to the default handler that was in
 * place when this object was built.
 */
package com.melridor.fit;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FitExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHander = null;
	
	public FitExceptionHandler() {
		// Captured at construction, so the handler passed on to is whichever default existed at
		// that moment.
		defaultHander = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		System.err.println(writer);
		String stackTrace = writer.toString();

		FitUtils.logMessage(SyncFlow.getContext(), "[FitUncaughtExceptionHandler], " + stackTrace);

		this.defaultHander.uncaughtException(thread, ex);

	}

}
