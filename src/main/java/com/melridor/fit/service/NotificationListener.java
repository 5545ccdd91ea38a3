/*
 * Runs as the notification listener service that forwards phone notifications to three kinds of
 * Bluetooth LE wearable. onCreate publishes the instance in AppState, starts call-state listening,
 * connects the Care, CareX and CareOne devices from their saved preferences, and starts automatic
 * sync. onDestroy stops these again, but keeps any device links the app itself still uses. Each
 * posted notification is mapped to a source and reduced to text, then sent twice: as short ASCII
 * bytes in a Care packet by sendNotification, and as UTF-8 for CareX by sendNotificationUnicode.
 * Static state such as the settings, firmware versions, last message body and last package is
 * shared with the runnables and with IncomingSms, which call the same static senders.
 */
package com.melridor.fit.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.Log;
import android.widget.RemoteViews;

import com.melridor.command2.HistoryCommands;
import com.melridor.fit.FitExceptionHandler;
import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.NotificationApp;
import com.melridor.fit.constant.SyncSource;
import com.melridor.fit.ui.data.Blob;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class NotificationListener extends NotificationListenerService {

	// Bluetooth LE preferences
	public static	SharedPreferences		careSettings;
	/**
	 * Each preference set is loaded by its matching connect method and read by the senders, keyed
	 * by package name. The connect methods must therefore run before any notification is sent, as
	 * onCreate ensures.
	 */
	public static	SharedPreferences		careXSettings;
	public static	SharedPreferences		careOneSettings;
	/**
	 * This default is below the 1.01.05 threshold in sendNotification, so the Care path stays off
	 * until a newer version is stored or set.
	 */
	public static	String					firmwareVersion		= "1.01.04";
	public static	String					careXFirmwareVersion	= "";
	static			NotificationApp			currentSource = NotificationApp.Default;
	static			String					messageBody = "";
	private static String 					logTag = "NotificationListener";
	/**
	 * Twelve characters is the text limit applied to Care sender names, message bodies and whole
	 * messages.
	 */
	private static int maxNameLength = 12;
	static Handler handler = new Handler();
	static Runnable pollTask = new NotificationRunnable();
	static String lastPackageName = "";
	private static boolean unicodeSupported = false;

	/**
	 * Position i maps to NotificationApp.values()[i] in onNotificationPosted, so this order must
	 * match the enum's declaration order. The empty last entry matches only an empty package name.
	 */
	private final String[] notificationPackages = { "com.google.android.gm",
			"com.google.android.talk", "com.android.calendar",
			"com.google.android.calendar", "com.facebook.katana",
			"jp.naver.line.android", "com.whatsapp", "com.tencent.mobileqq",
			"com.tencent.mm", "" };


	// Whether careReceiver is currently registered
	boolean		receiverRegistered		= false;
	private Handler mainHandler = new Handler();
	private Runnable delayedStartTask = new BluetoothRegisterRunnable(this);

	long lastPostedTime = 0;

	final BroadcastReceiver careReceiver = new BackgroundService(this);

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set first because the connect methods below, and IncomingSms's contact lookup,
		// use this instance as their context.
		AppState.notificationListener = this;
		AppState.fitService = new PhoneCallListener();
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
		telephonyManager.listen(AppState.fitService, PhoneStateListener.LISTEN_CALL_STATE);

		// Start all Bluetooth connections
		connectCare();
		connectCareX();
		connectCareOne();
		mainHandler.postDelayed(delayedStartTask, 30000);


		// Initialize AutoSyncManager
		AutoSyncManager.start(AppState.notificationListener);
		AutoSyncManager.scheduleAutoSync();
		// Preferences that another component has already loaded are kept rather than replaced.
		if (SyncFlow.preferences == null) {
			 SyncFlow.preferences = PreferenceManager
			.getDefaultSharedPreferences(getApplicationContext());
		}


		DrugNotificationScheduler.setFallbackContext(AppState.notificationListener);

		// Initialize Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(new FitExceptionHandler());
		logDebug("onCreate()");
	}

	@Override
	public void onDestroy() {
		if (receiverRegistered) {
			try {
				// The catch covers a receiver that was never actually registered even though the
				// flag says it was.
				unregisterReceiver(careReceiver);
			} catch (IllegalArgumentException e) {
				// BroadcastReceiver wasn't registered
			}
		}

		// A profile is shut down only when its sync source is neither App nor Both, so links the
		// app itself still uses outlive the service.
		SyncSource serviceMode = CareProfile.profile.getSource();
		if ((serviceMode == SyncSource.App) || (serviceMode == SyncSource.Both)) {
		} else {
			CareProfile.profile.uninit();
		}

		serviceMode = CareXProfile.profile.getSource();
		if ((serviceMode == SyncSource.App) || (serviceMode == SyncSource.Both)) {
		} else {
			CareXProfile.profile.uninit();
		}

		serviceMode = BleController.getServiceMode();
		if ((serviceMode == SyncSource.App) || (serviceMode == SyncSource.Both)) {
		} else {
			BleController.uninit();
		}

		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
		// LISTEN_NONE stops the call-state callbacks registered in onCreate before the listener
		// reference is cleared.
		telephonyManager.listen(AppState.fitService, PhoneStateListener.LISTEN_NONE);
		AppState.fitService = null;
		AutoSyncManager.stop();

		super.onDestroy();
	}

	public static void setFirmwareVersion(String string) {
		firmwareVersion = string;
	}
	
	public static void setCareXFirmwareVersion(String string) {
		careXFirmwareVersion = string;
	}

	public static void connectCare() {
		logDebug("onCareConnect()");
		CareProfile.profile.setServiceContext(AppState.notificationListener);
		CareProfile.profile.uninit();
		// Calling uninit then init resets the profile, so repeated connect calls start from a
		// fresh state.
		CareProfile.profile.init();

		if (!CareProfile.profile.isConnected()) {
			careSettings = CareProfile.profile.getContext()
					.getSharedPreferences("MelriDor_CARE", Context.MODE_MULTI_PROCESS);
			String macAddress = careSettings
					.getString("macAddress", "");
			String pairingRequest = careSettings
					.getString("pairing_request", "");
			// The version is reloaded from preferences on every connect, overwriting any value set
			// through setFirmwareVersion.
			firmwareVersion = careSettings.getString("firmwareVersion", "1.01.04");

			if(pairingRequest.length() != 0){
				// pairing_request holds a hex string that is turned into the login key as a
				// BigInteger's two's-complement bytes. For example, "ff01" gives 00 ff 01: a sign
				// byte is prepended because the top bit is set.
				byte login_key[] = new BigInteger(pairingRequest, 16).toByteArray();
				CareProfile.profile.setDevice(macAddress, login_key);
			}else{
				CareProfile.profile.setDevice(macAddress, null);

			}
			CareProfile.profile.connect(false); // autoReconnect
		}
	}

	public static void disconnectCare() {
		logDebug("onCareDisconnect()");
		CareProfile.profile.uninit();
	}

	public static void connectCareX() {
		logDebug("onCareXConnect()");
		CareXProfile.profile.setServiceContext(AppState.notificationListener);
		CareXProfile.profile.uninit();
		CareXProfile.profile.init();

		if (!CareXProfile.profile.isConnected()) {
			careXSettings = CareXProfile.profile.getContext()
					.getSharedPreferences("MelriDor_CAREX", Context.MODE_MULTI_PROCESS);
			String macAddress = careXSettings
					.getString("macAddress", "");
			String pairingRequest = careXSettings
					.getString("pairing_request", "");
			careXFirmwareVersion = careXSettings.getString("firmwareVersion", "");

			if(pairingRequest.length() != 0){
				byte login_key[] = new BigInteger(pairingRequest, 16).toByteArray();
				CareXProfile.profile.setDevice(macAddress, login_key);
			}else{
				CareXProfile.profile.setDevice(macAddress, null);

			}
			CareXProfile.profile.connect(false); // autoReconnect
		}
	}

	public static void disconnectCareX() {
		logDebug("onCareXDisconnect()");
		CareXProfile.profile.uninit();
	}

	public static void connectCareOne() {
		logDebug("onCareOneConnect()");
		BleController.setServiceContext(AppState.notificationListener);
		BleController.uninit();
		BleController.init();

		if (!BleController.isConnectionReady()) {
			careOneSettings = BleController.getContext()
					.getSharedPreferences("MelriDor_CAREONE", Context.MODE_MULTI_PROCESS);
			String macAddress = careOneSettings
					.getString("macAddress", "");
			String pairingRequest = careOneSettings
					.getString("pairing_request", "");
			if (pairingRequest.length() != 0) {
				// Only the presence of a pairing request matters here. A new 16-byte array is
				// passed in place of its stored value.
				BleController.setDeviceAddress(macAddress, new byte[16]);
			} else {
				BleController.setDeviceAddress(macAddress, null);

			}
			BleController.connect2(false); // autoReconnect
		}
	}

	public static void disconnectCareOne() {
		logDebug("onCareOneDisconnect()");
		BleController.uninit();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {

		String incoming_packagename = sbn.getPackageName();
		logDebug("onNotificationPosted(), incoming_packagename = " + incoming_packagename);

		//check if incoming_packagename is supported
		currentSource = NotificationApp.Default;
		for(int i=0; i<notificationPackages.length; i++){
			if(notificationPackages[i].equalsIgnoreCase(incoming_packagename)){
				currentSource = NotificationApp.values()[i];
				break;
			}
		}

		String message="";
		Notification notification = sbn.getNotification();
		// Notification extras exist from API 19. On older systems message stays empty here, and
		// the ticker text is used instead.
		if(Build.VERSION.SDK_INT >= 19)
		{
			message = extractNotificationText(notification.extras);
		}

		 if (message.length() == 0 && notification.tickerText != null ){
			if (notification.tickerText.length() == 0){
				// Empty ticker text: collect the text values from the ticker view's actions
				RemoteViews tickerView = notification.tickerView;
				try{
					Class secretClass = tickerView.getClass();
					Field[] outterFields = secretClass.getDeclaredFields();

					for (int i = 0; i < outterFields.length; i++) {
						Field outterField = outterFields[i];
						outterField.setAccessible(true);

						if(outterField.getName().equals("mActions")){
							ArrayList<Object> texts = (ArrayList<Object>) outterField.get(tickerView);

							for(Object textObj:texts){
								Field[] innerFields = textObj.getClass().getDeclaredFields();
								for (int j = 0; j < innerFields.length; j++) {
									Field innerField = innerFields[j];
									innerField.setAccessible(true);

									if(innerField.getName().equals("value")){
										Object obj= innerField.get(textObj);
										if((obj instanceof String) || (obj instanceof SpannableString)){

											if(message.length() > 0){
												message +=":";
											}
											try{
												message += innerField.get(textObj).toString() ;
											}catch(Exception e){

											}
										}
									}
								}
							}
						}
					}
				}catch(Exception e){

				}
			}else{
				message = notification.tickerText.toString();
			}
		}
		// Full-width colons are normalised so the sender split below also works for CJK text.
		message= message.replace("：", ":");
		if(message.length()==0){
			// An app with no list entry gets its label, e.g. "Notes has New Message!". A listed
			// app gets the generic text.
			if(currentSource == NotificationApp.Default){
				message = buildDefaultMessage(incoming_packagename);
			}
			else {
				message = "New Message!";	//default message
			}
		}

		// Text containing a colon is treated as "sender:body". For "Alice:Lunch at noon?",
		// split(":")[0] ends at the first colon, giving index 5, senderName "(from Alice)" of
		// exactly 12 characters, and messageBody "Lunch at noo" after the cut to 12.
		if (message.length()!=0 && message.contains(":")){
			lastPackageName = incoming_packagename;

			int delimeterIndex = message.split(":")[0].length();
			String senderName = "(from " + message.substring(0, delimeterIndex) + ")";
			if(senderName.length() > maxNameLength){
				senderName = senderName.substring(0,maxNameLength);
			}

			// The body is kept in the static messageBody and is not sent here. A
			// DelayedRepostRunnable thread is started below only when the body is non-empty.
			messageBody = message.substring(delimeterIndex+1);
			if(messageBody.length() > maxNameLength){
				messageBody = messageBody.substring(0,maxNameLength);
			}
			if(incoming_packagename.equalsIgnoreCase("com.melridor.fit") || incoming_packagename.equalsIgnoreCase("com.melridor.run")){
				logDebug("SendNotificationPosted(), incoming_packagename = " + incoming_packagename + ", msg = " + message);
			}

			sendNotification(currentSource, toNotificationBytes(senderName), incoming_packagename);
			if(messageBody.length() > 0){
				new Thread(new DelayedRepostRunnable(this)).start();
			}
		}else{
			if(incoming_packagename.equalsIgnoreCase("com.melridor.fit") || incoming_packagename.equalsIgnoreCase("com.melridor.run")){
				logDebug("SendNotificationPosted(), incoming_packagename = " + incoming_packagename + ", msg = " + message);
			}

			sendNotification(currentSource, toNotificationBytes(message), incoming_packagename);
		}

		// The Unicode path always receives the full message, whichever branch ran above.
		sendNotificationUnicode(currentSource, message, incoming_packagename);
	}

	/**
	 * Builds "title:text-subtext" and skips missing parts along with their separators. For
	 * example, title "Bob", text "Hi" and no subtext give "Bob:Hi". Any exception yields an empty
	 * string, which sends the caller on to the ticker text.
	 */
	private String extractNotificationText(Bundle extras)
	{
		String resultText;
		try
		{
			resultText = "";

			CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
			if (title != null)
				resultText += title.toString();

			CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text != null) {
				resultText += (resultText.length() != 0 ? ":" : "") + text.toString();
			}

			CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
			if (subText != null)
				resultText += (resultText.length() != 0 ? "-" : "") + subText.toString();

		}
		catch (Exception e)
		{
			resultText = "";
		}

		return resultText;
	}

	private String buildDefaultMessage(String incoming_packagename){
		PackageManager packageManager = getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = null;
		String message;

		try {
		    applicationInfo = packageManager.getApplicationInfo(incoming_packagename, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    applicationInfo = null;
		}

		if(applicationInfo != null){
			message = packageManager.getApplicationLabel(applicationInfo) + " has New Message!";
		}
		else{
			message = "New Message!";
		}

		return message;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	/**
	 * Returns true only if every character is in 0x20..0x7E. An empty string therefore returns
	 * true, so callers add their own length check.
	 */
	public static boolean isPrintableAscii(String tmp)
	{
		boolean bPrintAscii = false;

		for (int index = 0; index < tmp.length(); index++)
		{
			char iChar = tmp.charAt(index);
			if ((iChar < 0x20) || (iChar > 0x7E))
				return bPrintAscii;
		}

		bPrintAscii = true;

		return bPrintAscii;
	}

	/**
	 * Chooses what a Care device can show in 12 ASCII bytes. The order is: the whole message if
	 * its first 12 characters are printable, else "(from name)", else the body, else "New
	 * message". For example, "Zoë:hi" fails the first test, and the name "Zoë" fails too, so the
	 * body "hi" is sent.
	 */
	public static byte[] toNotificationBytes(String msg) {
		byte[] notification_bytes = null;
		FilterMode filter_mode = FilterMode.Defaut;
		String  senderName = "";
		String 	msgBody = "";

		String temp;
		if(msg.length() > maxNameLength) {
			temp = msg.substring(0, maxNameLength);
		} else {
			temp = msg;
		}
		if(NotificationListener.isPrintableAscii(temp) && temp.length() != 0) {
			filter_mode = FilterMode.All;
		} else if(msg.contains(":")) {
			int delimeterIndex = msg.split(":")[0].length();
			senderName = msg.substring(0, delimeterIndex);
			if(senderName.length() > maxNameLength) {			//check name & msg length
				senderName = senderName.substring(0, maxNameLength);
			}
			msgBody = msg.substring(delimeterIndex+1);
			if(msgBody.length() > maxNameLength){				//max char sent to care is 12
				msgBody = msgBody.substring(0,maxNameLength);
			}

			if (NotificationListener.isPrintableAscii(senderName) && senderName.length() != 0) {
				filter_mode = FilterMode.Name;
			} else if(NotificationListener.isPrintableAscii(msgBody) && msgBody.length() != 0){
				filter_mode = FilterMode.Message;
			} 
		}

		switch(filter_mode){
		case Defaut:
			temp = "New message";
			break;
		case Name:
			temp = "(from " + senderName + ")";
			break;
		case Message:
			temp = msgBody;
			break;
		case All:
		default:
			temp = msg;
			break;
		}

		if(temp.length() > maxNameLength) {			//check name & msg length
			temp = temp.substring(0, maxNameLength);
		}

		// Each char is cast to its low byte. Every branch above leaves only printable ASCII, so no
		// character is altered by the cast.
		notification_bytes = new byte[temp.length()];
		for(int i=0; i<temp.length(); i++) {
			notification_bytes[i] = (byte) temp.charAt(i);
		}
		return notification_bytes;
	}

	/**
	 * A 5-byte text gives a packet of 3+2+5 = 10 bytes. A null msg leaves only the 3-byte header.
	 */
	public static void sendNotification(NotificationApp type, byte[] msg, String incoming_packagename){

		logDebug("SendNotificationPosted, type = " + type + ", incoming_packagename = " + incoming_packagename);
		// Packet: command, sequence, source code, then structure type, length and text
		byte[] psyncPkt = new byte[3];
		int		msgLength = 0;
		if(msg != null) {
			msgLength = msg.length;
			psyncPkt = new byte[3+2+msgLength];
		}
		
		int insertIdx = 0;
		psyncPkt[insertIdx++] = 10;
		psyncPkt[insertIdx++] = CareProfile.profile.getSessionId();
		psyncPkt[insertIdx++] = (byte) sourceCode(type);
		
		if(msg != null) {
			psyncPkt[insertIdx++] = 2;
			psyncPkt[insertIdx++] = (byte)msgLength;
			for(int i=0; i<msg.length; i++) {
				psyncPkt[insertIdx++] = msg[i];
			}
		}
		
		/* Care Flow */
		boolean caredefault = false;
		// Per-package switches default to on only for the SMS and phone keys. Any other package
		// must be enabled in the device's settings.
		if(incoming_packagename.equals("Notification_SMS") || incoming_packagename.equals("Notification_Phone")){
			caredefault = true;
		}
		// Firmware versions are compared lexicographically as strings: "1.01.10" passes and
		// "1.01.04" does not.
		if(careSettings.getBoolean(incoming_packagename, caredefault) && firmwareVersion.compareTo("1.01.05") >= 0){
		if (!CareProfile.profile.isConnected()) {
			// A disconnected device gets a connection attempt, and this notification is dropped
			// rather than queued.
			CareProfile.profile.connect(false);
		} else {
			Blob bleBlob = new Blob();
			bleBlob.setId(type.ordinal());
			bleBlob.setData(psyncPkt);
			CareProfile.profile.enqueueIncoming(bleBlob);
			logDebug("SendNotificationPosted, Care");
		   }
		}
		
		/* CareOne Flow */
		if(careOneSettings.getBoolean(incoming_packagename, caredefault)) {
		if (!BleController.isConnectionReady()) {
			BleController.clearIncomingEvents();
		} else {

			Blob bleBlob = new Blob();
			bleBlob.setId(type.ordinal());

			switch (type) {

			case phoneON:
				bleBlob.setData(HistoryCommands.syncSportHistory());
				break;
			case phoneOff:
				bleBlob.setData(HistoryCommands.syncSleepHistory());
				break;
			default:
				break;
			}

			BleController.enqueueIncomingEvent(bleBlob);

			logDebug("SendNotificationPosted, CareOne");
		   }
		}
	}
	
	public static boolean isUnicodeSupported(){
		return unicodeSupported;
	}
	
	public static void sendNotificationUnicode(NotificationApp type, String msg, String incoming_packagename){
		logDebug("SendNotificationPostedSupportUnicode, type = " + type + ", incoming_packagename = " + incoming_packagename);

		// This flag is recomputed on each send by comparing the CareX firmware version
		// lexicographically with "2.01.03". It selects the 56-byte or 15-byte text limit and
		// decides what gets queued.
		unicodeSupported = careXFirmwareVersion.compareTo("2.01.03") >= 0 ? true:false;
		if(msg == null) {
			msg = "";
		}
		
		byte[] psyncPkt = new byte[3];
		// Empty text encodes as a single zero byte, so the packet still carries length 1.
		byte[] msgUTF8 = encodeUtf8Truncated(msg, unicodeSupported ? 56 : 15);
		int		msgLength = 0;
		if(msg != null) {
			msgLength = msgUTF8.length;
			psyncPkt = new byte[3+2+msgLength];
		}
		int insertIdx = 0;
		psyncPkt[insertIdx++] = 10;
		psyncPkt[insertIdx++] = CareXProfile.profile.getSessionId();
		psyncPkt[insertIdx++] = (byte) sourceCode(type);
		
		if(msg != null) {
			psyncPkt[insertIdx++] = 2;
			psyncPkt[insertIdx++] = (byte)msgLength;
			for(int i=0; i<msgLength; i++) {
				psyncPkt[insertIdx++] = msgUTF8[i];
			}
		}
		
		/* CareX Flow */
		boolean carexdefault = false;
		if(incoming_packagename.equals("Notification_SMS") || incoming_packagename.equals("Notification_Phone")){
			carexdefault = true;
		}
		if(careXSettings.getBoolean(incoming_packagename, carexdefault)){
		if (!CareXProfile.profile.isConnected()) {
			CareXProfile.profile.connect(false);
		} else {
			Blob bleBlob = new Blob();
			// Unlike the Care path, the blob ID here is the source code. Unicode-capable firmware
			// receives the raw UTF-8 bytes instead of the packet.
			bleBlob.setId(sourceCode(type));
			bleBlob.setData(unicodeSupported ? msgUTF8 : psyncPkt);
			CareXProfile.profile.enqueueIncoming(bleBlob);
			logDebug("SendNotificationPostedSupportUnicode, CareX");
			}
		}
	}

	/**
	 * Maps a source to the code byte placed third in each packet. Both calendar apps share code 8,
	 * and any enum value without a case yields 0.
	 */
	private static int sourceCode(NotificationApp sourceName) {
		int sourceCode = 0;

		switch (sourceName) {
		case phoneON:
			sourceCode = 0x0001;
			break;
		case SMS:
			sourceCode = 0x0002;
			break;
		case phoneOff:
			sourceCode = 0x0004;
			break;
		case gmail:
			sourceCode = 0x0006;
			break;
		case hangout:
			sourceCode = 0x0007;
			break;
		case calendar:
		case calendar2:
			sourceCode = 0x0008;
			break;
		case facebook:
			sourceCode = 0x0009;
			break;
		case line:
			sourceCode = 0x000A;
			break;
		case qq:
			sourceCode = 0x000B;
			break;
		case whatsapp:
			sourceCode = 0x000C;
			break;
		case WeChat:
			sourceCode = 0x000D;
			break;
		case Default:
			sourceCode = 0x000E;
			break;
		default:
			break;
		}

		return sourceCode;
	}

	// Encodes character by character as UTF-8, stopping before maxBytes would be exceeded
	private static byte[] encodeUtf8Truncated(String input, int maxBytes)
	{
		// Walks code points rather than chars, so a surrogate pair is never split. For example,
		// "héllo" with maxBytes 3 takes h (1 byte) and é (2 bytes), then stops at l and returns 3
		// bytes.
		byte[] retVal = null;
		int endIndex = input.length();
		if((endIndex == 0 )){
			retVal = new byte[1];
			retVal[0] = 0;
		} else {
			for(int i=0;i<endIndex; i=input.offsetByCodePoints(i, 1)){
				String tmp = input.substring(i, input.offsetByCodePoints(i, 1));
				byte[] temp;
				if(retVal != null){	
					temp = tmp.getBytes(Charset.forName("UTF-8"));
					int new_length = retVal.length + temp.length;
					if(new_length > maxBytes){						
						return retVal;
					} else {					
						byte[] ret2 = new byte[ new_length ];
						for ( int t = 0; t < retVal.length; t++ ) {
							ret2[t] = retVal[t];
						}
						for ( int j = 0; j < temp.length; j++){
							ret2[retVal.length+j] = temp[j];
						}	
						retVal = ret2;
					}
				} else {
					retVal = tmp.getBytes(Charset.forName("UTF-8"));
				}
			}
		}
		return retVal;
	}

	/**
	 * Writes each line to logcat and also, prefixed with the tag, to the app's own log through
	 * FitUtils.
	 */
	private static void logDebug(String message) {
		Log.d(logTag, message);
		FitUtils.logMessage(SyncFlow.getContext(), new StringBuilder().append("[").append(logTag).append("], ").append(message).toString());
	}
}
