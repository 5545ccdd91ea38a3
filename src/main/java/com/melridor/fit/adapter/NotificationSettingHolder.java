/*
 * Fills one notification-setting row from an entry map keyed by packagename and isEnable. It
 * borrows the context, the icon size and the label lookup from the owning adapter.
 */
package com.melridor.fit.adapter;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

class NotificationSettingHolder
{
	ImageView icon;
	TextView name;
	ImageView enabledToggle;

	final NotificationSettingAdapter adapter;

	NotificationSettingHolder(NotificationSettingAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void bind(HashMap<String, Object> entry)
	{
		// If the package is not installed, the icon lookup fails and the row keeps its layout's
		// default icon and size, while the label goes through getAppLabel.
		try
		{
			Drawable myIcon = this.adapter.context.getPackageManager().getApplicationIcon((String) entry.get("packagename"));
			icon.setImageDrawable(myIcon);
			icon.getLayoutParams().height = adapter.iconHeight;
			icon.getLayoutParams().width = adapter.iconWidth;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		name.setText(adapter.getAppLabel((String) entry.get("packagename")));
		// isEnable must hold a Boolean, because the cast unboxes it.
		enabledToggle.setSelected((Boolean) entry.get("isEnable"));
	}
}
