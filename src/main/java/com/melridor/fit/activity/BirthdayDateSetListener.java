/*
 * Checks a birthday picked on the user data screen. The picked date and today are each packed into
 * a yyyyMMdd number and compared. A date after today clears the birthday label and shows a toast.
 * Otherwise the profile's birthday is set to that day and shown with the activity's date format.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;

import java.util.Date;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BasicUserDataActivity activity;

    BirthdayDateSetListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker month is 0-based, so 1990, month 0, day 9 packs to 19900109.
        long inputDate = Long.valueOf(AppConfig.fourDigitFormat.format(year)
                + AppConfig.twoDigitFormat.format(month + 1)
                + AppConfig.twoDigitFormat.format(day));
        long dateNow = Long.valueOf(AppConfig.fourDigitFormat.format(new Date()
                .getYear() + 1900)
                + AppConfig.twoDigitFormat.format(new Date().getMonth() + 1)
                + AppConfig.twoDigitFormat.format(new Date().getDate()));
        // A birthday of today is accepted, because only a strictly greater number is rejected.
        if (inputDate > dateNow) {
            ((TextView) activity.findViewById(R.id.tv_Birthday)).setText("");
            Toast.makeText(activity,
                    activity.getString(R.string.string_plz_input_correct_before_date),
                    Toast.LENGTH_SHORT).show();
        } else {
            // This constructor sets the time to midnight local time. The year is offset by 1900
            // and the month stays 0-based.
            activity.profile.birthday = new Date(year - 1900, month, day);
            ((TextView) activity.findViewById(R.id.tv_Birthday))
                    .setText(activity.dateFormat.format(activity.profile.birthday));
        }

    }
}
