/*
 * Shows one linked scale member and its show/hide weight choice. onCreate reads the member id from
 * the launching intent and attaches one listener to both radio buttons. Each onResume reloads the
 * member, shows its name and last sync time, and checks the radio button that matches its privacy.
 * Sync reopens the connection steps for the same member, and disconnect asks for confirmation in a
 * dialog whose listeners hold this activity.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.Visibility;

import java.util.ArrayList;

import tw.com.velrenia.util.HelperUtil;

public class FitDeviceDetailActivity extends BaseActivity {

	/**
	 * Stays -1 when the intent lacks the extra; the lookup in onResume then decides whether
	 * anything is found.
	 */
	long deviceId = -1;
	/**
	 * Not reset on resume, so if the lookup returns nothing it keeps the member found earlier.
	 */
	MemberProfile device = null;


	/**
	 * Shared by both radio buttons. setChecked in onResume can trigger it whenever the checked
	 * state changes.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new FitDeviceDetailShowWeightListener(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_fit_device_detail);

		((ImageView) findViewById(R.id.iv_syncScalesPic)).setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_m2m5_fit, Bitmap.Config.ARGB_8888, 1));

        deviceId = getIntent().getLongExtra(getString(R.string._KEY_CHOICE_MEMBER_), -1);

        ((RadioButton) findViewById(R.id.rb_ShowWeight)).setOnCheckedChangeListener(checkedChangeListener);

        ((RadioButton) findViewById(R.id.rb_HideWeight)).setOnCheckedChangeListener(checkedChangeListener);

	}

	@Override
	protected void onResume() {
		super.onResume();

        ArrayList<MemberProfile> scales = SyncFlow.dataManager.getMembersById(deviceId);
        // Only the first match is used.
        if( scales.size() > 0 ){

        	device = scales.get(0);
            ((TextView) findViewById(R.id.tv_connect_account)).setText(device.name);
            ((TextView) findViewById(R.id.tv_connect_syncTime)).setText(FitUtils.formatRelativeDate(this, device.lastSyncTime ));

        }

		//Get last sync time
		DeviceInfoEntry info100Device = SyncFlow.dataManager.getDeviceByType(com.melridor.fit.SyncFlow.getCurrentMemberId(), DeviceType.Scale100);
		// When the current member has a Scale100 entry, its sync time overwrites the one from the
		// member record.
		if( info100Device != null ){
			((TextView) findViewById(R.id.tv_connect_syncTime)).setText( FitUtils.formatRelativeDate(this, info100Device.lastSyncTime) );
		}


		// No member, or any privacy other than publish, selects Hide.
		if( device != null && device.privacy == Visibility.publish ){
			((RadioButton) findViewById(R.id.rb_ShowWeight)).setChecked(true);
		}else{
			((RadioButton) findViewById(R.id.rb_HideWeight)).setChecked(true);
		}

	}

	public void onShowWeightClick(View v)
	{
		((RadioButton)findViewById(R.id.rb_ShowWeight)).setChecked(true);
	}
	public void onHideWeightClick(View v)
	{
		((RadioButton)findViewById(R.id.rb_HideWeight)).setChecked(true);
	}

	public void onSyncClick(View v)
	{
		// Passes the same member id, plus false under the add-device key, to the connection step
		// screen.
		startActivity(new Intent().setClass(this, ConnectFitStepActivity.class)
				.putExtra(getString(R.string._KEY_CHOICE_MEMBER_), deviceId)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra(getString(R.id._KEY_ADD_DEVICE_),false)
        );
	}

	public void onDisconnectClick(View v){
		// Builds the confirmation with OK and cancel listeners that hold this activity; the last
		// argument is null.
		HelperUtil.ShowCustomizeDialog(this,
				null,
				getString(R.string.string_connect_fit_disconnect_msg),
				getString(R.string.string_ok),
				getString(R.string.string_cancel),
				new FitDeviceDetailDeleteClickListener(this),
				new FitDeviceDetailDismissClickListener(this),
				null
		).show();
	}


}
