package com.melridor.fit.activity;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.utils.MarkerView;
import com.melridor.fit.R;

/**
 * Chart marker that writes the selected entry's value into tvContent.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        // tvContent must exist in layoutResource, or findViewById returns null here.
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void a (com.github.mikephil.charting.a.m entry, int dataSetIndex) {
		if (entry instanceof com.github.mikephil.charting.a.i) {
			com.github.mikephil.charting.a.i candleEntry = (com.github.mikephil.charting.a.i) entry;

			tvContent.setText(""
					+ com.github.mikephil.charting.utils.j
							.a(candleEntry.b(), 0, true));
		} else {
			tvContent.setText(""
					+ com.github.mikephil.charting.utils.j
							.a(entry.a(), 0, true));
		}
    }

}
