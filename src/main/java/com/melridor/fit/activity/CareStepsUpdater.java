/*
 * Second step of CareStepsLoader: it runs on the UI thread, reaches the activity through the
 * loader and passes the loaded list to showTrendChart.
 */
package com.melridor.fit.activity;

import java.util.ArrayList;

class CareStepsUpdater implements Runnable {

    final CareStepsLoader loader;
    private final ArrayList steps;

    CareStepsUpdater(CareStepsLoader paramCareStepsLoader, ArrayList paramArrayList)
    {
    	this.loader = paramCareStepsLoader;
    	this.steps = paramArrayList;
    }

    public void run()
    {
      this.loader.activity.showTrendChart(this.steps);
    }
}
