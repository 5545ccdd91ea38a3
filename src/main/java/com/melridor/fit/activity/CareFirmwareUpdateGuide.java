/*
 * Three-page guide with a horizontal swipe. currentPage stays between 1 and pageCount (3), and
 * each page's image is looked up by the drawable name web_connect followed by the page number. The
 * title comes from the guideTitle extra. onResume redraws the current page, and the OK button
 * shows only on the last page.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;

public class CareFirmwareUpdateGuide extends BaseActivity{
        
        private ImageView guideImage;
        private String guideTitle;
        private Button okButton;
        
        /**
         * One-based page index; the swipe handler keeps it within 1 to pageCount.
         */
        private int currentPage = 1;
        private int pageCount = 3;
        /**
         * X position of the last finger-down, compared against the lift point to choose the swipe
         * direction.
         */
        private float touchDownX = 0;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);                       

                setContentView(R.layout.carefirmwareupdateguide);
                
                guideImage = (ImageView) findViewById(R.id.img_guides);
                
                guideTitle = getIntent().getStringExtra("guideTitle");
                
                TextView guideTitleTextView = (TextView) findViewById(R.id.tv_guideTitle);
                guideTitleTextView.setText(guideTitle);
                
                okButton = (Button) findViewById(R.id.btn_ok);
        }
        
        @Override
    	protected void onResume() {
    		super.onResume();

    		showGuidePage();
    	}
        
        private void showGuidePage() {
        	// format guide image string (ex. web_connect1 ~ web_connect3)
        	String guideString = String.format("web_connect%d", currentPage);
    		// Resolves the formatted name to a drawable id at runtime; a name that matches nothing
    		// yields 0.
    		int resourceId = this.getResources().getIdentifier(guideString, "drawable", this.getPackageName());
    		guideImage.setImageBitmap(ImageUtility.loadBitmap(this, resourceId, Bitmap.Config.ARGB_8888, 1));
    		
    		updateOkButtonVisibility();
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
			int Action1=1;
			// Action 0 is ACTION_DOWN and action 1 is ACTION_UP; other actions are ignored.
			if(event.getAction() == 0){
				touchDownX = event.getX();
			}
			else if (event.getAction() == Action1) {
			    // A lift to the left of the down point moves forward; for example, down at x=300
			    // and up at x=120 goes from page 1 to 2. A lift to the right moves back, and an
			    // equal x does nothing. No move happens past either end.
			    if (touchDownX > event.getX()) { 
			    	if(currentPage < pageCount) {
			    		currentPage += 1;
			    		showGuidePage();
			    	}
				}
			    else if (touchDownX < event.getX()) {
			    	if(currentPage > 1) {
			    		currentPage -= 1;
			    		showGuidePage();
			    	}
				}
			}
			return super.onTouchEvent(event);  
		}
        
        /**
         * Shows the OK button only when the last page is on screen.
         */
        private void updateOkButtonVisibility() {
        	if (currentPage == pageCount)
        		okButton.setVisibility(View.VISIBLE);
        	else
        		okButton.setVisibility(View.INVISIBLE);
        }
}
