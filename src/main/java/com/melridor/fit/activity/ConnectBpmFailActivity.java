/*
 * Failure screen for a blood pressure monitor connection, whose image and buttons depend on the
 * operation read from BpmConnectionManager when the screen is created. Cancel returns to
 * MyDeviceActivity when adding a device and simply closes when syncing; retry restarts the
 * connection steps. Destroying the screen stops monitor communication.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.constant.PendingAction;

public class ConnectBpmFailActivity extends BaseActivity {
	private PendingAction state = PendingAction.none;
	private ImageView statusImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_bpm_search_fail);

		state = BpmConnectionManager.getOperation();

		statusImage = (ImageView) findViewById(R.id.iv_connect_bpm_pic);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a sync shows the sync failure image; adding a device and any other operation show
		// the general one.
		if (state == PendingAction.addDevice) {
			statusImage.setImageResource(R.drawable.bg_bpm_fail);
		} else if (state == PendingAction.syncData) {
			statusImage.setImageResource(R.drawable.bg_bpm_sync_fail);
		} else {
			statusImage.setImageResource(R.drawable.bg_bpm_fail);
		}
	}

	/**
	 * Called when click "取消"
	 */
	public void onCancelClick(View view) {
		// For any other operation Cancel does nothing and the screen stays open.
		if (state == PendingAction.addDevice) {
			Intent newTabOpened = new Intent().setClass(ConnectBpmFailActivity.this, MyDeviceActivity.class);
			startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		} else if (state == PendingAction.syncData) {
			finish();
		}
	}


	
	
	/**
	 * Called when click "重試"
	 */
	public void onRetryClick(View view) {
		Intent intent = new Intent().setClass(ConnectBpmFailActivity.this, ConnectBpmStepActivity.class);
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Runs on retry as well, since retry also finishes this screen.
		BpmConnectionManager.stopCommunication();
		super.onDestroy();
	}
	
}
