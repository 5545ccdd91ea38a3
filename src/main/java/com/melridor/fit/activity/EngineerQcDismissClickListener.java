/*
 * Dialog button handler that takes no action of its own when clicked and only holds the engineer
 * QC reference.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EngineerQcDismissClickListener implements DialogInterface.OnClickListener {

	final Engineer_QC engineer;

	EngineerQcDismissClickListener(Engineer_QC engineer) {
		this.engineer = engineer;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
