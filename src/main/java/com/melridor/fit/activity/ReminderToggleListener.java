/*
 * Flips the reminder flag held by ReminderNotifier and shows the new state as the selected state
 * of the tb_set_reminder image.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.service.ReminderNotifier;

class ReminderToggleListener implements View.OnClickListener {
    final SettingActivity activity;

    ReminderToggleListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The old value is read once and both the view and the stored flag get its negation. For
        // example, an enabled value of true gives selected false and setReminderEnabled(false).
        boolean isReminderEnabled = ReminderNotifier.isReminderEnabled();
        ((ImageView) activity.findViewById(R.id.tb_set_reminder)).setSelected(!isReminderEnabled);
        ReminderNotifier.setReminderEnabled(!isReminderEnabled);
    }
}
