/*
 * Click handler for a CareOneDeviceDetailActivity dialog whose onClick takes no action at all when
 * the button is pressed.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EmptyCareOneDialogClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	EmptyCareOneDialogClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		
	}

}
