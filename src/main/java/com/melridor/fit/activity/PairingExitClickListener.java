/*
 * Leaves the CareX pairing screen from a dialog button by opening MyDeviceActivity and finishing
 * the pairing activity.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.Intent;

class PairingExitClickListener implements DialogInterface.OnClickListener {
	final ConnectCareXStepPairing pairing;

	PairingExitClickListener(ConnectCareXStepPairing pairing) {
		this.pairing = pairing;
	}

	/**
	 * With FLAG_ACTIVITY_SINGLE_TOP a MyDeviceActivity already on top is
	 * reused, not stacked.
	 */
	public void onClick(DialogInterface dialogInterface, int i) {
		Intent intent = (new Intent()).setClass(pairing, MyDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pairing.startActivity(intent);
		// Finishing after startActivity takes the pairing screen off the back stack, so Back from
		// MyDeviceActivity does not return to it.
		pairing.finish();
	}
}
