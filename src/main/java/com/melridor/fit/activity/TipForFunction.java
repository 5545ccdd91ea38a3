package com.melridor.fit.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.constant.AlertType;

/**
 * Tells what a band function does: the disconnect (anti-lost) alert or the automatic light-up,
 * for the band named by "DeviceName" (MelriDor_CARE, MelriDor_CAREX or MelriDor_CAREONE).
 */
public class TipForFunction extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tip_for_function);

		AlertType tipSource = (AlertType) getIntent().getSerializableExtra("TipSource");
		String deviceName = getIntent().getStringExtra("DeviceName");
		int band = R.string.string_layout_deviceCareName;
		if ("MelriDor_CAREX".equals(deviceName))
			band = R.string.string_layout_deviceCareXName;
		else if ("MelriDor_CAREONE".equals(deviceName))
			band = R.string.string_layout_deviceCareOneName;

		((TextView) findViewById(R.id.tv_tip_title)).setText(tipSource == AlertType.AUTO_LIGHT ? R.string.btn_auto_light : R.string.btn_blealert);
		((TextView) findViewById(R.id.tv_tip_content)).setText(getString(
				tipSource == AlertType.AUTO_LIGHT ? R.string.string_tip_auto_light : R.string.string_tip_ble_alert, getString(band)));
	}
}
