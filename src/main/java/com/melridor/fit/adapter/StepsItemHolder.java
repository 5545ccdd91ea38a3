/*
 * Binds a steps row: it shows the count and the host's latest value as the goal, and sets the bar
 * to the count as a whole percent of it, so 4500 against 6000 gives 75.
 */
package com.melridor.fit.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.fit.ui.data.StepsData;

class StepsItemHolder
{
    final DashboardAdapter host;
    
	TextView valueText;
	TextView goalText;
	ProgressBar progressBar;

    
    StepsItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

    public void bind(StepsData itemData)
    {
        valueText.setText(String.valueOf(itemData.count));
		int target = host.getLatestValue();
		goalText.setText(String.valueOf(target));
		//設定步數進度條
		progressBar.setProgress(itemData.count * 100 / target);
    }

}
