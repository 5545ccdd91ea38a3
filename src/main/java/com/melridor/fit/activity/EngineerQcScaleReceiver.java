/*
 * Receives each scale broadcast, takes the serialized Attachment from its extras and passes that
 * attachment's id, name and data to the engineer screen's raw-data handler.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melridor.fit.ui.data.Attachment;

class EngineerQcScaleReceiver extends BroadcastReceiver {

	final Engineer_QC engineer;

	EngineerQcScaleReceiver(Engineer_QC engineer) {
		this.engineer = engineer;
	}
	
	public void onReceive(Context context, Intent dataIntent) {
		Bundle b = dataIntent.getExtras();
		// If the intent has no extras, or no entry under this key, b or at is null and the next
		// step throws.
		Attachment at = (Attachment) b.getSerializable("SCALE_BROATCAST_STRING");
		engineer.onRawData(at.id, at.name, at.data);
	}
}
