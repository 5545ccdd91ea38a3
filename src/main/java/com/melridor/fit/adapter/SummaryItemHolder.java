/*
 * Binds a scale summary row from ScaleData. The value text is label plus brand in metric, and
 * label alone otherwise; model, note and unit fill the other texts. An active item hides the
 * change and range texts, shows the extra text and greys the value. An inactive item shows change
 * and range.
 */
package com.melridor.fit.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.ui.data.ScaleData;

class SummaryItemHolder
{
    final DashboardAdapter host;
    
    TextView valueText;
	TextView labelText;
	TextView changeText;
	TextView rangeText;
	TextView extraText;
    
    SummaryItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

    public void bind(ScaleData itemData)
    {
        if(SyncFlow.unitSystem == UnitSystem.Metric)
        {
            valueText.setText(itemData.label + itemData.brand);
        }
        else
        {
            valueText.setText(itemData.label);
        }
        labelText.setText(itemData.model);
        changeText.setText(itemData.note);
        rangeText.setText(itemData.unit);
        // The length check keeps charAt(0) from running on an empty note; a note starting with '+'
        // turns the change text red.
        if((itemData.note.length() > 0) && (itemData.note.charAt(0) == '+'))
        {
            changeText.setTextColor(Color.RED);
        }
        
        if(itemData.active)
        {
            changeText.setVisibility(View.INVISIBLE);
            rangeText.setVisibility(View.INVISIBLE);
            extraText.setVisibility(View.VISIBLE);
            valueText.setTextColor(host.context.getResources().getColor(R.color.lightGray));
        }
        else
        {
            changeText.setVisibility(View.VISIBLE);
            rangeText.setVisibility(View.VISIBLE);
        }
    }

}
