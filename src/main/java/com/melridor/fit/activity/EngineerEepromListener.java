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
		// Each part is trimmed, so spaces around the comma are accepted, e.g. "3, 7".
		String testEepromString = input.getText().toString().trim();
		// The input must be "user,record". Fewer than two parts or a non-number is ignored.
		String[] strings = testEepromString.split(",");
		if (strings.length < 2) {
			return;
		}
		int testEEPROMUserID;
		int testEEPROMRecordID;
		try {
			testEEPROMUserID = Integer.valueOf(strings[0].trim()).intValue();
			testEEPROMRecordID = Integer.valueOf(strings[1].trim()).intValue();
		} catch (NumberFormatException e) {
			return;
		}
		
		// Test EEPROM
		activity.readMode = 1;
		activity.appendLog("[write] EEPROM Test: User:" + testEEPROMUserID + ", Record:" + testEEPROMRecordID);
		ScaleBleManager.requestUserRecord(testEEPROMUserID, testEEPROMRecordID);
	}
}
