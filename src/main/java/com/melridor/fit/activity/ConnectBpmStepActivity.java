/*
 * Two-step instruction screen for connecting a blood pressure monitor. The first Next shows the
 * second picture and changes the button text; the second Next opens the search screen and closes
 * this one.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class ConnectBpmStepActivity extends BaseActivity {
	/**
	 * Current instruction step; starts at step1 and only moves forward.
	 */
	private ConnectStep step = ConnectStep.step1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_connect_bpm_step);
	}

	public void onNextClick(View view) {
		switch (step) {
		case step1:
			ImageView imageView = (ImageView) findViewById(R.id.iv_connect_bpm_pic);
			Bitmap bitmap = ImageUtility.loadBitmap(this, R.drawable.p_02,
					Bitmap.Config.ARGB_8888, 1);
			imageView.setImageBitmap(bitmap);

			Button button = (Button) findViewById(R.id.btn_connectBpmBtn);
			button.setText(R.string.string_bpm_is_close_to_device);
			step = ConnectStep.step2;
			break;
		case step2:
			Intent intent = new Intent().setClass(ConnectBpmStepActivity.this,
					ConnectBpmSearchActivity.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
			break;
		// Any other step leaves the screen unchanged.
		default:
			break;
		}
	}
}
