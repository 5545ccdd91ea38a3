/*
 * Dialog click handler with an empty onClick, holding the CareFirmwareUpdateFail screen that
 * created it.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class EmptyFirmwareFailClickListener implements DialogInterface.OnClickListener {
	final CareFirmwareUpdateFail fail;
	
	EmptyFirmwareFailClickListener(final CareFirmwareUpdateFail theFail) {
		fail = theFail;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
	
}
