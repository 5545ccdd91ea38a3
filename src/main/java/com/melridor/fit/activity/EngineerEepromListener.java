package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.ScaleBleManager;

/**
 * Reads one stored user record from the scale for an EEPROM test.
 */
class EngineerEepromListener implements android.content.DialogInterface.OnClickListener {
	EngineerEepromListener(Engineer_QC activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	final Engineer_QC activity;
	private final EditText input;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the ends of the input are trimmed. Spaces around the comma are rejected by
		// Integer.valueOf, so "3, 7" throws.
		String testEepromString = input.getText().toString().trim();
		// The input must be "user,record". Fewer than two parts throws.
		String[] strings = testEepromString.split(",");
		int testEEPROMUserID = Integer.valueOf(strings[0]).intValue();
		int testEEPROMRecordID = Integer.valueOf(strings[1]).intValue();
		
		// Test EEPROM
		activity.readMode = 1;
		activity.appendLog("[write] EEPROM Test: User:" + testEEPROMUserID + ", Record:" + testEEPROMRecordID);
		ScaleBleManager.requestUserRecord(testEEPROMUserID, testEEPROMRecordID);
	}
}
