/*
 * Handles a tap on a scale-id row, where the row position plus one is the scale id. Stored
 * Scale100 devices not marked deleted are checked for that id. A match opens a confirm dialog that
 * handles the rest; otherwise the member index and scale id go straight to the setup step and this
 * screen finishes.
 */
package com.melridor.fit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

class ChooseFitScaleIdItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseFitScaleIdActivity activity;
	ChooseFitScaleIdItemClickListener(ChooseFitScaleIdActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Check stored devices for a duplicated scale id
		boolean hasDuplicatedScaleId = false;
		// Holds the last parsed id; 0 stands for a missing key or bad JSON and never matches,
		// since position + 1 is at least 1.
		int scaleId = 0;
		for(DeviceInfoEntry deviceInfo : SyncFlow.dataManager.getAllDevices()){
			if(deviceInfo.getModifyState() != EditAction.delete && 
					deviceInfo.deviceType == DeviceType.Scale100){
				try {
					scaleId = new JSONObject(deviceInfo.details).optInt("scale100id", 0);
				} catch (JSONException e) {
					e.printStackTrace();
					scaleId = 0;
				}
				// Ids are one-based: position 0 is scale id 1, so a stored scale100id of 3 matches
				// position 2. The loop keeps going after a match.
				if(position + 1 == scaleId){
					hasDuplicatedScaleId = true;
				}
			}
		}
		
		// The yes listener gets position so it can send the same id after confirming; the no
		// listener only closes the dialog.
		if(hasDuplicatedScaleId){
	    	Dialog alertDoubleCheck = HelperUtil.ShowCustomizeDialog(
					activity, 
					null, 
					activity.getString(R.string.string_device_id_override), 
					activity.getString(R.string.string_ok), 
					activity.getString(R.string.string_cancel), 
					new ChooseFitScaleOverrideYesListener(this, position), 
					new ChooseFitScaleOverrideNoListener(this), 
					null);
	    	alertDoubleCheck.show();
		}else{
			Intent intent2FitMemberId = new Intent().setClass(activity, FitSetupStepActivity.class)
					.putExtra(activity.getString(R.string._KEY_CHOICE_MEMBER_), activity.selectedIndex)
					.putExtra(activity.getString(R.string._KEY_CHOICE_SCALES_ID_), position + 1)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent2FitMemberId);
			activity.finish();
		}
	}
}
