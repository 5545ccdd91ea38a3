/*
 * Posts a status bar notification whenever its broadcast arrives, using the text from the
 * "content" extra. Tapping it opens this app's launch activity and dismisses it. A static counter
 * gives each notification its own ID, and resetNotificationId puts the counter back to its
 * starting value.
 */
package com.melridor.fit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.R;

public class DrugNotificationPublisher extends BroadcastReceiver {
	public static String contentExtra = "content";
	public static int notificationId = 2000;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Show notification now
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String contentText = intent.getStringExtra(contentExtra);
		int id = notificationId++;			// Ensure multiple concurrent notifications are shown separately by giving each a different notification ID
		
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.icon_logo_notification);
		builder.setContentTitle(context.getString(R.string.app_name2));
		builder.setContentText(contentText);
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setContentIntent(
				PendingIntent.getActivity(
						context, 
						0, 
						new Intent(context.getPackageManager().getLaunchIntentForPackage("com.melridor.fit")), 
						0));
        notificationManager.notify(id, builder.build());
	}
	
	/**
	 * Going back to 2000 lets later notifications reuse IDs, so a new one posted under an ID that
	 * is still on screen replaces that notification instead of appearing beside it.
	 */
	public static void resetNotificationId() {
		notificationId = 2000;
	}
}
