/*
 * Click handler for an Engineer_QC dialog that does nothing; the stored activity reference is
 * never read.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EngineerEepromCancelListener implements android.content.DialogInterface.OnClickListener {
	EngineerEepromCancelListener(Engineer_QC activity) {
		this.activity = activity;
	}
	
	final Engineer_QC activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
