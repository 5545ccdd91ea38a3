/*
 * Reads a user id from a dialog text field and, on confirm, logs the action and asks the scale
 * manager to clear that user's record.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.ScaleBleManager;

class EngineerQcCleanUserRecordClickListener implements DialogInterface.OnClickListener {

	final Engineer_QC engineer;
	private final EditText input;

	EngineerQcCleanUserRecordClickListener(Engineer_QC engineer, EditText input) {
		this.engineer = engineer;
		this.input = input;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		int id;
		try {
			id = Integer.valueOf(input.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		engineer.appendLog("[write] Clean User:" + id + " Record");
		ScaleBleManager.requestClearUserRecord(id);
	}
}
