package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melridor.fit.R;

/**
 * Shown after a band's firmware update: the band restarts and keeps its pairing. Next (or back)
 * goes on to CareFirmwareUpdateSuccess with the same band address and product line.
 */
public class CareFirmwareUpdateInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_firmware_update_info);
	}

	@Override
	public void onBackPressed() {
		onNextClick(null);
	}

	public void onNextClick(View v) {
		startActivity(new Intent(this, CareFirmwareUpdateSuccess.class)
				.putExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_), getIntent().getStringExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_)))
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", getIntent().getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE")));
		finish();
	}
}
