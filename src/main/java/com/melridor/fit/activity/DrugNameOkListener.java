/*
 * Takes the typed drug name with surrounding spaces trimmed; a blank entry changes nothing, while
 * any other shows the name, switches the add button image and sets nameEdited. The dialog closes
 * either way.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melridor.fit.R;

class DrugNameOkListener implements
		android.content.DialogInterface.OnClickListener {
	DrugNameOkListener(DrugSettingChooseDrugActivity activity,
			EditText input) {
		this.activity = activity;
		this.input = input;
	}

	final DrugSettingChooseDrugActivity activity;
	private final EditText input;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = input.getText().toString().trim();

		if (text.length() != 0) {
			activity.drugNameView.setText(text);
			activity.addDrugButton.setImageResource(R.drawable.btn_add_med);
			activity.nameEdited = true;
		}

		dialog.dismiss();
	}
}
