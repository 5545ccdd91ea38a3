/*
 * Prompt screen whose connect button opens the device list and closes itself.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melridor.fit.R;

public class SaveDailyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_save_daily_activity);
	}

	public void onConnectDevice(View v) {
		Intent intent = new Intent().setClass(SaveDailyActivity.this,
				MyDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing keeps this prompt from staying beneath the device list.
		finish();
	}
}
