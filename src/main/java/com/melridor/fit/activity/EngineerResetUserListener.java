/*
 * Writes a fixed setting to the scale for the typed user ID and logs the values first.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.ScaleBleManager;

class EngineerResetUserListener implements android.content.DialogInterface.OnClickListener {
	EngineerResetUserListener(Engineer_QC activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	final Engineer_QC activity;
	private final EditText input;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{	
		// Non-numeric input throws NumberFormatException, which is caught here and ends the click.
		int setUserId;
		try {
			// The text is not trimmed, so a number with surrounding spaces is rejected like any
			// other non-number.
			setUserId = Integer.valueOf(input.getText().toString()).intValue();
		} catch (NumberFormatException e) {
			return;
		}
		activity.appendLog("[write] Reset User:" + setUserId + ", age:" + 30 + ", sex:" + "\u7537" + ", \u516c\u5236, \u516c\u958b, height:" + 180);
		// Only the user ID varies; age 30, the three flags of 1 and the height bytes are fixed,
		// and the age and height in the log line match these arguments.
		ScaleBleManager.requestSetSetting(setUserId, 30, 1, 1, 1, new byte[] {'1', '8', '0', '0'});		
	}
}
