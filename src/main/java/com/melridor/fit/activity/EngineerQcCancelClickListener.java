/*
 * Dialog click handler for the engineer QC screen with an empty body, so a click runs nothing
 * here.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EngineerQcCancelClickListener implements DialogInterface.OnClickListener {
	
	final Engineer_QC engineer;

	EngineerQcCancelClickListener(Engineer_QC engineer) {
		this.engineer = engineer;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    }
}
