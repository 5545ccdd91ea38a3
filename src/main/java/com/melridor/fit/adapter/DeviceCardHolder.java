/*
 * Holds the views of one device card and fills them from a DeviceStatus entry. bind picks the
 * backgrounds and icon by the entry's status value, then sets the connection line from
 * connectionState and shows the serial, shortened to fit. The view fields are not assigned in this
 * class, and bind dereferences them, so they must be set beforehand. owner is the adapter that
 * created the holder.
 */
package com.melridor.fit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.constant.ConnectionEvent;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.ui.data.DeviceStatus;

class DeviceCardHolder
{
	TextView titleText;
	TextView primaryText;
	TextView valueText;
	TextView detailText;
	TextView nameText;
	ImageView icon;
	ImageView background;
	ImageView nameBackground;
	TextView statusText;
	ImageView statusIcon;
	
	final DeviceListAdapter owner;
	
	DeviceCardHolder(DeviceListAdapter owner)
	{
		this.owner = owner;
	}
	
	public void bind(DeviceStatus entry)
	{
		if(entry.status == DeviceType.Scale100)
		{
			nameBackground.setImageResource(R.drawable.health_bg_m1_fit_name);
			background.setImageResource(R.drawable.health_bg_m1_fit);
			// Here rssi selects one of four icons. Any other value leaves the icon as it already
			// was.
			switch (entry.rssi)
			{
			case 1:
				icon.setImageResource(R.drawable.health_icon_select_1);
				break;
			
			case 2:
				icon.setImageResource(R.drawable.health_icon_select_2);
				break;
			
			case 3:
				icon.setImageResource(R.drawable.health_icon_select_3);
				break;
			
			case 4:
				icon.setImageResource(R.drawable.health_icon_select_4);
				break;
			}
			
			primaryText.setText("");
			valueText.setText("");
		}
		else if(entry.status == DeviceType.BloodPressureMonitor)
		{
			nameBackground.setImageResource(R.drawable.health_bg_m1_p_name);
			background.setImageResource(R.drawable.health_bg_m1_p);
			// Only the values 1 to 3 have icons for this type; other values leave the icon
			// unchanged.
			switch (entry.rssi)
			{
			
			case 1:
				icon.setImageResource(R.drawable.no1_1);
				break;
			
			case 2:
				icon.setImageResource(R.drawable.no2_1);
				break;
			
			case 3:
				icon.setImageResource(R.drawable.no3_1);
				break;
			}
			primaryText.setText("");
			valueText.setText("");
		}
		else if(entry.status == DeviceType.Care)
		{
			nameBackground.setImageResource(R.drawable.health_bg_m1_nams);
			background.setImageResource(R.drawable.health_bg_m1_care);

			primaryText.setText("");
			// For the Care types, the value line shows the address as text and the icon reflects
			// whether the entry is paired.
			valueText.setText(String.valueOf(entry.address));
			
			if(entry.paired)
				icon.setImageResource(R.drawable.health_icon_m1_battery_re);
			else
				icon.setImageResource(R.drawable.health_icon_m1_attery);
				
		}
		else if(entry.status == DeviceType.CareX)
		{
			nameBackground.setImageResource(R.drawable.health_bg_m1_nams_carex);
			background.setImageResource(R.drawable.health_bg_m1_carex);
			primaryText.setText(""); 
			valueText.setText(String.valueOf(entry.address));
			if(entry.paired)
				icon.setImageResource(R.drawable.health_icon_m1_battery_re);
			else
				icon.setImageResource(R.drawable.health_icon_m1_attery);
		}
		else if(entry.status == DeviceType.CareOne)
		{
			nameBackground.setImageResource(R.drawable.health_bg_m1_nams_careone);
			background.setImageResource(R.drawable.health_bg_m1_careone);
			// CareOne always shows the same icon, whatever paired holds.
			icon.setImageResource(R.drawable.health_icon_m1_attery);
			primaryText.setText("");
			valueText.setText(String.valueOf(entry.address));
		}else if(entry.status == DeviceType.Fit_Plus)
		{
			nameBackground.setImageResource(R.drawable.health_bg_m1_fitplus_name);
			background.setImageResource(R.drawable.health_bg_m1_fitplus);
			// Fit Plus sets neither valueText nor the icon, and it hides the status views. The
			// connection-state code below still writes to those views, but they stay hidden.
			background.setScaleType(ImageView.ScaleType.FIT_XY);
			primaryText.setText("");
			statusIcon.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		}
		
		titleText.setText(entry.model);
		
		// A state other than these three leaves the status icon and text as they were.
		if(entry.connectionState == ConnectionEvent.connect)
		{			
			statusIcon.setImageResource(R.drawable.health_icon_ok);
			statusText.setText(R.string.string_mydevice_status_connected);
		}
		else if(entry.connectionState == ConnectionEvent.disconnect)
		{			
			statusIcon.setImageResource(R.drawable.health_icon_m1_warn);
			statusText.setText(R.string.string_mydevice_status_disconnected);
		}
		else if(entry.connectionState == ConnectionEvent.long_time_ago)
		{			
			statusIcon.setImageResource(R.drawable.health_btn_q_mark);
			statusText.setText(R.string.ids_care_connection_status_Not_sync_for_a_while);
		}	
		
		// A serial longer than 12 characters is cut to 12 plus "...", so a 16-character serial
		// becomes 15. The shortened text is written back into entry.serial. Binding the same entry
		// again yields the same text, because 15 still exceeds 12 and is cut to the same 12.
		if(entry.serial.length() > 12)
			entry.serial = entry.serial.substring(0, 12) + "...";
		nameText.setText(entry.serial+" ");
		
	}
}
