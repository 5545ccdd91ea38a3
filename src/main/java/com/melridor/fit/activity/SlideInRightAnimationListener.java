/*
 * Animation listener for the sleep chart: when the outgoing animation ends, the data layout slides
 * in from the right and the chart redraws.
 */
package com.melridor.fit.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melridor.fit.R;

class SlideInRightAnimationListener implements Animation.AnimationListener {

	final CareSleepChart chart;

	SlideInRightAnimationListener(CareSleepChart chart) {
		this.chart = chart;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// This mirrors the left listener; only the slide-in resource differs.
		chart.allDataLayout.startAnimation(AnimationUtils.loadAnimation(chart,
				R.anim.slide_in_right));
		
		chart.refreshDisplay();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
