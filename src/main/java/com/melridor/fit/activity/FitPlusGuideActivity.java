/*
 * Pages through three guide images by horizontal swipe and leads into the Fit Plus measurement
 * screen. The page field is the shared state: onTouchEvent moves it between 1 and IMAGEPAGE_MAX,
 * showPage loads the matching drawable, and updateDashboardButton shows the go-on button only on
 * the last page. Back and forward both carry the isNewFitPlus extra onward when it is set.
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
import com.melridor.fitplus.bleFitPlusActivity;

public class FitPlusGuideActivity extends BaseActivity {

	private ImageView featureimg;
	private Button gotodashboard_button;
	
	/**
	 * Numbered from 1. It is kept across pause, so onResume shows the page the user left.
	 */
	private int		page 			= 1;
	private int 	IMAGEPAGE_MAX	= 3;
	/**
	 * X position of the last ACTION_DOWN, compared with the position at ACTION_UP.
	 */
	private float 	touchDownX 		= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fitplus_newfeature_guide_activity);
		featureimg = (ImageView) findViewById(R.id.img_new_feature);
		gotodashboard_button = (Button) findViewById(R.id.btn_gotodashboard);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		showPage(page);
		
	}
	
	private void showPage(int page)
	{
	    // Finds the drawable by name, so page 2 loads bg_fp2; a missing name makes getIdentifier
	    // return 0.
	    int id = this.getResources().getIdentifier(String.format("bg_fp%d", page), "drawable", this.getPackageName());
		featureimg.setImageBitmap(ImageUtility.loadBitmap(this, id, Bitmap.Config.ARGB_8888, 1));
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		touchDownX = event.getX();
    	} else if(event.getAction() == MotionEvent.ACTION_UP) {
    		// Any leftward movement, however small, moves to the next page, and any rightward
    		// movement moves back. Equal positions change nothing, and the page never leaves the
    		// range 1 to IMAGEPAGE_MAX.
    		if(touchDownX > event.getX()) {
    			if(page < IMAGEPAGE_MAX) {
    				page++;
                    showPage(page);
                    updateDashboardButton();
    			}
    		} else if(touchDownX < event.getX() ) {
    			if(page > 1) {
    				page--;
                    showPage(page);
                    updateDashboardButton();
    			}
    		}
    	} 
    	// The event is still passed to the base class after a swipe is handled.
    	return super.onTouchEvent(event);
    }

    @Override
    public void onBackClick(View v){
		// In the first-setup flow, back returns to the device detail screen with the flag set.
		// Otherwise it is an ordinary back.
		if(getIntent().getBooleanExtra("isNewFitPlus", false)) {

			startActivity(new Intent().setClass(this, FitPlusDeviceDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.putExtra("isNewFitPlus", true)
			);
			finish();
			return;
		}else{
			super.onBackPressed();
		}
    }
    
    public void onFitPlusActivity(View v){

		// Both branches open the measurement screen and finish; the only difference is whether
		// isNewFitPlus is passed on.
		if(getIntent().getBooleanExtra("isNewFitPlus", false)){

			startActivity(new Intent().setClass(this, bleFitPlusActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.putExtra("isNewFitPlus", true)
			);
			finish();


		}else{
			startActivity(new Intent().setClass(this, bleFitPlusActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			);
			finish();
		}

    }
    /**
     * Runs only after a page change, so the button's state on first display comes from the layout.
     */
    private void updateDashboardButton(){
        if(page ==IMAGEPAGE_MAX){
            gotodashboard_button.setVisibility(View.VISIBLE);
        }else{
            gotodashboard_button.setVisibility(View.INVISIBLE);
        }
    }
}
