/*
 * Saves the show-weight choice for the device detail screen. The radio button state becomes public
 * or private visibility on the shown record, which is then stored through the data manager.
 */
package com.melridor.fit.activity;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.Visibility;

class FitDeviceDetailShowWeightListener implements CompoundButton.OnCheckedChangeListener {

	final FitDeviceDetailActivity activity;
	
	FitDeviceDetailShowWeightListener(FitDeviceDetailActivity activity) {
		this.activity = activity;
	}
	
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        if (activity.device == null) {
        	return;
        }
        // The code reads the radio button directly instead of arg1, so the result depends only on
        // rb_ShowWeight's state and not on which button raised the event.
        RadioButton radio_ShowWeight = (RadioButton) activity.findViewById(R.id.rb_ShowWeight);
        if(radio_ShowWeight.isChecked())
        {
        	activity.device.privacy = Visibility.publish;
        }
        else
        {
        	activity.device.privacy = Visibility.privacy;
        }
        SyncFlow.dataManager.updateMember(activity.device, EditAction.none); 
	}
}
