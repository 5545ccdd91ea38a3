/*
 * Parses an "id,index" pair from a dialog field, logs the request and asks the scale manager for
 * that user's stored record.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.ScaleBleManager;

class EngineerQcWriteUserRecordClickListener implements DialogInterface.OnClickListener {

	final Engineer_QC engineer;
	private final EditText input;
	
	EngineerQcWriteUserRecordClickListener(Engineer_QC engineer, EditText input) {
		this.engineer = engineer;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		try
		{
			String parms = input.getText().toString();
			if(parms != null) {
				// trim strips outer whitespace and replace removes the spaces inside, so "2, 5"
				// becomes "2,5" and splits into id 2 and index 5. "2,5," also yields two fields,
				// because split drops trailing empty strings.
				parms = parms.trim().replace(" ", "");
				String[] results = parms.split(",");
				
				// Any other field count is ignored. A non-numeric field ends up in the catch
				// below, which logs it.
				if(results.length == 2) {
					int id = Integer.valueOf(results[0]);
					int index = Integer.valueOf(results[1]);
					
					engineer.appendLog("[write] Get User:" + id + ",Record:" + index);
					ScaleBleManager.requestUserRecord(id, index);
				}
			}
		} catch (Exception e) {
			engineer.appendLog("[write] Invalid input: " + e.getMessage());
		}
	}
}
