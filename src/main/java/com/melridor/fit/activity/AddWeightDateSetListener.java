/*
 * Checks a date picked for a new weight record and stores it on the activity's draft record. The
 * picked date and today are each packed into a yyyyMMdd number, so a plain comparison orders them.
 * A date after today clears the date label and shows a toast. Otherwise the draft timestamp takes
 * the picked day with the current clock time, and the label shows it.
 */
package com.melridor.fit.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

class AddWeightDateSetListener implements DatePickerDialog.OnDateSetListener {
    final AddWeightActivity activity;

    AddWeightDateSetListener(final AddWeightActivity a) {
        activity = a;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are 0-based, hence month + 1. With fixed-width fields a larger number
        // means a later day: 2024, month 2, day 5 packs to 20240305.
        long inputDate = Long.valueOf(AppConfig.fourDigitFormat.format(year)
                + AppConfig.twoDigitFormat.format(month + 1)
                + AppConfig.twoDigitFormat.format(day));
        // Date.getYear counts from 1900 and getMonth from 0, so both are shifted to calendar
        // values before today is packed the same way.
        long dateNow = Long.valueOf(AppConfig.fourDigitFormat.format(new Date()
                .getYear() + 1900)
                + AppConfig.twoDigitFormat.format(new Date().getMonth() + 1)
                + AppConfig.twoDigitFormat.format(new Date().getDate()));
        // Only strictly later days are rejected, so today itself is accepted.
        if (inputDate > dateNow) {
            ((TextView) activity.findViewById(R.id.tv_add_weight_date))
                    .setText("");
            Toast.makeText(
                            activity,
                            activity.getString(R.string.string_plz_input_correct_before_date),
                            Toast.LENGTH_SHORT).show();
        } else {
            Date now = new Date();
            // The constructor takes the year minus 1900 and a 0-based month, which is the picker's
            // month as given. Hours, minutes and seconds are taken from now.
            activity.draftRecord.timestamp = new Date(year - 1900, month, day,
                    now.getHours(), now.getMinutes(), now.getSeconds());
            ((TextView) activity.findViewById(R.id.tv_add_weight_date))
                    .setText(new SimpleDateFormat("yyyy / MM / dd ")
                            .format(activity.draftRecord.timestamp));
        }

    }
}
