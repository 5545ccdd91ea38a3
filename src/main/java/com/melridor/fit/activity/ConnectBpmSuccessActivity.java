/*
 * Success screen for a blood pressure monitor connection; the operation read from
 * BpmConnectionManager at creation picks the image and the next screen. Adding a device goes on to
 * choosing a user id, while a sync or any other operation stops communication and returns to the
 * dashboard.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.constant.PendingAction;

public class ConnectBpmSuccessActivity extends BaseActivity {
	private PendingAction state = PendingAction.none;
	private ImageView statusImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_bpm_search_success);
		
		state = BpmConnectionManager.getOperation();
		
		statusImage = (ImageView) findViewById(R.id.iv_connect_bpm_pic);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a sync shows the sync success image; every other operation shows the general one.
		if (state == PendingAction.addDevice) {
			statusImage.setImageResource(R.drawable.bg_bpm_ok);
		} else if (state == PendingAction.syncData) {
			statusImage.setImageResource(R.drawable.bg_bpm_sync_ok);
		} else {
			statusImage.setImageResource(R.drawable.bg_bpm_ok);
		}		
	}
	
	/**
	 * Called when click "完成"
	 */
	public void onSuccessClick(View view) {
		// Communication is not stopped on this path, unlike the other two branches.
		if (state == PendingAction.addDevice) {
			Intent newTabOpened = new Intent().setClass(ConnectBpmSuccessActivity.this, ConnectBpmChooseUserIdActivity.class);
			startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		} else if (state == PendingAction.syncData) {
			BpmConnectionManager.stopCommunication();

			Intent newTabOpened = new Intent().setClass(ConnectBpmSuccessActivity.this, DashboardActivity.class);
			startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		} else {
			BpmConnectionManager.stopCommunication();

			Intent newTabOpened = new Intent().setClass(ConnectBpmSuccessActivity.this, DashboardActivity.class);
			startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// While adding a device, back is ignored so the user must continue through the Done
		// button.
		if (state == PendingAction.addDevice) {
			// do nothing.
		} else if (state == PendingAction.syncData) {
			// Same exit as the Done button for a sync.
			BpmConnectionManager.stopCommunication();
			
			Intent newTabOpened = new Intent().setClass(ConnectBpmSuccessActivity.this, DashboardActivity.class);
			startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		} else {
			BpmConnectionManager.stopCommunication();
			
			Intent newTabOpened = new Intent().setClass(ConnectBpmSuccessActivity.this, DashboardActivity.class);
			startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
	}
	
}
