/*
 * Records the show-weight choice for the setup screen's current family member, setting public or
 * private visibility from rb_ShowWeight's state; nothing is persisted here.
 */
package com.melridor.fit.activity;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melridor.fit.R;
import com.melridor.fit.constant.Visibility;

class FitSetupStepShowWeightListener implements CompoundButton.OnCheckedChangeListener {

	final FitSetupStepActivity activity;
	
	FitSetupStepShowWeightListener(FitSetupStepActivity activity) {
		this.activity = activity;
	}
	
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        RadioButton radio_ShowWeight = (RadioButton) activity.findViewById(R.id.rb_ShowWeight);
        if(radio_ShowWeight.isChecked())
        {
        	// familyMembers is static, and memberIndex must be a valid index into it or get
        	// throws.
        	FitSetupStepActivity.familyMembers.get(activity.memberIndex).privacy = Visibility.publish;
        }
        else
        {
        	FitSetupStepActivity.familyMembers.get(activity.memberIndex).privacy = Visibility.privacy;
        }		
	}
}
