/*
 * Confirm handler for the scale-id override dialog: it sends the member index and one-based scale
 * id to the setup step and finishes the id screen, although another stored scale already has that
 * id.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.melridor.fit.R;

class ChooseFitScaleOverrideYesListener implements DialogInterface.OnClickListener {
	final ChooseFitScaleIdItemClickListener parent;
	private final int position;
	
	ChooseFitScaleOverrideYesListener(ChooseFitScaleIdItemClickListener p, int position) {
		this.parent = p;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// position is stored zero-based, so row 0 is sent as scale id 1, the same as the path with
		// no duplicate.
		Intent intent2FitMemberId = new Intent().setClass(parent.activity, FitSetupStepActivity.class)
				.putExtra(parent.activity.getString(R.string._KEY_CHOICE_MEMBER_), parent.activity.selectedIndex)
				.putExtra(parent.activity.getString(R.string._KEY_CHOICE_SCALES_ID_), position + 1)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		parent.activity.startActivity(intent2FitMemberId);
		parent.activity.finish();
	}
}
