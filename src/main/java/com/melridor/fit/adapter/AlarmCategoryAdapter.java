/*
 * Lists alarm categories, with each row backed by a map holding an Integer index and a Boolean
 * isChecked. getView inflates a new row on every call and attaches a new AlarmCategoryHolder to
 * it. The holder then sets the label, icon and check state. All item ids are 0.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.melridor.fit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmCategoryAdapter extends BaseAdapter {

	Context context = null;

	ArrayList<HashMap<String, Object>> items;

	LayoutInflater inflater;

	public AlarmCategoryAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
		// The inflater is fetched once here and reused for every row.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_alarm_category, null);

		AlarmCategoryHolder holder = new AlarmCategoryHolder(this);
		// bind writes to checkedText, so it must be set before bind is called.
		holder.checkedText = (CheckedTextView) convertView.findViewById(R.id.alarm_category_item);

		holder.bind(items.get(position));
		return convertView;
	}
}
