/*
 * Keeps the profile's gender in step with the gender radio buttons and shows the pregnancy fields
 * only for the pregnant choice. The male button is checked first, then female. When neither is
 * checked, the gender falls back to pregnant.
 */
package com.melridor.fit.activity;

import android.annotation.SuppressLint;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melridor.fit.R;
import com.melridor.fit.constant.UserGender;

class GenderCheckedChangeListener implements
        CompoundButton.OnCheckedChangeListener {
    final BasicUserDataActivity activity;

    GenderCheckedChangeListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any change through the buttons clears the pregnant flag; saving sets it again for the
        // pregnant gender.
        activity.profile.pregnant = false;
        // The state is read from the views, not from button and isChecked. This gives the same
        // result whichever button fired, including a button that is being unchecked.
        if (((RadioButton) activity.findViewById(R.id.rb_Male))
                .isChecked()) {
            activity.profile.gender = UserGender.male;
        } else if (((RadioButton) activity.findViewById(R.id.rb_Female))
                .isChecked()) {
            activity.profile.gender = UserGender.female;
        } else {
            // Also reached when no button is checked at all.
            activity.profile.gender = UserGender.pregnant;
        }
        if (activity.profile.gender == UserGender.pregnant) {
            activity.setPregnantFieldsVisible(true);
        } else {
            activity.setPregnantFieldsVisible(false);

        }
    }
}
