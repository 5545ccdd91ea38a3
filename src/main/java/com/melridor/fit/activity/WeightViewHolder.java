/*
 * Holds title, value, unit, hint, seek bar and input views; the constructor sets only activity,
 * leaving the rest null.
 */
package com.melridor.fit.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.melridor.fit.BmiSeekBar;

class WeightViewHolder {
    TextView titleView;
    TextView valueView;
    TextView unitView;
    TextView hintView;
    BmiSeekBar seekBar;
    EditText input;
    WeightViewHolder(EditWeightActivity activity) {
		this.activity = activity;
	}
	final EditWeightActivity activity;
};
