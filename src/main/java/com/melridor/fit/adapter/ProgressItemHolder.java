/*
 * Binds a goal row: it copies the active flag into visible, and only when active writes the title,
 * the tag and the priority as the progress value; an inactive goal leaves the views as they were.
 */
package com.melridor.fit.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.fit.ui.data.GoalData;

class ProgressItemHolder
{
    final DashboardAdapter host;

    TextView titleText;
	TextView subtitleText;
	ProgressBar progressBar;
    
	boolean visible;
	
    ProgressItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

    public void bind(GoalData itemData)
    {
        visible = itemData.active;
        if(visible)
        {
            titleText.setText( itemData.title );
            subtitleText.setText( itemData.tag );
            progressBar.setProgress( itemData.priority );
        }
    }

}
