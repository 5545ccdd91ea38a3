/*
 * Seek bar that draws the current BMI text over its thumb. The text is red below 14.5 or from 27,
 * yellow below 18.5 or from 24, and green otherwise. Its size is chosen from the thumb width.
 */
package com.melridor.fit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BmiSeekBarWithText extends BmiSeekBar{
	
	public BmiSeekBarWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The text starts 15% of the thumb width right of the thumb's left edge, with its baseline
		// at 45% of the view height.
		float x_location = (float) (getThumb().getBounds().left + (getThumb().getIntrinsicWidth() * 0.15));
		float y_location = (float) (getHeight() * 0.45);
		
		float textSize;
		
		Paint textPaint = new Paint();
		
		textSize = measureTextSize(bmiValueText,
				getThumb().getIntrinsicWidth());
		
		//color
		
		if (Float.valueOf(bmiValueText) < 14.5 || Float.valueOf(bmiValueText) >= 27) { // < 14.5 or >= 27
			textPaint.setColor(Color.RED);
		}else 
			if (Float.valueOf(bmiValueText) < 18.5 || Float.valueOf(bmiValueText) >= 24) { // < 18.5 or >= 24
				textPaint.setColor(getResources().getColor(R.color.fitYellow));
			}else 
				if (Float.valueOf(bmiValueText) < 24) {//18.5 ~ 24
					textPaint.setColor(getResources().getColor(R.color.fitGreen));
				}
		
		textPaint.setTextSize(textSize);
		
		// Values shorter than four characters, such as 9.5, move right by another 12% of the thumb
		// width.
		if (bmiValueText.length() < 4) {
			x_location = (float) (x_location + getThumb().getIntrinsicWidth() * 0.12);
		}
				
		canvas.drawText(bmiValueText, x_location, y_location, textPaint);
		
	}
	
	/**
	 * Grows an integer size from 1 until "18.5" plus 0.345 thumb widths reaches seekbarWidth. With
	 * a 60-pixel thumb the margin is 20.7, so the loop stops once "18.5" measures at least 39.3
	 * pixels. The result is never below 1.
	 */
	private int measureTextSize(String text, float seekbarWidth ) { 
				
		int i = 0;
		Paint p = new Paint();
        
		// grow the size until "18.5" plus its margins no longer fits into the given width
		do {
			i++;
			p.setTextSize(i);
		} while (p.measureText("18.5") + (getThumb().getIntrinsicWidth() * 0.15 * 2.3) < seekbarWidth);
		
     	return i;
	}

}
