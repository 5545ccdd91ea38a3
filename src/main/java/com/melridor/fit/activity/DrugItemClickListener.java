/*
 * Opens the drug setting screen in edit mode for the reminder that was tapped.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.model.DrugPrescription;

class DrugItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final DrugReminderActivity activity;

    DrugItemClickListener(DrugReminderActivity drugreminderactivity)
    {
        activity = drugreminderactivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // Position i indexes reminders directly, so the adapter must list reminders in the same
        // order. The drug name identifies the entry, and isAdd false selects editing over adding.
        activity.startActivity((new Intent(activity, DrugSettingActivity.class)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("drugName", ((DrugPrescription)activity.reminders.get(i)).getDrugName()).putExtra("isAdd", false));
    }
}
