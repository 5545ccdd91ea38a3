/*
 * Shows a linked Fit Plus member and lets the user start a measurement, open the guide or
 * disconnect. onCreate reads the member id from the intent, and each onResume reloads the member's
 * name and sync time. The Fit Plus device record for the current member takes precedence for the
 * time. Back follows the first-setup route to the device list when the intent carries
 * isNewFitPlus.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fitplus.bleFitPlusActivity;

import java.util.ArrayList;

import tw.com.velrenia.util.HelperUtil;

public class FitPlusDeviceDetailActivity extends BaseActivity {

	/**
	 * Stays -1 when the intent lacks the extra.
	 */
	long deviceId = -1;
	MemberProfile device = null;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_fitplus_device_detail);

		((ImageView) findViewById(R.id.iv_syncScalesPic)).setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_m2m5_fitplus, Bitmap.Config.ARGB_8888, 1));

        deviceId = getIntent().getLongExtra(getString(R.string._KEY_CHOICE_MEMBER_), -1);


	}

	@Override
	protected void onResume() {
		super.onResume();

        ArrayList<MemberProfile> scales = SyncFlow.dataManager.getMembersById(deviceId);
        // Only the first matching member is shown; with no match, the text views keep their
        // earlier contents.
        if( scales.size() > 0 ){

        	device = scales.get(0);
            ((TextView) findViewById(R.id.tv_connect_account)).setText(device.name);
            ((TextView) findViewById(R.id.tv_connect_syncTime)).setText(FitUtils.formatRelativeDate(this, device.lastSyncTime ));

        }

		//Get last sync time
		DeviceInfoEntry infoFitPlusDevice = SyncFlow.dataManager.getDeviceByType(com.melridor.fit.SyncFlow.getCurrentMemberId(), DeviceType.Fit_Plus);
		// Replaces the member's sync time, adding a " : " prefix, whenever the current member has
		// a Fit_Plus entry.
		if( infoFitPlusDevice != null ){
			((TextView) findViewById(R.id.tv_connect_syncTime)).setText(" : " + FitUtils.formatRelativeDate(this, infoFitPlusDevice.lastSyncTime));
		}


	}

	public void onInstruction(View v)
	{
		startActivity(new Intent().setClass(this, FitPlusGuideActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP )
		);
	}


	@Override
	public void onBackClick(View v){
		// In the first-setup flow, back opens the device list with the flag still set and closes
		// this screen. Otherwise it is an ordinary back.
		if(getIntent().getBooleanExtra("isNewFitPlus", false)){
			startActivity(new Intent().setClass(FitPlusDeviceDetailActivity.this, MyDeviceActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP )
							.putExtra("isNewFitPlus", true)
			);
			finish();
		}else{
			super.onBackPressed();
		}
	}

	public void onStartMeasure(View v){

		// SINGLE_TOP reuses the measurement screen if it is already on top instead of stacking a
		// copy.
		startActivity(new Intent().setClass(this, bleFitPlusActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
		);
	}



	public void onDisconnectClick(View v){
		HelperUtil.ShowCustomizeDialog(this,
				null,
				getString(R.string.string_connect_fit_disconnect_msg),
				getString(R.string.string_ok),
				getString(R.string.string_cancel),
				new FitPlusDeviceDetailDeleteClickListener(this),
				new FitPlusDeviceDetailDismissClickListener(this),
				null
		).show();
	}


}
