/*
 * Shows an eight-page picture guide that the user flips with horizontal swipes, and reveals a
 * button on the last page that opens ServiceInfoActivity. currentPage survives pause and resume,
 * and onResume redraws that page.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class DirectionsActivity extends BaseActivity {

	private ImageView imageView;
	private Button nextButton;
	private int currentPage = 1;
	private int lastPage = 8;
	private float touchStartX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directionsactivity);

		imageView = (ImageView) findViewById(R.id.img_directions);
		nextButton = (Button) findViewById(R.id.btn_direction);

	}

	@Override
	protected void onResume() {
		super.onResume();

		showDirection(currentPage);

	}

	private void showDirection(int index) {

		// Builds the drawable name from the page number padded to two digits, so page 3 looks up
		// "directions_03".
		int id = getResources().getIdentifier(String.format("directions_%02d", index), "drawable", getPackageName());
		imageView.setImageBitmap(ImageUtility.loadBitmap(this, id, Bitmap.Config.ARGB_8888, 1));
		// The button shows only on the last page; INVISIBLE still keeps its space in the layout.
		if (index == lastPage) {
			nextButton.setVisibility(View.VISIBLE);
		}
		else {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release left of the press point moves forward, and a release to the right moves
			// back, clamped to pages 1 through lastPage. An equal X changes nothing.
			if (touchStartX > event.getX()) {
				if (currentPage < lastPage) {
					currentPage++;
					showDirection(currentPage);
				}
			}
			else if (touchStartX < event.getX()) {
				if (currentPage > 1) {
					currentPage--;
					showDirection(currentPage);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	public void onDirectionBtnClicked(View v)
	{
		this.startActivity(
				new Intent().setClass(this, ServiceInfoActivity.class));
		// Finishing removes the guide from the back stack, so Back from ServiceInfoActivity does
		// not return here.
		finish();

	}
}
