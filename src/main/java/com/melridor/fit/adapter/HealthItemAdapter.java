/*
 * Supplies rows for a list of record items kept in maps under the "Item" key. It chooses each
 * row's layout from the item's RecordType and the adapter's mode. Date rows use one layout in
 * every mode, and every other type picks between an order layout and an add layout. In order mode,
 * the row's delete icon is hidden while the list holds at most one item. Rows only receive layouts
 * here; no item data is written into them.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melridor.fit.R;
import com.melridor.fit.constant.ItemAction;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.ui.data.DataItem;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthItemAdapter extends BaseAdapter
{
	Context context = null;
	LayoutInflater inflater;
	ArrayList< HashMap< String, Object> > items;
	/**
	 * Starts as order and is replaced by the mode passed to the constructor.
	 */
	ItemAction listMode = ItemAction.order;

	public HealthItemAdapter(Context context, ArrayList< HashMap< String, Object> > items, ItemAction mode)
	{
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
		this.listMode = mode;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The view type is the item's RecordType ordinal, which getView maps back through
		// RecordType.values().
		return ( (DataItem) items.get(position).get("Item")).type.ordinal();
	}
	
	@Override
	public int getViewTypeCount()
	{
		// One view type per RecordType value, matching every ordinal getItemViewType can return.
		return RecordType.values().length;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem( int position )
	{
		// Returns the map's toString text rather than the map itself.
		return getItemString(position);
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}
	
	public String getItemString(int position)
	{
		return items.get(position).toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a new layout, so a recycled convertView is replaced, never reused.
		RecordType type = RecordType.values()[getItemViewType(position)];
		switch(type)
		{
			case date :
				convertView = inflater.inflate(R.layout.item_listview_date,null);
				break;
			case steps :
				// Order mode picks the order layout; any other ItemAction value falls to the add
				// layout, and the same rule repeats for each type below.
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_step,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_step,null);
				}
				break;
			case distances :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_distance,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_distance,null);
				}
				break;
			case calories :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_kcal,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_kcal,null);
				}
				break;
			case scales :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_scales,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_scales,null);
				}
				break;
			case BMI :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_bmi,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_bmi,null);
				}
				break;
			case goal :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_goal,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_goal,null);
				}
				break;
			case sleep :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_sleep,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_sleep,null);
				}
				break;
			case bloodPressure :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_blood_pressure,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_blood_pressure,null);
				}
				break;
			case mood :
				if (this.listMode == ItemAction.order)
				{
					convertView = inflater.inflate(R.layout.item_order_listview_mood,null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_add_listview_mood,null);
				}
				break;
		}

		// Only order mode touches the delete icon; add layouts are returned as inflated.
		if (this.listMode == ItemAction.order)
		{
			// With a single item the icon is INVISIBLE but keeps its space; at two or more items
			// it shows.
			if(items.size()<= 1)
			{
				convertView.findViewById(R.id.iv_delete_item_icon).setVisibility(View.INVISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.iv_delete_item_icon).setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
