/*
 * Lets the user pick which kind of device to pair and sends each choice to its connection-step
 * screen. The three CARE buttons first call hasCareDevice, which fetches the current member's
 * devices through SyncFlow.dataManager. If a device from one of the CARE product lines is already
 * there, a replace-or-cancel dialog is shown instead of moving on; otherwise the step screen opens
 * directly. The scale, Fit Plus and blood-pressure buttons skip that check, and the blood-pressure
 * path first sets static state on BpmConnectionManager. Every step screen is started with the
 * add-device extra set to true.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.constant.PendingAction;

import java.util.ArrayList;

import tw.com.velrenia.util.HelperUtil;

public class AddWhichDeviceActivity extends BaseActivity
{
	/**
	 * Overwritten by each hasCareDevice call with the list it fetched; no other method here reads
	 * it.
	 */
	private ArrayList<DeviceInfoEntry> devices;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.addwhichdeviceactivity);

	}
	@Override
	public void onBackClick(View v)
	{
		onBackPressed();
	}
	
	
	/**
	 * Stops at the first device whose productLine matches one of the three CARE lines and returns
	 * true; a null or empty list returns false.
	 */
	private boolean hasCareDevice(){
		boolean isCareDeviceExist =  false;
		devices = SyncFlow.dataManager.getUnsyncedDevices(SyncFlow.getCurrentMemberId());
		if(devices != null && devices.size() != 0)
		{
			for (DeviceInfoEntry device : devices)
			{
				if (device.productLine.equals("MelriDor_CARE")||
					device.productLine.equals("MelriDor_CAREX")||
					device.productLine.equals("MelriDor_CAREONE"))
				{
					isCareDeviceExist = true;
					break;
				}
			}
		}
		return isCareDeviceExist;
	}

	public void onAddCareClicked(View v)
	{	
		boolean isCareDeviceExist =  hasCareDevice();
			
		// The two listeners receive this activity and handle the replace and cancel buttons; each
		// CARE button passes its own pair of listener classes.
		if(isCareDeviceExist){
			HelperUtil.ShowCustomizeDialog(this, null,
				getString(R.string.string_replace_care_use_now), 
				getString(R.string.string_replace_it), 
				getString(R.string.string_cancel), 
				new ReplaceCareClickListener(this), 
				new AddWhichDeviceCancelListener(this), null).show();
		}else{
			// FLAG_ACTIVITY_SINGLE_TOP reuses the step screen if it is already on top of the task
			// rather than stacking a second copy.
			startActivity(new Intent().setClass(this, ConnectCareStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(getString(R.id._KEY_ADD_DEVICE_),true));
		}	
	}
	
	public void onAddCareXClicked(View v)
	{	
		boolean isCareDeviceExist =  hasCareDevice();

		if(isCareDeviceExist){
			HelperUtil.ShowCustomizeDialog(this, null,
				getString(R.string.string_replace_care_use_now), 
				getString(R.string.string_replace_it), 
				getString(R.string.string_cancel), 
				new AddWhichDeviceCareXListener(this), 
				new AddWhichDeviceDismissListener(this), null).show();
		}else{
			startActivity(new Intent().setClass(this, ConnectCareXStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(getString(R.id._KEY_ADD_DEVICE_),true));
		}
	}
	
	public void onAddCareOneClicked(View v)
	{	
		
		boolean isCareDeviceExist =  hasCareDevice();
		if(isCareDeviceExist){
			HelperUtil.ShowCustomizeDialog(this, null,
				getString(R.string.string_replace_care_use_now), 
				getString(R.string.string_replace_it), 
				getString(R.string.string_cancel), 
				new AddWhichDeviceListener(this), 
				new AddWhichDeviceDismissClickListener(this), null).show();
		}else{
			startActivity(new Intent().setClass(this, ConnectCareOneStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(getString(R.id._KEY_ADD_DEVICE_),true));
		}
	}
	
	public void onAddScaleClicked(View v)
	{	
		startActivity(new Intent().setClass(this, ConnectFitStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(getString(R.id._KEY_ADD_DEVICE_),true));
	}
	
	public void onAddFitPlusClicked(View v)
	{	
		startActivity(new Intent().setClass(this, ConnectFitPlusStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(getString(R.id._KEY_ADD_DEVICE_),true));
	}
	
	public void onAddBpmClicked(View v)
	{	
		// The operation and user id are static on BpmConnectionManager and are set before
		// startActivity, so they are in place when the step screen is created; this add path
		// passes -1 as the user id.
		BpmConnectionManager.setOperation(PendingAction.addDevice);
		
		BpmConnectionManager.setUserId(-1);
		startActivity(new Intent().setClass(this, ConnectBpmStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(getString(R.id._KEY_ADD_DEVICE_),true));
	}
	
}
