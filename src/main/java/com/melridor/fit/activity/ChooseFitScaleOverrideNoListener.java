/*
 * Cancel handler for the scale-id override dialog: it only dismisses, so the user stays on the id
 * list to pick again.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ChooseFitScaleOverrideNoListener implements DialogInterface.OnClickListener {
	final ChooseFitScaleIdItemClickListener parent;
	
	ChooseFitScaleOverrideNoListener(ChooseFitScaleIdItemClickListener p) {
		this.parent = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
