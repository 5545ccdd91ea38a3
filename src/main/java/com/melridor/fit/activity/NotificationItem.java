/*
 * One notification list entry with a display title and the key under which its on/off state is
 * stored.
 */
package com.melridor.fit.activity;

public class NotificationItem {
	final CareNotificationSetting setting;
	
	String title;
	String key;

	public NotificationItem(final CareNotificationSetting theSetting, String title, String key) {
		setting = theSetting;
		this.title = title;
		this.key = key;
	}

}
