package com.melridor.fit.activity;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;
import com.melridor.fit.R;

/**
 * Chart marker that shows the highlighted entry's number with no decimals and with thousands
 * separators.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent (Entry entry, int dataSetIndex) {
		// For candle entries the high is shown rather than getVal(); every other entry shows its
		// value.
		if (entry instanceof CandleEntry) {
			CandleEntry candleEntry = (CandleEntry) entry;

			tvContent.setText(""
					+ Utils
							.formatNumber(candleEntry.getHigh(), 0, true));
		} else {
			tvContent.setText(""
					+ Utils
							.formatNumber(entry.getVal(), 0, true));
		}
    }

}
