/*
 * Drives a Care X sync of all ten alarm slots as a chain of device replies. startSync sends the
 * current local time; a reply of type 19 starts sending slot 1, each type 18 sends the next slot
 * until all are sent, then one closing command goes out, and type 33 ends by dismissing
 * settingsHelper and going back. Every send cancels and reposts a three-second timeoutRunnable.
 */
package com.melridor.fit.activity;

import android.content.IntentFilter;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ble.CareXProfile;

import java.util.Date;
import java.util.TimeZone;

public class CareXDeviceAlarmSetting extends CareTypeAlarmSettingBaseActivity {

	@Override
	protected void initAlarmCount() {
		alarmCount = maxAlarmCount;
	}
	
	@Override
	protected IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_X_DATA_Available");
		return intentFilter;
	}
	
	@Override
	protected void onDataReceived() {
		// Broadcasts are ignored unless startSync began a sync.
		if (dataReady) {
			if ("Action_Care_X_DATA_Available".equals(receivedIntent.getAction())) {
				int categoryId = receivedIntent.getIntExtra("Receive_Care_Type", -1);
				
				switch (categoryId) {
				case 18:
					handler2.removeCallbacks(timeoutRunnable);
					
					// After slot 10 is sent, syncIndex equals alarmCount, so the next 18 sends the
					// closing command instead.
					if (syncIndex < alarmCount) {
						syncIndex++;
						sendAlarm();
					} else {
						// 全部鬧鈴已送出
						CareXProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareXProfile.profile.getSessionId()));

						handler2.postDelayed(timeoutRunnable, 3 * 1000);
					}
					break;
				case 19:
					handler2.removeCallbacks(timeoutRunnable);

					syncIndex = 1;
					sendAlarm();
					break;
				case 33:
					// 同步完成
					handler2.removeCallbacks(timeoutRunnable);
					
					settingsHelper.dismiss();

					onBackPressed();
					break;
				}
			}
		}
	}
	
	@Override
	protected void startSync() {
		if (CareXProfile.profile.isConnected() && CareXProfile.profile.isReady()) {
			dataReady = true;
			settingsHelper.show(false);
			sendTimeSync();
		} else {
			showSyncDialog();
		}
	}
	
	@Override
	protected void sendTimeSync() {
		Date date = new Date();
		// Local wall-clock seconds: UTC millis plus the zone's raw offset, plus DST savings when
		// in effect; UTC+8 without DST adds 28800 seconds.
		long gmtMillis = date.getTime() + TimeZone.getDefault().getRawOffset();
		int savingTime = 0;
		if (TimeZone.getDefault().inDaylightTime(date))
			savingTime = TimeZone.getDefault().getDSTSavings();
		int timestamp = (int) ((gmtMillis + savingTime) / 1000);
		
		handler2.removeCallbacks(timeoutRunnable);
		CareXProfile.profile.sendCommand(PacketBuilder.buildAlarmPacket(CareXProfile.profile.getSessionId(), timestamp));
		
		handler2.postDelayed(timeoutRunnable, 3 * 1000);
	}
	
	@Override
	protected void sendAlarmData(final int index, final int onoff, final byte[] remindDays, final int timestamp, final int category) {
		handler2.removeCallbacks(timeoutRunnable);
		
		CareXProfile.profile.sendCommand(PacketBuilder.buildFlagsPacket(CareXProfile.profile.getSessionId(), index,
				onoff, remindDays, timestamp, category));
		
		handler2.postDelayed(timeoutRunnable, 3 * 1000);
	}
}
