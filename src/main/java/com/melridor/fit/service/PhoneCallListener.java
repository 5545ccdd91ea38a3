/*
 * Relays phone call state to NotificationListener's static senders. On RINGING it looks up the
 * caller in the contacts provider through AppState.notificationListener's content resolver and
 * sends phoneON twice, byte-encoded and as Unicode; a later IDLE or OFFHOOK sends phoneOff the
 * same two ways with no payload. The inCall flag links the two, so an off event follows only a
 * forwarded ring, and nothing is sent while the listener is null.
 */
package com.melridor.fit.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.NotificationApp;

public class PhoneCallListener extends PhoneStateListener {
	private static String logTag = "PhoneEvent";
	// 目前是否有來電
	private boolean inCall = false;

	//電話狀態改變時，把來電或掛斷的通知轉發出去
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		logCallEvent("state = " + state);

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:

			// Only a ring this listener forwarded is followed by an off event; an IDLE at startup
			// or after an outgoing call sends nothing.
			if (!inCall) {
				break;
			}

			// inCall stays true while the listener is missing, so the off event goes out on a
			// later IDLE or OFFHOOK once it exists.
			if (AppState.notificationListener == null) {
				break;
			}

			inCall = false;
			NotificationListener.sendNotification(NotificationApp.phoneOff, (byte[]) null, "Notification_Phone");
			NotificationListener.sendNotificationUnicode(NotificationApp.phoneOff, (String) null, "Notification_Phone");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:

			// Answering moves from RINGING to OFFHOOK, so an answered call gives the same off
			// notification as one that ends unanswered.
			if (!inCall) {
				break;
			}

			if (AppState.notificationListener == null) {
				break;
			}

			inCall = false;
			NotificationListener.sendNotification(NotificationApp.phoneOff, (byte[]) null, "Notification_Phone");
			NotificationListener.sendNotificationUnicode(NotificationApp.phoneOff, (String) null, "Notification_Phone");
			break;
		case TelephonyManager.CALL_STATE_RINGING:

			if (AppState.notificationListener == null) {
				break;
			}

			inCall = true;
			// The byte form uses the ASCII-checked name from getCallerName, while the Unicode form
			// below uses the unfiltered contact name.
			String displayName = getCallerName(incomingNumber);
			NotificationListener.sendNotification(NotificationApp.phoneON, NotificationListener.toNotificationBytes(displayName), "Notification_Phone");
			displayName = getCallerDisplayName(incomingNumber);
			NotificationListener.sendNotificationUnicode(NotificationApp.phoneON, displayName, "Notification_Phone");
			break;
		}

	}

	//使用 AppState.notificationListener.getContentResolver() 與資料庫結合找出 caller
	private String getCallerName(String incomingNumber) {
		String name = "";
		// A null or empty number yields the placeholder and skips the contact query.
		name = incomingNumber == null || incomingNumber.length() == 0 ? "No Caller ID" : incomingNumber;

		if (false == (null == incomingNumber) && 0 != incomingNumber.length()) {
			String[] projection = new String[]{
					"_id", //a raw contact record
					"display_name", //contact name (as we want to display it)
					"lookup" //unique identifier
			};
			Uri contactsUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
			ContentResolver cr = AppState.notificationListener.getContentResolver();
			String sortOrder = null;
			Cursor cc = cr.query(contactsUri, projection, null, null, sortOrder);
			int numRows = cc.getCount();

			if (numRows > 0) {
				cc.moveToFirst();
				// Column 1 is display_name in the projection; only the first matching contact is
				// used.
				name = cc.getString(1);
			}

			cc.close();

			//若名稱無法顯示，就直接使用原本的號碼
			if (false == NotificationListener.isPrintableAscii(name)) {
				name = incomingNumber;
			}
		}

		return name;
	}

	private String getCallerDisplayName(String number) {
		String name = "";
		name = number == null || number.length() == 0 ? "No Caller ID" : number;

		// Same lookup as getCallerName but without the printable-ASCII check, so a non-Latin
		// contact name is returned as stored.
		if (number != null && number.length() != 0) {
			String[] projection = new String[]{
					"_id", //a raw contact record
					"display_name", //contact name (as we want to display it)
					"lookup" //unique identifier
			};
			Uri contactsUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			ContentResolver cr = AppState.notificationListener.getContentResolver();
			String sortOrder = null;
			Cursor cc = cr.query(contactsUri, projection, null, null, sortOrder);
			int numRows = cc.getCount();

			if (numRows > 0) {
				cc.moveToFirst();
				name = cc.getString(1);
			}

			cc.close();
		}

		//若沒有資料，就直接使用原本的資料
		return name;
	}

	//記錄電話事件
	private static void logCallEvent(String callEvent) {
		Log.d(logTag, callEvent);

		FitUtils.logMessage(SyncFlow.getContext(), "[" + logTag + "], " + callEvent);
	}

}
