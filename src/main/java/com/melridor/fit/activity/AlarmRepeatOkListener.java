/*
 * Encodes repeatFlags into repeatDays and shows the formatted result, which is parsed as HTML, so
 * the formatted text may carry markup.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.text.Html;

class AlarmRepeatOkListener implements DialogInterface.OnClickListener {
	AlarmRepeatOkListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.repeatDays = activity.encodeRepeatDays(activity.repeatFlags);
		activity.repeatView.setText(Html.fromHtml(activity.formatRepeatDays(
				activity.repeatDays)));
	}
}
