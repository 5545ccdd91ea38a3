/*
 * Holds one notification row: a fixed setting plus a title and summary that can be changed later.
 */
package com.melridor.fit.activity;

public class CareXNotificationItem {
	
	final CareXNotificationSetting setting;
	String title;
	String summary;
	
	public CareXNotificationItem(CareXNotificationSetting setting, String title, String summary) {
		this.setting = setting;
		this.title = title;
		this.summary = summary;
	}
}
