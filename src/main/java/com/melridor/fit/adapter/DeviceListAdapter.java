/*
 * Supplies rows for a device list backed by maps whose "Item" entry holds each row's data. The
 * entry is read as a StatusHolder to get its status, whose ordinal becomes the row's view type.
 * getView turns that view type back into a DeviceType to choose a layout. Each of the six listed
 * device types inflates one card layout, wires its children into a DeviceCardHolder, binds the
 * entry as a DeviceStatus and stores the holder as the view's tag.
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
import com.melridor.fit.activity.LoginActivity;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.ui.data.DeviceStatus;
import com.melridor.fit.ui.data.StatusHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceListAdapter extends BaseAdapter
{
    Context context = null;
    LayoutInflater inflater;
	ArrayList< HashMap< String, Object> > items;
	int itemWidth = 0;

    public DeviceListAdapter(Context context, ArrayList< HashMap< String, Object> > items)
    {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
	    // A third of LoginActivity.screenSize.y, truncated by the cast: 1920 gives 633.6, stored
	    // as 633. screenSize must be set before this constructor runs.
	    this.itemWidth = (int)(LoginActivity.screenSize.y * 0.33f);
    }
    
	@Override
	public int getItemViewType(int position)
	{
		return ( ( StatusHolder) items.get(position).get("Item")).status.ordinal();
	}
	
	@Override
	public int getViewTypeCount()
	{
		// getView indexes DeviceType.values() with the view type, so every status ordinal must
		// fall within this count.
		return DeviceType.values().length;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DeviceType type = DeviceType.values()[getItemViewType(position)];
		switch(type)
		{
			case	Scale100:
			case	Care:
			case	Fit_Plus:
			case	BloodPressureMonitor:
			case	CareX:
			case	CareOne:
				// A new view is inflated on every call, so a recycled convertView is replaced
				// rather than reused for these types.
				convertView = inflater.inflate(R.layout.item_mydevice_listview_scales, null );
				//--取得每個item元件
				DeviceCardHolder holder = new DeviceCardHolder(this);
				holder.nameBackground = (ImageView) convertView.findViewById(R.id.img_device_type_name);
				holder.background = (ImageView) convertView.findViewById(R.id.mydevice_img_type);
				holder.icon = (ImageView) convertView.findViewById(R.id.mydevice_img_type_snap);
				holder.primaryText = (TextView)convertView.findViewById(R.id.tv_mydevice_scales_id);
				holder.valueText = (TextView)convertView.findViewById(R.id.tv_mydevice_care_batteryinfo);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_mydevice_scales_username);
				holder.titleText = (TextView)convertView.findViewById(R.id.tv_mydevice_synctime);
				holder.statusIcon = (ImageView)convertView.findViewById(R.id.mydevice_img_connection_status);
				holder.statusText = (TextView)convertView.findViewById(R.id.tv_mydevice_connection_status);
				holder.detailText = (TextView)convertView.findViewById(R.id.go_wechat);
				//--塞入資料至元件中
				holder.bind((DeviceStatus) items.get(position).get("Item"));
				//--將元件存入 tag
				convertView.setTag(holder);
				break;
			// Any other type returns convertView exactly as it was passed in, without binding.
			default:
				break;
		}
		return convertView;
	}
    
}
