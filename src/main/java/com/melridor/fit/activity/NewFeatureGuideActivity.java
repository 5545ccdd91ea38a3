/*
 * Five-page image guide that moves one page per horizontal swipe and lets the user leave for the
 * dashboard. showPage loads the drawable named "new" plus the page number. The dashboard button is
 * made visible only after a swipe lands on the last page.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class NewFeatureGuideActivity extends BaseActivity {

	private ImageView guideImage;
	private Button dashboardButton;
	/**
	 * Pages run from 1 to pageCount; currentPage is kept across pauses, so onResume redraws the
	 * same page.
	 */
	private int currentPage = 1, pageCount = 5;
	private float touchStartX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfeatureguideactivity);
		guideImage = (ImageView) findViewById(R.id.img_new_feature);
		dashboardButton = (Button) findViewById(R.id.btn_gotodashboard);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPage(currentPage);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Back opens the dashboard and finishes, and the event still goes on to the default
		// handling.
		if (key == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent().setClass(NewFeatureGuideActivity.this,
					DashboardActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP));
			this.finish();
		}

		return super.onKeyDown(key, event);
	}

	private void showPage(int page) {
		// The drawable is looked up by name, e.g. page 3 loads "new3".
		guideImage.setImageBitmap(ImageUtility.loadBitmap(
				NewFeatureGuideActivity.this, getResources().getIdentifier(
						String.format("new%d", page), "drawable",
						getPackageName()), Bitmap.Config.ARGB_8888, 1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A swipe moving left advances and one moving right goes back. An unchanged X, or a
			// swipe past either end, changes nothing.
			if (touchStartX > event.getX()) {
				if (currentPage < pageCount) {
					++currentPage;
					showPage(currentPage);
					updateButtonVisibility();
				}
			} else if (touchStartX < event.getX()) {
				if (currentPage > 1) {
					--currentPage;
					showPage(currentPage);
					updateButtonVisibility();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void gotoDashboard(View v) {
		startActivity(new Intent().setClass(NewFeatureGuideActivity.this,
				DashboardActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP));
		this.finish();
	}

	/**
	 * Called only after a page change, so before the first swipe the button keeps the visibility
	 * set in the layout.
	 */
	private void updateButtonVisibility() {
		if (currentPage == pageCount)
			dashboardButton.setVisibility(View.VISIBLE);
		else
			dashboardButton.setVisibility(View.INVISIBLE);
	}
}
