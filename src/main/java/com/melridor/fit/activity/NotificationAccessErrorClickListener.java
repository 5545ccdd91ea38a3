/*
 * Dialog click handler with an empty onClick, holding the CareOneNotificationAccessClickListener
 * that created it.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class NotificationAccessErrorClickListener implements DialogInterface.OnClickListener {
	final CareOneNotificationAccessClickListener parent;
	
	NotificationAccessErrorClickListener(final CareOneNotificationAccessClickListener theParent) {
		parent = theParent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
