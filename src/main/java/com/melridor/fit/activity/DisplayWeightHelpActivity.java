/*
 * Shows one weight-display help picture. It is loaded through ImageUtility.loadBitmap in ARGB_8888
 * and placed in the layout's ImageView when the activity is created.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.constant.CareCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DisplayWeightHelpActivity extends BaseActivity {

	CareCommand displayMode = CareCommand.none;
	ListView listView = null;

	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_display_weight_help);

		ImageView imageView = (ImageView) findViewById(R.id.iv_display_weight_help);
		// The bitmap is set once in onCreate and is not reloaded on resume.
		imageView.setImageBitmap(ImageUtility.loadBitmap(this,
				R.drawable.health_bg_m13,
				Bitmap.Config.ARGB_8888, 1));
	}

}
