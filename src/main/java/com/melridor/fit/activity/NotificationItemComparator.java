/*
 * Raw Comparator that orders NotificationItem objects by title with String.compareTo. The sort is
 * case-sensitive, so "Zoo" comes before "apple".
 */
package com.melridor.fit.activity;

import java.util.Comparator;

class NotificationItemComparator implements Comparator {
	final CareNotificationSetting setting;
	
	NotificationItemComparator(final CareNotificationSetting theSetting) {
		setting = theSetting;
	}

	@Override
	public int compare(Object one, Object two) {
		// An argument that is not a NotificationItem throws ClassCastException here.
		return compareItems((NotificationItem) one, (NotificationItem) two);
	}
	
	public int compareItems(final NotificationItem left, final NotificationItem right) {
		return left.title.compareTo(right.title);
	}
	
}
