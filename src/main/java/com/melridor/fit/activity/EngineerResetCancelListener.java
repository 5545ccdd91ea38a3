package com.melridor.fit.activity;

import android.content.DialogInterface;

/**
 * Click handler for an Engineer_QC dialog whose onClick is empty; the activity field is never
 * read.
 */
class EngineerResetCancelListener implements android.content.DialogInterface.OnClickListener {
	EngineerResetCancelListener(Engineer_QC activity) {
		this.activity = activity;
	}
	
	final Engineer_QC activity;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
