/*
 * Supplies rows for a list of DrugEntry objects. Each row is built from a newly inflated layout
 * and a DrugInfoHolder whose bind call attaches the name and action click listeners. Those
 * listeners reach back to this adapter's listener field when clicked, so setListener takes effect
 * even for rows already shown. The first row gets a different background from every row below it.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.model.DrugEntry;

import java.util.ArrayList;

public class DrugInfoAdapter extends BaseAdapter
{
	private Context context = null;
	private ArrayList<DrugEntry> drugs;
	private LayoutInflater inflater;
    DrugActionListener listener;
    
	public DrugInfoAdapter(Context context, ArrayList<DrugEntry> drugs)
	{
		this.context = context;
		this.drugs = drugs;
		this.inflater = (LayoutInflater) this.context.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
	}
    
    public void setListener(DrugActionListener listener){
        this.listener = listener;
    }

	@Override
	public int getCount()
	{
		return drugs.size();
	}

	@Override
	public Object getItem( int position )
	{
		return drugs.get(position);
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        // convertView is ignored, so each call inflates a new row and the holder is not kept as a
        // tag.
        View v = inflater.inflate(R.layout.item_drug_info, null );
        DrugInfoHolder holder = new DrugInfoHolder(this);
        holder.nameText = (TextView) v.findViewById(R.id.tv_item_drug_name);
        holder.actionIcon = (ImageView) v.findViewById(R.id.img_func_btn);
        holder.bind(drugs.get(position), position);
        
		if( position == 0 )
		{
			v.setBackgroundResource( R.drawable.health_bg_grid_both );
		}
		else
		{
			v.setBackgroundResource( R.drawable.health_bg_grid_down );
		}
		return v;
	}

}
