/*
 * Adapts a list of per-app notification entries, each a HashMap, for a list view, with one row per
 * entry. The constructor reads the size of this app's own icon once, so every row's icon can be
 * given the same dimensions. getView inflates a row and hands it to a NotificationSettingHolder,
 * which reads the context, the icon size and getAppLabel back from this adapter.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationSettingAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	Context context = null;
	int iconHeight = 0;
	int iconWidth = 0;

	public NotificationSettingAdapter(Context context, ArrayList<HashMap<String, Object>> items)
	{
		super();
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If this lookup fails, iconWidth and iconHeight stay 0, and rows whose icon resolves are
		// then sized 0 by 0.
		try
		{
			Drawable icon = this.context.getPackageManager().getApplicationIcon("com.melridor.fit");
			iconHeight = icon.getIntrinsicHeight();
			iconWidth = icon.getIntrinsicWidth();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int index)
	{
		return items.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		// Every row reports id 0, so ids do not distinguish rows.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup)
	{

		// convertView is ignored and a new row is inflated on every call, so rows that scroll off
		// are not reused.
		convertView = this.inflater.inflate(R.layout.custom_notification_setting_list_item, null);

		NotificationSettingHolder holder = new NotificationSettingHolder(this);
		holder.icon = (ImageView) convertView.findViewById(R.id.notification_icon);
		holder.name = (TextView) convertView.findViewById(R.id.notification_name);
		holder.enabledToggle = (ImageView) convertView.findViewById(R.id.notification_tb);

		holder.bind(this.items.get(index));

		return convertView;
	}

	/**
	 * Resolves a package name to its display label through the application context's
	 * PackageManager.
	 */
	final String getAppLabel(String packageName)
	{
		final PackageManager packageManager = context.getApplicationContext().getPackageManager();

		ApplicationInfo applicationInfo;
		try
		{
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			applicationInfo = null;
		}

		// Falls back to "(unknown)" when the package is not installed. The label is converted
		// to a String.
		final String applicationLabel = String.valueOf(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

		return applicationLabel;
	}

}
