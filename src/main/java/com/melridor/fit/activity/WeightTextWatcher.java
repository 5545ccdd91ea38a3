/*
 * Switches EditWeightActivity between its save and delete icons as the comment text changes: when
 * the text matches the stored comment, delete shows and save hides, and otherwise the reverse.
 */
package com.melridor.fit.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;

class WeightTextWatcher implements TextWatcher {
	WeightTextWatcher(EditWeightActivity activity) {
		this.activity = activity;
	}

	final EditWeightActivity activity;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A null stored comment counts as matching empty text, so with no comment, typing "a"
		// shows save and clearing it shows delete again; equals with a null comment never matches.
		if (s.toString().length() == 0 && activity.weightRecord.comment == null) {
			((ImageView) activity.findViewById(R.id.iv_SaveEditWeight))
					.setVisibility(View.INVISIBLE);
			((ImageView) activity.findViewById(R.id.iv_DelWeight))
					.setVisibility(View.VISIBLE);
		} else if (s.toString().equals(activity.weightRecord.comment)) {
			((ImageView) activity.findViewById(R.id.iv_SaveEditWeight))
					.setVisibility(View.INVISIBLE);
			((ImageView) activity.findViewById(R.id.iv_DelWeight))
					.setVisibility(View.VISIBLE);
		} else {
			((ImageView) activity.findViewById(R.id.iv_SaveEditWeight))
					.setVisibility(View.VISIBLE);
			((ImageView) activity.findViewById(R.id.iv_DelWeight))
					.setVisibility(View.INVISIBLE);
		}
	}
}
