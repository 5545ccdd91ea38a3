package com.melridor.fit.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melridor.fit.R;

class CareChartSlideRightListener implements Animation.AnimationListener {

    final CareActivityTrendChart chart;

    CareChartSlideRightListener(CareActivityTrendChart paramCareActivityTrendChart)
    {
        this.chart = paramCareActivityTrendChart;
    }

    /**
     * When the outgoing animation ends, the chart slides back in from the right. refreshDisplay is
     * called right after the slide-in starts.
     */
    public void onAnimationEnd(Animation paramAnimation)
    {
      this.chart.dataContainer.startAnimation(AnimationUtils.loadAnimation(this.chart, R.anim.slide_in_right));
      this.chart.refreshDisplay();
    }

    public void onAnimationRepeat(Animation paramAnimation)
    {
    }

    public void onAnimationStart(Animation paramAnimation)
    {
    }
}
