/*
 * Reads a user id from a dialog field and, on confirm, logs it and requests that user's settings
 * from the scale manager.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.ScaleBleManager;

class EngineerQcWriteUserSettingClickListener implements DialogInterface.OnClickListener {

	final Engineer_QC engineer;
	private final EditText input;

	EngineerQcWriteUserSettingClickListener(Engineer_QC engineer, EditText input) {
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
		engineer.appendLog("[write] Get User:" + id + " Setting");
		ScaleBleManager.requestSetting(id);
	}
}
