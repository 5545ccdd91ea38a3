/*
 * Shows a guide screen with one image; on Next it opens DashboardActivity and finishes itself, so
 * Back from the dashboard does not return here.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class AdjustDate_2_Activity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_teach_change_battery);
		
		ImageView view = (ImageView)findViewById(R.id.iv_show_adjust_image);
		view.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.h1, Bitmap.Config.ARGB_8888, 1));
	}
	
	public void onNextClick(View v){
		startActivity(new Intent().setClass(this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}
}
