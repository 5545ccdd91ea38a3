/*
 * Closes the engineer QC activity whenever the dialog it is attached to is cancelled instead of
 * being answered with a button.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EngineerQcCancelListener implements DialogInterface.OnCancelListener {
	
	final Engineer_QC engineer;

	EngineerQcCancelListener(Engineer_QC engineer) {
		this.engineer = engineer;
	}
	
	public void onCancel(DialogInterface arg0) {
		engineer.finish();
	}
}
