/*
 * Turns each incoming SMS into watch notifications. Every PDU in the broadcast is parsed, and its
 * sender is resolved to a contact name. That name is pushed through NotificationListener's static
 * senders twice: once as short ASCII bytes and once as Unicode text. The message body follows six
 * seconds later through an SmsRunnable. The contact lookup uses the content resolver of the
 * running NotificationListener, so that service must have been created first.
 */
package com.melridor.fit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.NotificationApp;

public class IncomingSms extends BroadcastReceiver {


	private static String logTag = "IncomingSms";
	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Retrieves a map of extended data from the intent.
		logDebug("onReceive()");
		final Bundle bundle = intent.getExtras();

		try {
			if (bundle != null) {
				// Each entry of the "pdus" array is one raw PDU. A long SMS can arrive as several
				// of them, and each one is handled here as a separate message.
				final Object[] pdusObj = (Object[]) bundle.get("pdus");
				logDebug("pdusObj.length = " + pdusObj.length);
				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					String phoneNumber = currentMessage.getDisplayOriginatingAddress();
					String message = currentMessage.getDisplayMessageBody();

					String senderName = resolveCallerName(phoneNumber);
					// The "Notification_SMS" key defaults to enabled in both senders' per-device
					// settings, so SMS forwarding is on unless it has been switched off.
					NotificationListener.sendNotification(NotificationApp.SMS, NotificationListener.toNotificationBytes(senderName), "Notification_SMS");
					NotificationListener.sendNotificationUnicode(NotificationApp.SMS, senderName, "Notification_SMS");
					// The Handler binds to the looper of the thread running onReceive, so the
					// delayed body is delivered on that thread after 6000 ms.
					Handler handler =new Handler(); 
					handler.postDelayed(new SmsRunnable(this,message), 6000L);

				}
			}

		} catch (Exception e) {
			Log.e("SmsReceiver", "Exception smsReceiver" +e);

		}
	}

	private String resolveCallerName(String incomingNumber)
	{

		// Falls back to the raw number when no contact matches, and to "No Caller ID" for a null
		// or empty number.
		String contactName = incomingNumber;

		if (incomingNumber != null && incomingNumber.length() != 0)
		{
			String[] projection = new String[] {
					ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.LOOKUP_KEY
			};

			Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(incomingNumber));

			Cursor cursor = AppState.notificationListener.getContentResolver().query(contactUri, projection,
					null, null, null);

			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				// Extract the name.
				contactName = cursor.getString(CALLER_COL_INDEX_DISPLAY_NAME);
			}


			cursor.close();
		}
		else
			contactName = "No Caller ID";

		return contactName;
	}

	/**
	 * Index 1 is DISPLAY_NAME's position in the lookup projection, so the two must change
	 * together.
	 */
	private static final int CALLER_COL_INDEX_DISPLAY_NAME = 1;
	private static void logDebug(String message) {
		Log.d(logTag, message);
		FitUtils.logMessage(SyncFlow.getContext(), new StringBuilder().append("[").append(logTag).append("], ").append(message).toString());
	}
}
