/*
 * Holds a sliding menu row's label and icon. bind sets both, then measures the icon with
 * unspecified specs so its measured size is available right away.
 */
package com.melridor.fit.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ImageTextViewHolder {

	final SlidingMenuAdapter adapter;

	/*
	 * UI
	 */
	TextView label;
	ImageView icon;

    ImageTextViewHolder(SlidingMenuAdapter adapter) 
    {
        this.adapter = adapter;
    }

	public void bind(String labelText, int iconId) {
		label.setText(labelText);
		icon.setImageResource(iconId);
		icon.measure(0, 0);
	}
}
