/*
 * Supplies rows for a list of DrugPrescription reminders. Each row is a newly inflated layout
 * whose name text is filled by a DrugReminderHolder. The first row gets a different background
 * from the rows below it.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.model.DrugPrescription;

import java.util.ArrayList;

public class DrugReminderAdapter extends BaseAdapter
{
	private Context context = null;
	private ArrayList<DrugPrescription> reminders;
	private LayoutInflater inflater;
    
	public DrugReminderAdapter(Context context, ArrayList<DrugPrescription> reminders)
	{
		this.context = context;
		this.reminders = reminders;
		this.inflater = (LayoutInflater) this.context.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
	}
    
	@Override
	public int getCount()
	{
		return reminders.size();
	}

	@Override
	public Object getItem( int position )
	{
		return reminders.get(position);
	}

	@Override
	public long getItemId(int arg0)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        // convertView is never reused, so every call inflates a fresh row and the holder is not
        // stored as a tag.
        View v = inflater.inflate(R.layout.item_drug_reminder, null );
        DrugReminderHolder holder = new DrugReminderHolder(this);
        holder.nameText = (TextView) v.findViewById(R.id.tv_item_drug_name);
        holder.bind(reminders.get(position));
        
		if( position == 0 ){
            v.setBackgroundResource( R.drawable.health_bg_grid_both );
		} else {
			v.setBackgroundResource( R.drawable.health_bg_grid_down );
		}
		return v;
	}

}
