/*
 * Drives the alarm upload to the care device. startSync sends the current local time, and a type
 * 19 reply starts sending alarms from index 1. Each type 18 reply advances syncIndex until
 * alarmCount is reached, then one closing command is sent, and a type 33 reply dismisses the
 * progress helper and leaves the screen. Every send cancels and re-arms the shared 3-second
 * timeoutRunnable on handler2.
 */
package com.melridor.fit.activity;

import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ble.CareProfile;

import java.util.Date;
import java.util.TimeZone;

public class CareDeviceAlarmSetting extends CareTypeAlarmSettingBaseActivity {

	@Override
	protected void initAlarmCount(){
		// older firmware only supports three alarms, hide the remaining rows
		if(firmwareVersion.compareTo("2.01.02") < 0){
			alarmCount = 3;
			
			for(int i = alarmCount ; i < maxAlarmCount ; i++){
				String alarmId = "alarm"+ (i + 1);
				LinearLayout layout = (LinearLayout) findViewById (getResources ().getIdentifier (alarmId, "id", getPackageName ()));
				layout.setVisibility(View.GONE);
			}
		}else {
			alarmCount = maxAlarmCount;
		}
	}
	@Override
	protected IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();		
		filter.addAction("Action_Care_DATA_Available");
		return filter;
	}

	@Override
	protected void onDataReceived() {
		// dataReady is only set by startSync once the profile is ready and connected, so
		// broadcasts that arrive before that are ignored.
		if (dataReady) {
			if ("Action_Care_DATA_Available".equals(receivedIntent.getAction())) {
				switch (receivedIntent.getIntExtra("Receive_Care_Type", -1)) {
				case 18:
					handler2.removeCallbacks(timeoutRunnable);
					// With alarmCount 3, the replies at syncIndex 1 and 2 send alarms 2 and 3, and
					// the reply at 3 sends the closing command instead.
					if (syncIndex < alarmCount) {
						syncIndex++;
						sendAlarm();
					} else {
						CareProfile.profile
								.sendCommand(PacketBuilder.buildCommandPacketAlt(CareProfile.profile.getSessionId()));
						handler2.postDelayed(timeoutRunnable, 3000);
					}
					break;
				case 19:
					handler2.removeCallbacks(timeoutRunnable);
					syncIndex = 1;
					sendAlarm();
					break;
				case 33:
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
		if (CareProfile.profile.isReady() && CareProfile.profile.isConnected()) {
			dataReady = true;
			settingsHelper.show(false);
			sendTimeSync();
		} else {
			showSyncDialog();
		}		
	}

	@Override
	protected void sendTimeSync() {

		Date currDate = new Date();
		// Shifts UTC milliseconds to local wall time. For a zone at +8 h with no DST, 28,800,000
		// ms is added before the division by 1000 turns it into seconds.
		long timeStamp = ((long) currDate.getTime())
				+ ((long) TimeZone.getDefault().getRawOffset());

		if (TimeZone.getDefault().inDaylightTime(currDate)) {
			timeStamp += TimeZone.getDefault().getDSTSavings();
		}
		timeStamp /= 1000;

		handler2.removeCallbacks(timeoutRunnable);
		CareProfile.profile
				.sendCommand(PacketBuilder.buildAlarmPacket(
						CareProfile.profile.getSessionId(), (int) timeStamp));
		handler2.postDelayed(timeoutRunnable, 3000);		
	}

	@Override
	protected void sendAlarmData(int alarmId, int alarmState, byte[] title, int weekday, int repeat) {
		handler2.removeCallbacks(timeoutRunnable);
		
		// Firmware older than 2.01.02 gets a packet without the repeat value.
		if(firmwareVersion.compareTo("2.01.02") < 0){
			CareProfile.profile
				.sendCommand(PacketBuilder.buildDataPacket(CareProfile.profile.getSessionId(), alarmId, alarmState, title, weekday));
		} else {
			CareProfile.profile
				.sendCommand(PacketBuilder.buildFlagsPacket(CareProfile.profile.getSessionId(), alarmId, alarmState, title, weekday, repeat));
		}
		handler2.postDelayed(timeoutRunnable, 3000);		
	}
}
