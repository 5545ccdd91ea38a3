/*
 * Checks the date picked in the pregnancy fields. Unlike the birthday check, this date must be
 * later than today. A later date is stored as the profile's childBirthday and shown with the
 * activity's date format. Today or any earlier day clears the label and shows a toast.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;

import java.util.Date;

class PregnantDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BasicUserDataActivity activity;

    PregnantDateSetListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Packs the date into a yyyyMMdd number, with month + 1 because the picker month is
        // 0-based.
        long inputDate = Long.valueOf(AppConfig.fourDigitFormat.format(year)
                + AppConfig.twoDigitFormat.format(month + 1)
                + AppConfig.twoDigitFormat.format(day));
        long dateNow = Long.valueOf(AppConfig.fourDigitFormat.format(new Date()
                .getYear() + 1900)
                + AppConfig.twoDigitFormat.format(new Date().getMonth() + 1)
                + AppConfig.twoDigitFormat.format(new Date().getDate()));
        // Today is rejected, because equal numbers fail the strict comparison.
        if (inputDate > dateNow) {
            // Stored at midnight local time, with the year offset by 1900 and the month kept
            // 0-based.
            activity.profile.childBirthday = new Date(year - 1900, month, day);
            ((TextView) activity.findViewById(R.id.tv_PregnantDate))
                    .setText(activity.dateFormat.format(activity.profile.childBirthday));
        } else {
            ((TextView) activity.findViewById(R.id.tv_PregnantDate)).setText("");
            Toast.makeText(activity,
                    activity.getString(R.string.string_plz_input_correct_after_date),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
