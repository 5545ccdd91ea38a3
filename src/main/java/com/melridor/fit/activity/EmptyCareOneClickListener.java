/*
 * Dialog click handler with an empty onClick, keeping a reference to the
 * CareOneDeviceDetailActivity it was built with.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EmptyCareOneClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	EmptyCareOneClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		
	}

}
