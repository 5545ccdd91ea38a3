/*
 * Sends the typed text to the scale as a loopback request, logging it first.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.ScaleBleManager;

class EngineerLoopbackListener implements android.content.DialogInterface.OnClickListener {
	EngineerLoopbackListener(Engineer_QC activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	final Engineer_QC activity;
	private final EditText input;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Loopback text is limited to 16 characters
		if (input.getText() != null && input.getText().length() <= 16) {
			String loopbackString = input.getText().toString();
			// getBytes uses the platform charset, which is UTF-8 on Android, so text within the
			// 16-character limit can still give more than 16 bytes when it is not ASCII.
			byte[] byteArray = loopbackString.getBytes();
			activity.appendLog("[write] Loopback:" + loopbackString);
			ScaleBleManager.requestLoopback(byteArray);
		}			
	}
}
