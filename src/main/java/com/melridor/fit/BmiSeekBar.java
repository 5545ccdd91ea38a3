package com.melridor.fit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.melridor.fit.constant.AppConfig;

public class BmiSeekBar extends SeekBar{
	
	String bmiValueText;

	public BmiSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
	}
	
	/**
	 * Rounding to one decimal first keeps the bar position and the drawn text in agreement;
	 * bmiValueText is what the subclass draws.
	 */
	public void setBMI(float targetBmi){
		
		float f = Float.valueOf(AppConfig.oneDecimalFormat.format(targetBmi));
		bmiValueText = String.valueOf(f);
		
		double height = 0;
	
		int seekBarStep = getMax();
		// Each third is kept as a fraction so the three ranges line up with getMax() even when
		// it is not divisible by three.
		double bmiStep = seekBarStep / 3.0;
		//--------------------------------------------------------------------------
		// BMI = below 18.5 ~ 24.0 ~ 35.0, each range fills one third of the seek bar
		//--------------------------------------------------------------------------
		if ((f <= 0)) {  

			setProgress(0);
		}else
			if ( f < 18.5) {

				height = ((double)f / 18.5 + 0) * bmiStep; //BMI<18.5:  first third

				setProgress((int) Math.floor(height));

			}else 
				if (f >= 18.5 && f < 24) { 

					// For example, BMI 21.25 with a third of 33 (maximum 99) gives (2.75 / 5.5 + 1) * 33 =
					// 49.5, drawn at 49.
					height = ((double)(f - 18.5) / 5.5 + 1) * bmiStep;  //18.5<=BMI<24:  second third

					setProgress((int) Math.floor(height));

				}else 
					if (f >= 24 && f < 35) { 

						height = ((double)(f - 24) / 11 + 2) * bmiStep;    //24<=BMI<35:  last third

						setProgress((int) Math.floor(height));

					}else{

						setProgress(seekBarStep);              //BMI >= 35
					}			
	}

}
