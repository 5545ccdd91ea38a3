/*
 * Holds a sliding menu row's label view and sets its text on bind.
 */
package com.melridor.fit.adapter;

import android.widget.TextView;

class TextViewHolder {

	final SlidingMenuAdapter adapter;

	/*
	 * UI
	 */
	TextView label;

    TextViewHolder(SlidingMenuAdapter adapter) 
    {
        this.adapter = adapter;
    }

	public void bind(String labelText) {
		label.setText(labelText);
	}
}
