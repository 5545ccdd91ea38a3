/*
 * Deletes the record being edited, then sets the current member's weight from the first of that
 * member's remaining records and saves the member before leaving the screen.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;

import java.util.ArrayList;

class WeightDeleteOkListener implements android.content.DialogInterface.OnClickListener {
	WeightDeleteOkListener(EditWeightActivity activity) {
		this.activity = activity;
	}

	final EditWeightActivity activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SyncFlow.dataManager.updateWeight(activity.weightRecord, EditAction.delete);
		MemberProfile sMemberProfile = SyncFlow.getCurrentMember();
		ArrayList<WeightRecord> weightRecords = SyncFlow.dataManager.getWeightsDescending(sMemberProfile.getMemberId());
		// Member weight follows the first remaining record
		if (weightRecords.size() > 0)
		{				
			sMemberProfile.setWeight(weightRecords.get(0).getWeight());
			SyncFlow.dataManager.updateMember(sMemberProfile, EditAction.modify);
		}			
		// The screen is left whether or not a record remained; with none, the member is not
		// updated.
		activity.onBackPressed();
		
		dialog.dismiss();
	}
}
