/*
 * Binds a dashboard distance row by converting a distance in meters into the unit system selected
 * in SyncFlow. It writes the number and unit label, and sets a progress bar against a target taken
 * from the host. Distances under 1000 show as feet or meters, and larger ones as miles or
 * kilometers, each cut to two decimals toward zero. The first bind also fills
 * DashboardActivity.screenInfo.maxBarWidth, which later binds reuse.
 */
package com.melridor.fit.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.activity.DashboardActivity;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.ui.data.DistanceData;

import java.math.BigDecimal;

class DistanceItemHolder
{
    final DashboardAdapter host;
    
    TextView valueText;
	TextView unitText;
	ProgressBar progressBar;
    
    DistanceItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

    public void bind(DistanceData itemData)
    {
        // Zero means the width is not yet computed; it becomes 45% of the screen width, so 1080
        // gives 486.
        if (DashboardActivity.screenInfo.maxBarWidth == 0)
        {
            DashboardActivity.screenInfo.maxBarWidth = (int) (DashboardActivity.screenInfo.width * 0.45F);
        }
        float distanceValue = itemData.distance;
        // 對應單位
        if( distanceValue < (float)1000 ){
            if (SyncFlow.unitSystem != UnitSystem.Metric) {
                unitText.setText( host.context.getResources().getString(R.string.string_layout_ids_feet) );
                // Meters to feet, so 500 m becomes about 1640.42 ft.
                distanceValue = (float)3.28084 * distanceValue;
                // The BigDecimal is built from the float's decimal text, and ROUND_DOWN then
                // truncates, so 1.239 shows as 1.23, not 1.24.
                distanceValue = (float)(new BigDecimal(Float.toString(distanceValue)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
            }else{
                unitText.setText( host.context.getResources().getString(R.string.string_layout_ids_meter) );
                distanceValue = (float)(new BigDecimal(Float.toString(distanceValue)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
            }
        }
        else{
            if(SyncFlow.unitSystem != UnitSystem.Metric)
            {
                unitText.setText( host.context.getResources().getString(R.string.string_layout_ids_mile) );
                // 5000 m is 5 km, times 0.6213712 gives 3.106856, which truncates to 3.10 and
                // prints as 3.1.
                distanceValue = (float)0.6213712 * (distanceValue/(float)1000);
                distanceValue = (float)(new BigDecimal(Float.toString(distanceValue)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
            }
            else
            {
                unitText.setText( host.context.getResources().getString(R.string.string_layout_ids_kilometer) );
                distanceValue = distanceValue/(float)1000;
                distanceValue = (float)(new BigDecimal(Float.toString(distanceValue)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
            }
        }
		valueText.setText( String.valueOf( distanceValue ) );
		//設定目標進度條
		int targetBarBias = DashboardActivity.screenInfo.maxBarWidth * host.getLatestValue() / 100;
		// Progress uses the raw meters, not the converted value, and the zero check avoids
		// dividing by zero. For example, 121.5 m casts to 121, and 121*100/243 gives 49.
		int nowProgress = (targetBarBias == 0) ? 0 :(int)itemData.distance * 100 / targetBarBias;
		progressBar.setProgress( nowProgress );
        
    }

}
