/*
 * Holds the name text of one reminder row and writes the prescription's drug name into it;
 * nameText must be assigned before bind.
 */
package com.melridor.fit.adapter;

import android.widget.TextView;

import com.melridor.fit.model.DrugPrescription;

class DrugReminderHolder
{
    final DrugReminderAdapter owner;
	TextView nameText;

    DrugReminderHolder(DrugReminderAdapter owner)
    {
        this.owner = owner;
    }


	public void bind( DrugPrescription item )
	{
		nameText.setText( item.getDrugName() );
	}

}
