package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.R;

class ChooseFitMemberItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseFitMemberStepActivity activity;
	
	ChooseFitMemberItemClickListener(ChooseFitMemberStepActivity a) {
		activity = a;
	}
	
	/**
	 * Passes the picked member's id, which ChooseFitScaleIdActivity turns into its list position.
	 * Finishing removes this step from the back stack.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent2FitMemberId = new Intent().setClass(activity, ChooseFitScaleIdActivity.class)
				.putExtra(activity.getString(R.string._KEY_CHOICE_MEMBER_), (int) ChooseFitMemberStepActivity.familyMembers.get(position).memberId).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent2FitMemberId);
		activity.finish();
	}
}
