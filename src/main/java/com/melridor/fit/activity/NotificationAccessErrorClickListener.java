package com.melridor.fit.activity;

import android.content.DialogInterface;

class NotificationAccessErrorClickListener implements DialogInterface.OnClickListener {
	final NotificationAccessClickListener2 parent;
	
	NotificationAccessErrorClickListener(final NotificationAccessClickListener2 theParent) {
		parent = theParent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
