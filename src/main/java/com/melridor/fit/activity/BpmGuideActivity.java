/*
 * Shows a three-page guide as full-screen images that the user swipes through. Each page's
 * drawable is looked up by name from the page number, so page 2 loads bg_p2. onResume draws the
 * current page, horizontal swipes step through the pages, and a left swipe on the last page closes
 * the screen.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class BpmGuideActivity extends BaseActivity{

	/**
	 * One-based page number, kept between 1 and pageCount by the swipe handling, and kept while
	 * the activity is paused and resumed.
	 */
	private int currentPage = 1;
	private int pageCount = 3;
	private ImageView featureImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_bpm_guide);
		featureImage = (ImageView) findViewById(R.id.img_new_feature);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showPage(currentPage);
	}
	
	private void showPage(int pageNo) {
		// The drawable is found by name at run time, so adding a page needs a bg_pN drawable as
		// well as a larger pageCount.
		int id = getResources().getIdentifier(
				String.format("bg_p%d", pageNo), "drawable", getPackageName());
		Bitmap bitmap = ImageUtility.loadBitmap(this, id, Bitmap.Config.ARGB_8888, 1);
		featureImage.setImageBitmap(bitmap);
	}
	
	private float touchStartX = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
            touchStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A drag is judged only by its horizontal start and end points, and equal X values
            // change nothing.
            if (touchStartX > event.getX()) {			//向左滑动
                if (currentPage < pageCount) {
                	currentPage++;
                	showPage(currentPage);
                	
                } else {
                	// Swiping left past the last page ends the guide.
                	finish();
                }
            } else if (touchStartX < event.getX()) {	//向右滑动
            	 if (currentPage > 1) {
            		 currentPage--;
            		 showPage(currentPage);
            	 }
            }
        }
        // The event still reaches the base handler whatever the swipe did.
        return super.onTouchEvent(event);
	}
	
	public void onStartUse(View v) {
		// Closes the guide the same way the Back key would.
		this.onBackPressed();
	}
}
