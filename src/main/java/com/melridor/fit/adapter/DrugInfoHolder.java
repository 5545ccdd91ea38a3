/*
 * Fills one drug row: it writes the drug name and attaches name and action listeners that capture
 * this row's position and entry. It also picks the action icon image.
 */
package com.melridor.fit.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.model.DrugEntry;

class DrugInfoHolder
{
    final DrugInfoAdapter owner;
	TextView nameText;
	ImageView actionIcon;

    DrugInfoHolder(DrugInfoAdapter owner)
    {
        this.owner = owner;
    }


	public void bind( DrugEntry drug, final int position )
	{
		nameText.setText( drug.getDrugName().toString() );
		nameText.setOnClickListener(new DrugNameClickListener(this, position, drug));
		// Exactly one fixed drug name gets the add icon; every other name gets the minus icon.
		if( drug.getDrugName().toString().compareTo( "柔沛" ) == 0 )
		{
			actionIcon.setImageResource( R.drawable.btn_add_dtl );
		}
		else
		{
			actionIcon.setImageResource( R.drawable.btn_minus_med );
		}
		actionIcon.setOnClickListener( new DrugActionClickListener(this, position, drug) );
	}

}
