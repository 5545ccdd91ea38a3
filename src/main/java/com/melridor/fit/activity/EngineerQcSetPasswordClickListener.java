/*
 * On confirm, stores the typed text as bytes on the engineer screen, marks the loopback run as
 * active and schedules its retry task ten seconds later.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class EngineerQcSetPasswordClickListener implements DialogInterface.OnClickListener {

	final Engineer_QC engineer;
	private final EditText input;
	
	EngineerQcSetPasswordClickListener(Engineer_QC engineer, EditText input) {
		this.engineer = engineer;
		this.input = input;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		// The limit counts characters, not bytes. getBytes uses the default charset, so 16
		// non-ASCII characters can give more than 16 bytes. Empty text passes and stores zero
		// bytes.
		if(input.getText() != null && input.getText().length() <= 16) {
			String password = input.getText().toString();
			engineer.dataBytes = password.getBytes();
			engineer.loopbackRunning = true;
			engineer.handler21.postDelayed(engineer.loopbackRetryTask, 10000);
		}
	}
}
