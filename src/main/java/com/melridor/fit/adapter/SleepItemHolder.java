/*
 * Binds a sleep row by writing the hour and minute counts as text. It shows a bitmap from the
 * host's createSleepBar, drawn for the item and visualHours, over a fixed background drawable.
 */
package com.melridor.fit.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ui.data.SleepData;

class SleepItemHolder
{
    final DashboardAdapter host;
    
    TextView numberText;
	TextView labelText;
	ImageView faceImage;
    
    SleepItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

    public void bind(SleepData itemData, int visualHours)
    {
        numberText.setText(String.valueOf(itemData.hours));
		labelText.setText(String.valueOf(itemData.minutes));
		faceImage.setBackgroundResource(R.drawable.health_bg_sleep2);
		faceImage.setImageDrawable(new BitmapDrawable(host.context.getResources(), host.createSleepBar(itemData, visualHours)));
    }

}
