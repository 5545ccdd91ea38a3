/*
 * Runs a sync session with a CareX band through broadcast intents, and acts only while
 * SyncFlow.isSyncing is set. Each reply handler sends the next command through
 * CareXProfile.profile. The session moves from battery to time, user information, alarm slots and
 * a chain of settings writes. It then transfers fitness records, checks their count and clears
 * them, reads firmware version, serial number and MAC address, and finishes in
 * writeDeviceInfoToDb. All progress lives in static SyncFlow fields: record buffers, retry
 * counters, lastStatus and syncStep. Every request re-arms a delayed Runnable on handler that the
 * matching reply cancels, and any exception while handling an intent ends the sync through
 * SyncFlow.onCareXSyncError2.
 */
package com.melridor.fit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.SettingItem;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.StepsRecord;

class CareXReceiver extends BroadcastReceiver {
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the receiver, and
	 * every posted task runs on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Each task below guards one kind of request. retryTask guards the record stream, timeSyncTask
	 * the packet from requestTimeSync, settingTask each settings write, peripheralTask the
	 * peripheral reads and dataTask the clear request. timeoutTask guards the whole fitness
	 * transfer for 5 minutes.
	 */
	Runnable timeoutTask = new TimeoutTask(this);
	Runnable retryTask = new CancelSyncTimeoutTask(this);
	Runnable timeSyncTask = new CancelSyncRetryTask(this);
	Runnable settingTask = new CancelSyncStopTask(this);
	Runnable peripheralTask = new CancelSyncStartTask(this);
	Runnable dataTask = new CancelSyncFinishTask(this);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A short byte array, a missing extra or a null action throws into the outer catch, which
		// ends the sync instead of dropping the intent.
		try {
			
			// Intents that arrive while no sync is running are ignored entirely.
			if(SyncFlow.isSyncing)
			{
				String action = intent.getAction();
			
				// A service failure and a disconnect both end the sync the same way.
				if(action.equalsIgnoreCase("Action_Care_X_Services_failed")) {
					SyncFlow.onCareXSyncError2();
				} else if(action.equalsIgnoreCase("Action_Care_X_Device_Disconnected")) {
					SyncFlow.onCareXSyncError2();
				} 
				
				else if(action.equalsIgnoreCase("Action_Care_X_Battery_DATA")) {
					// Only the first byte is used, printed as a signed decimal with a trailing
					// space, so 85 gives "85 ". writeDeviceInfoToDb later stores this text as
					// lastBatteryInfo.
					byte[] data = intent.getByteArrayExtra("Receive_Care_Rawdata");
					SyncFlow.careStatusText = String.format("%d ", data[0]);
					SyncFlow.syncStep = CareCommand.CareSynctime;
					
					//request config device
					requestTimeSync();
				} else if(action.equalsIgnoreCase("Action_Care_X_DATA_Available")) {
					// The type extra picks the reply handler; an absent extra gives -1, which
					// falls to default and is ignored.
					int type = intent.getIntExtra("Receive_Care_Type", -1);
					byte data[] = intent.getByteArrayExtra("Receive_Care_Rawdata");
					switch (type) {
					// 0x0002 records the step and resets PacketBuilder's secondary library but
					// sends nothing.
					case 0x0002:
						if (SyncFlow.isSyncing) {

							SyncFlow.syncStep = CareCommand.CareGetBattery;
							PacketBuilder.resetSecondaryLibrary();
						}
						break;
					// 0x0010 answers the clear packet from requestFitnessClear, so dataTask is
					// cancelled and the buffered records are saved.
					case 0x0010:
						handler.removeCallbacks(dataTask);
						writeFitnessDataToDb();
						break;
					// Sleep record. The retry timer is cancelled for each packet and re-armed
					// after parsing, so it fires only after 3 seconds with no new record.
					case 0x0803:
						
						// remove sync time out handler
						 handler.removeCallbacks(retryTask); 
						 // careXPackets holds raw packets only. The 0x0805 count is compared
						 // against parsed records, not against this queue.
						 SyncFlow.careXPackets.add(data);
						
						 {
							
							// data arrived, time update and new
							// record created
							
							Date syncDate = new Date();

							// get time stamp
							byte[] timeStampByte = new byte[4];
							// Bytes 3 to 6 hold the record time as little-endian seconds.
							for (int j = 0; j < timeStampByte.length; j++) {
								timeStampByte[j] = data[j + 3];

							}
							int timeStampUnix = ByteBuffer
									.wrap(timeStampByte)
									.order(ByteOrder.LITTLE_ENDIAN).getInt();
							
							double msNeedDecrement = timeStampUnix * 1000.0;
							
							double timeZoneOffset = (double) TimeZone
									.getDefault().getRawOffset();

							// The device counts local time, so the zone's raw offset is taken off,
							// plus DST savings when the current time (not the record's) is in
							// daylight time. Example: 100,000 s at +8 h without DST gives
							// 100,000,000 − 28,800,000 = 71,200,000 ms UTC.
							long realTime = (long) (msNeedDecrement - (timeZoneOffset + (TimeZone
									.getDefault().inDaylightTime(syncDate) ? TimeZone
									.getDefault().getDSTSavings() : 0)));

							Date recordDate = new Date(realTime);
							
							byte[] scoreByte = new byte[4];
							// Only the low two bytes are filled, so the score is an unsigned
							// 16-bit value from data[7] and data[8]. For example, 0x2C, 0x01 gives
							// 300.
							for (int j = 0; j < scoreByte.length - 2; j++) {
								scoreByte[j] = data[j + 3 + 4];

							}

							int score = ByteBuffer.wrap(scoreByte).order(ByteOrder.LITTLE_ENDIAN).getInt(0);


							addSleepRecord(recordDate, score);
							
							
							
							// new sync time out handler
							handler.postDelayed(retryTask, 3000);
						}
						break;
					// Activity record, with the same timestamp layout and timer handling as
					// 0x0803.
					case 0x0804:

						  // remove sync time out handler
						 handler.removeCallbacks(retryTask);
						 SyncFlow.careXPackets.add(data);
						
						 {
							 
							 
							// data arrived, time update and new
							// record created
							
							Date syncDate = new Date();

							// get time stamp
							byte[] timeStampByte = new byte[4];
							for (int j = 0; j < timeStampByte.length; j++) {
								timeStampByte[j] = data[j + 3];

							}
							int timeStampUnix = ByteBuffer
									.wrap(timeStampByte)
									.order(ByteOrder.LITTLE_ENDIAN).getInt();
							
							double msNeedDecrement = timeStampUnix * 1000.0;
							
							double timeZoneOffset = (double) TimeZone
									.getDefault().getRawOffset();

							long realTime = (long) (msNeedDecrement - (timeZoneOffset + (TimeZone
									.getDefault().inDaylightTime(syncDate) ? TimeZone
									.getDefault().getDSTSavings() : 0)));

							Date recordDate = new Date(realTime);
							
							byte[] stepsByte = new byte[4];
							// Steps, distance and calories are three unsigned 16-bit little-endian
							// fields at bytes 7-8, 9-10 and 11-12. Each is copied into the low
							// half of a zeroed 4-byte buffer.
							for (int j = 0; j < stepsByte.length - 2; j++) {
								stepsByte[j] = data[j + 3 + 4];

							}

							int steps = ByteBuffer.wrap(stepsByte)
									.order(ByteOrder.LITTLE_ENDIAN).getInt(0);

							byte[] distanceByte = new byte[4];
							for (int j = 0; j < distanceByte.length - 2; j++) {
								distanceByte[j] = data[j + 3 + 4 + 2];

							}
							int distance = ByteBuffer.wrap(distanceByte)
									.order(ByteOrder.LITTLE_ENDIAN).getInt();
							
							byte[] caloriesByte = new byte[4];
							for (int j = 0; j < caloriesByte.length - 2; j++) {
								caloriesByte[j] = data[j + 3 + 4 + 2 + 2];

							}

							int calories = ByteBuffer.wrap(caloriesByte)
									.order(ByteOrder.LITTLE_ENDIAN).getInt();
							
							 addActivityRecord(recordDate, steps, distance, calories);

							handler.postDelayed(retryTask, 3000);
						}
						break;

					// End of the record stream. Both fitness timers stop, and bytes 3 to 6 give
					// the record count the device reports as a full 32-bit little-endian int.
					case 0x0805:

						// remove data handler
						handler.removeCallbacks(timeoutTask);
						handler.removeCallbacks(retryTask); 
						byte[] dataByte = new byte[4];
						for (int j = 0; j < dataByte.length; j++) {
							dataByte[j] = data[j + 3];

						}

										
						
						SyncFlow.pendingCounterB = ByteBuffer
								.wrap(dataByte)
								.order(ByteOrder.LITTLE_ENDIAN).getInt(0);
						
						// Parsed activities plus sleeps must equal the reported count. For
						// example, 3 activities and 2 sleeps match a reported 5 and lead to the
						// clear request.
						int queueCounter = SyncFlow.careXActivities.size() + SyncFlow.careXSleeps.size();
						
						// A zero count never matches, so an empty transfer is retried like a
						// mismatch.
						if ((queueCounter == SyncFlow.pendingCounterB) && queueCounter != 0) {
							
							//clear data
							SyncFlow.syncStep = CareCommand.CareClearFitnessData;

							// request clear fitness data
							requestFitnessClear();

						} else {
							// Allows five re-requests, since pendingCounterA starts at 0 from the
							// 0x0021 reply. Each retry drops all buffers so records are not
							// doubled. After five retries, the next mismatch saves whatever was
							// parsed, and no clear command is sent.
							if (SyncFlow.pendingCounterA < 5) {
								//resend
								SyncFlow.pendingCounterA++;
								SyncFlow.pendingCounterB = 0;
								SyncFlow.careXActivities = new ArrayList<ActivityEntry>();
								SyncFlow.careXSleeps = new ArrayList<SleepRecord>();
								SyncFlow.careXPackets = new ArrayList<byte[]>();
								
								// request fitness data
								requestFitnessData();
							} else {
								
								writeFitnessDataToDb();

							}

						}

						break;

					// Goes straight to requestFitnessClear, which sends the clear packet only if
					// the buffered count matches pendingCounterB and is nonzero. Otherwise it
					// moves on to the firmware request without saving the buffers.
					case 0x0806:

						  // remove data handler
						 handler.removeCallbacks(timeoutTask);
						 handler.removeCallbacks(retryTask);
						 
						 // clear fitness data
						 SyncFlow.syncStep = CareCommand.CareClearFitnessData;
		
						 // request clear fitness data
						 requestFitnessClear();
						 
						break;
						
					// Here and in 0x0E02, data[3] is the text length and the text starts at
					// data[4]. A length past the packet end, or a length byte above 127 (negative
					// as a Java byte), throws into the outer catch.
					case 0x0E01:
						
						handler.removeCallbacks(peripheralTask);
						byte[] peripheralTokenRaw = new byte[data[3]];
						for (int j = 0; j < peripheralTokenRaw.length; j++) {
							peripheralTokenRaw[j] = data[j + 3 + 1];

						}
						try {

							String token_string = new String(peripheralTokenRaw, "UTF-8");

							SyncFlow.careXFirmwareVersion = token_string;

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} finally {

							// Runs whether or not decoding succeeded, so the serial-number request
							// (type 2) always follows.
							SyncFlow.syncStep = CareCommand.CareGetPeripheral_SerialNumber;
							
							// request device token
							sendPeripheralRequest(2);
						}
						

						break;
						
					case 0x0E02:
						
						handler.removeCallbacks(peripheralTask);
						// Same layout as 0x0E01; the text is kept as careXSerialNumber.
						byte[] peripheralLabelRaw = new byte[data[3]];
						for (int j = 0; j < peripheralLabelRaw.length; j++) {
							peripheralLabelRaw[j] = data[j + 3 + 1];

						}
						try {

							String label = new String(peripheralLabelRaw, "UTF-8");

							SyncFlow.careXSerialNumber = label;

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} finally {

							SyncFlow.syncStep = CareCommand.CareGetPeripheral_MacAddress;
							
							// request device token
							sendPeripheralRequest(3);
						}

						break;
						
					case 0x0E03:
						
						handler.removeCallbacks(peripheralTask);
						// data[3] sets the buffer size, but indexes 0 to 5 are always formatted,
						// so fewer than six bytes throw. The finally still writes device info
						// before the exception reaches the outer catch.
						byte[] peripheralTitleRaw = new byte[data[3]];
						for (int j = 0; j < peripheralTitleRaw.length; j++) {
							peripheralTitleRaw[j] = data[j + 3 + 1];

						}
						try {
							// reversed byte order

							String title_string = String.format("%02x:%02x:%02x:%02x:%02x:%02x", peripheralTitleRaw[5],peripheralTitleRaw[4],peripheralTitleRaw[3],
									peripheralTitleRaw[2],peripheralTitleRaw[1],peripheralTitleRaw[0]);

							// Raw bytes 0a 1b 2c 3d 4e 5f give "5F:4E:3D:2C:1B:0A".
							SyncFlow.careXMacAddress = title_string.toUpperCase();

						} finally {

							//write mac to db
							writeDeviceInfoToDb();
						}

						break;
					// 0x0012 acknowledges a settings write. lastStatus names the write just
					// acknowledged and picks the next one. Run order differs from case order:
					// UserInformation, Alarm (repeated), TargetSteps, SystemUnit, TimeFormat,
					// AutoLightUp, IdleAlert, BleDisconnectionAlarm, ANTPlus, Handedness, then
					// sendUpdateSetting.
					case 0x0012:

						// remove set time out handler
						handler.removeCallbacks(settingTask); 
						switch (SyncFlow.lastStatus) {
						case TargetSteps:
							SyncFlow.lastStatus = SettingItem.SystemUnit;
							
							SyncFlow.syncStep = CareCommand.CareSetting_SetSystemUnit;
						
							// Imperial is sent as 0 and any other unit as 1.
							sendSystemUnit(SyncFlow.unitSystem == UnitSystem.Imperial ? 0 : 1);
							break;
						case SystemUnit:
							SyncFlow.lastStatus = SettingItem.TimeFormat;
							// Each step reparses careXDevice.details, and a parse failure ends the
							// sync instead of skipping that setting. A missing key takes the
							// optBoolean default.
							try {
								JSONObject careXDetail = new JSONObject(SyncFlow.careXDevice.details);
								sendTimeFormat(careXDetail.optBoolean("timeFormat", true) ? 1 : 0);
							} catch (JSONException e) {

								SyncFlow.onCareXSyncError2();
							}
							break;
						case TimeFormat:
							SyncFlow.lastStatus = SettingItem.AutoLightUp;
							try {
								JSONObject careXDetail = new JSONObject(SyncFlow.careXDevice.details);
								sendAutoLightUp(careXDetail.optBoolean("switchAutoLightUp", true) ? 1 : 0);
							} catch (JSONException e) {

								SyncFlow.onCareXSyncError2();
							}
							break;
						case AutoLightUp:
							SyncFlow.lastStatus = SettingItem.IdleAlert;
							try {
								// With defaults, 32400 / 60 = 540, 61200 / 60 = 1020 and 900 / 60
								// = 15; integer division drops leftover seconds.
								JSONObject careXDetail = new JSONObject(SyncFlow.careXDevice.details);
								// idle alert on every weekday, times given in seconds and sent in minutes
								sendIdleAlert(careXDetail.optBoolean("idleAlertOnOff", false) ? 1 : 0,
										new byte[] {1, 1, 1, 1, 1, 1, 1},
										(short) (careXDetail.optInt("idleStartTimeStamp", 32400) / 60),
										(short) (careXDetail.optInt("idleEndTimeStamp", 61200) / 60),
										(short) (careXDetail.optInt("idleIntervalTimeStamp", 900) / 60));
							} catch (JSONException e) {

								SyncFlow.onCareXSyncError2();
							}
							break;
						case BleDisconnectionAlarm:
							SyncFlow.lastStatus = SettingItem.ANTPlus;
							try {
								JSONObject careXDetail = new JSONObject(SyncFlow.careXDevice.details);
								sendAntPlus(careXDetail.optBoolean("switchANTPlus", false) ? 1 : 0);
							} catch (JSONException e) {

								SyncFlow.onCareXSyncError2();
							}
							break;
						
						case ANTPlus:
							SyncFlow.lastStatus = SettingItem.Handedness;
							try {
								JSONObject careXDetail = new JSONObject(SyncFlow.careXDevice.details);
								sendHandedness(careXDetail.optBoolean("handedness", false) ? 1 : 0);
							} catch (JSONException e) {

								SyncFlow.onCareXSyncError2();
							}
							break;
						// The last write leaves lastStatus at Handedness and sends the
						// update-setting command.
						case Handedness:
							
							SyncFlow.syncStep = CareCommand.CareUpdate_Setting;
							sendUpdateSetting();
							break;
						
						case IdleAlert:
							SyncFlow.lastStatus = SettingItem.BleDisconnectionAlarm;
							
							
							try {
								JSONObject careXDetail = new JSONObject(SyncFlow.careXDevice.details);
								sendBleAlert(careXDetail.optBoolean("switchBLEAlert", true) ? 1 : 0);
							} catch (JSONException e) {

								SyncFlow.onCareXSyncError2();
							}
							break;
							
						// Slots go out one per acknowledgement, starting from pendingCount 1 set
						// in the UserInformation case. With a syncIntervalLimit of 4, slots 1 to 4
						// are sent before the steps target.
						case Alarm:
							if (SyncFlow.pendingCount < SyncFlow.syncIntervalLimit) {
								
								SyncFlow.pendingCount++;
								sendAlarmClock();
							} else {
								SyncFlow.lastStatus = SettingItem.TargetSteps;
								
								SyncFlow.syncStep = CareCommand.CareSetting_SetStepsTarget;
								
								StepsRecord stepsRecord = new StepsRecord();
								stepsRecord.steps = 10000;
								stepsRecord.memberId = SyncFlow.getCurrentMemberId();
								stepsRecord.modifyState = EditAction.modify;
								stepsRecord.timeStamp = new Date();
								stepsRecord.date = AppConfig.isoDateFormat.format(new Date());
								
								// The target is the steps of the last entry in the member's list,
								// or 10000 when the list is null or empty.
								ArrayList<StepsRecord> userSteps = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());
								if(userSteps != null && userSteps.size() != 0) {
									StepsRecord tmpRecord =  userSteps.get((userSteps.size() -1));
									sendSwitchSetting(tmpRecord.steps);

									
								} else {
									sendSwitchSetting(stepsRecord.steps);
									
								}
							}
							break;
						case UserInformation:
							SyncFlow.lastStatus = SettingItem.Alarm;
							SyncFlow.pendingCount = 1;
							sendAlarmClock();
							break;
						default:
							break;

						}
					
						break;
					// 0x0013 answers the packet from requestTimeSync and starts the settings
					// writes with user information.
					case 0x0013:

						handler.removeCallbacks(timeSyncTask); // remove sync time out handler

						SyncFlow.lastStatus = SettingItem.UserInformation;
						
						SyncFlow.syncStep = CareCommand.CareSetting_SetUserInformation;
						
						// The last argument rounds 0.45 × height, so a height of 170 gives 76.5 +
						// 0.5 = 77. With no current member nothing is sent and no timer is
						// re-armed.
						MemberProfile currentMember = SyncFlow.getCurrentMember();

						if (currentMember != null) {
							// config device user information
							sendUserInformation(currentMember.height, 
									currentMember.weight, 
									FitUtils.calculateAge(currentMember.birthday),
									(int)(0.45f * currentMember.height + 0.5));
							
						}
						break;
					case 0x0017:
						// 0x0017 ends the sync as an error.
						SyncFlow.onCareXSyncError2();
						break;
					// Starts the record transfer with fresh buffers and a zeroed retry count.
					case 0x0021:
						
						 handler.removeCallbacks(settingTask);
						 SyncFlow.pendingCounterA = 0;
						 resetFitnessBuffers();
						 
						SyncFlow.syncStep = CareCommand.CareGetFitnessData;
						requestFitnessData();
						
						break;
					default:
						break;
					}
				}
			}
			
		} catch (Exception ex) {
			SyncFlow.onCareXSyncError2();
		}

	}
	
	/**
	 * Replaces the lists instead of clearing them and zeroes the reported count.
	 */
	private void resetFitnessBuffers() {
		SyncFlow.pendingCounterB = 0;
		SyncFlow.careXActivities = new ArrayList<>();
		SyncFlow.careXSleeps = new ArrayList<>();
		SyncFlow.careXPackets = new ArrayList<>();
		
	}
	
	/**
	 * Sends the buildSetTimePacket packet with -1. It arms timeoutTask for 5 × 60 × 1000 = 300,000
	 * ms as the limit for the whole transfer, and retryTask for 3 seconds, which each record
	 * re-arms.
	 */
	private void requestFitnessData() {
		// remove handlers
		handler.removeCallbacks(timeoutTask);
		handler.removeCallbacks(retryTask);
		
		byte[] packetData = PacketBuilder.buildSetTimePacket(CareXProfile.profile.getSessionId(),
				-1);
		CareXProfile.profile.sendCommand(packetData);
		// *new service handler
		// Start Data Timing
		handler.postDelayed(timeoutTask, 60 * 5 * 1000);
		handler.postDelayed(retryTask, 3000);
	}
	
	/**
	 * Sends local time as seconds: UTC milliseconds plus the raw offset and any DST savings,
	 * divided by 1000 and truncated. Example: 500,000,000 ms at +8 h without DST gives
	 * (500,000,000 + 28,800,000) / 1000 = 528,800. The 0x0013 reply cancels timeSyncTask.
	 */
	private void requestTimeSync() {
		
		handler.removeCallbacks(timeSyncTask);
		Date syncDate = new Date();

		double milliseconds = syncDate.getTime();

		milliseconds += TimeZone.getDefault().getRawOffset();
		milliseconds += (TimeZone.getDefault().inDaylightTime(syncDate) ? TimeZone.getDefault().getDSTSavings()
				: 0);

		milliseconds /= 1000.0;

		int alarmUnix = (int) milliseconds;
		byte[] alarmData = PacketBuilder.buildAlarmPacket(
				CareXProfile.profile.getSessionId(), alarmUnix);

		CareXProfile.profile.sendCommand(alarmData);
		
		
		// Start Timing
		handler.postDelayed(timeSyncTask, 3000);
	}
	
	/**
	 * Each send helper cancels its step's timer, sends the packet and re-arms the timer for 3000
	 * ms. So at most one copy of that timer is pending, and the reply must come within 3 seconds.
	 */
	private void sendUserInformation(float height, float weight, int age, int stepDif) {
		
		handler.removeCallbacks(settingTask);
		
		byte[] birthday = PacketBuilder.buildLocationPacket(CareXProfile.profile.getSessionId(),
				height, weight, age, stepDif);
		CareXProfile.profile.sendCommand(birthday);

		handler.postDelayed(settingTask, 3000);
	}
	
	private void sendAlarmList(int section, int alarmClockOnOff, byte[] dailyBit, int startTime, int alarmClockType) {
		
		handler.removeCallbacks(settingTask);
		
		byte[] data = PacketBuilder.buildFlagsPacket(CareXProfile.profile.getSessionId(),
				section, alarmClockOnOff, dailyBit, startTime, alarmClockType);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);

	}
	
	private void sendIdleAlert(int idleAlertOnOff, byte[] dailyBit, short startTime, short endTime, short interval) {
		
		handler.removeCallbacks(settingTask);
		
		byte[] data = PacketBuilder.buildRangePacket(CareXProfile.profile.getSessionId(),
				idleAlertOnOff, dailyBit, startTime, endTime, interval);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
	}
	
	private void sendSwitchSetting(int threshold) {
		
		handler.removeCallbacks(settingTask);
		
		byte[] data = PacketBuilder.buildCounterPacket(CareXProfile.profile.getSessionId(), threshold);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
	}
	
	private void sendSystemUnit(int unit) {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildTargetPacket(
				CareXProfile.profile.getSessionId(), unit);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
		
	}
	
	private void sendTimeFormat(int time) {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildRatePacket(
				CareXProfile.profile.getSessionId(), time);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
		
	}
	
	private void sendAutoLightUp(int lighting) {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildThresholdPacket(
				CareXProfile.profile.getSessionId(), lighting);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
		
	}
	
	private void sendBleAlert(int alert) {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildLimitPacket(
				CareXProfile.profile.getSessionId(), alert);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
		
	}
	
	private void sendAntPlus(int ant) {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildOffsetPacket(
				CareXProfile.profile.getSessionId(), ant);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
		
	}
	
	
	private void sendHandedness(int handedness) {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildGainPacket(
				CareXProfile.profile.getSessionId(), handedness);
		CareXProfile.profile.sendCommand(data);
	
		handler.postDelayed(settingTask, 3000);
		
	}
	
	/**
	 * Callers pair serviceType 1, 2 and 3 with the firmware version, serial number and MAC address
	 * steps.
	 */
	private void sendPeripheralRequest(int serviceType) {
		
		handler.removeCallbacks(peripheralTask);
		byte[] data = PacketBuilder.buildBasicPacket(
				CareXProfile.profile.getSessionId(), serviceType);
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(peripheralTask, 3000);
		
	}
	
	/**
	 * Repeats the 0x0805 check because 0x0806 also arrives here with no count compared. Only a
	 * matching nonzero count sends the clear packet and arms dataTask, which the 0x0010 reply
	 * cancels.
	 */
	private void requestFitnessClear() {
		
		int queueCounter = SyncFlow.careXActivities.size() + SyncFlow.careXSleeps.size();
		if ((queueCounter == SyncFlow.pendingCounterB) && queueCounter != 0)

		{

			handler.removeCallbacks(dataTask);
			byte[] clearCare = PacketBuilder.buildQueryPacket(CareXProfile.profile
					.getSessionId());
			CareXProfile.profile.sendCommand(clearCare);

			// Start Clear Care Timing
			handler.postDelayed(dataTask, 3000);

		} else {
			//request to check firmware version
			
			SyncFlow.syncStep = CareCommand.CareGetPeripheral_FirmwareVersion;
			
			sendPeripheralRequest(1);
			
		}
	}
	
	private void sendUpdateSetting() {
		
		handler.removeCallbacks(settingTask);
		byte[] data = PacketBuilder.buildCommandPacketAlt(
				CareXProfile.profile.getSessionId());
		CareXProfile.profile.sendCommand(data);
		
		handler.postDelayed(settingTask, 3000);
	}
	
	
	/**
	 * Sends alarm slot pendingCount (1-based) from newAlarmClockArray in careXDevice.details. If
	 * details fail to parse, the key is missing or pendingCount is past the array end, the slot
	 * goes out switched off, with days, time and type all zero.
	 */
	private void sendAlarmClock() {
		
		int alarmClockOnOff = 0;
		byte[] dailyBit = new byte[7];
		int alarmClockType = 0;
		int startTime = 0;
		
		// add alarm clock
		// new alarm clock to device
		JSONArray alarmClockArray = new JSONArray();
		try {
			JSONObject mCareXDetails = new JSONObject(
					SyncFlow.careXDevice.getDetails());
			alarmClockArray = mCareXDetails.optJSONArray("newAlarmClockArray");
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (alarmClockArray != null && SyncFlow.pendingCount <= alarmClockArray.length()) {
			
			try {

				
				JSONObject alarm = alarmClockArray
						.getJSONObject(SyncFlow.pendingCount - 1);

				alarmClockType = alarm.optInt("alarmClockCategory");
				startTime = alarm.optInt("alarmClockTimestamp");
				int days = alarm.optInt("alarmClockOnOffDays");
				// Bit 7 of days is the on/off switch, and bits 6 down to 0 fill dailyBit[0] to
				// [6]. For example, 131 (binary 10000011) is on with dailyBit[5] and [6] set.
				alarmClockOnOff = (days >> 7 & 0x01) == 1 ? 0x01 : 0x00;
				dailyBit[0] = (byte) ((days >> 6 & 0x01) == 1 ? 0x01 : 0x00);
				dailyBit[1] = (byte) ((days >> 5 & 0x01) == 1 ? 0x01 : 0x00);

				dailyBit[2] = (byte) ((days >> 4 & 0x01) == 1 ? 0x01 : 0x00);

				dailyBit[3] = (byte) ((days >> 3 & 0x01) == 1 ? 0x01 : 0x00);

				dailyBit[4] = (byte) ((days >> 2 & 0x01) == 1 ? 0x01 : 0x00);

				dailyBit[5] = (byte) ((days >> 1 & 0x01) == 1 ? 0x01 : 0x00);

				dailyBit[6] = (byte) ((days & 0x01) == 1 ? 0x01 : 0x00);


				

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		SyncFlow.syncStep = CareCommand.CareSetting_SetAlarm;
		//set on or off
		sendAlarmList(SyncFlow.pendingCount, alarmClockOnOff, dailyBit, startTime, alarmClockType);
	}
	
	/**
	 * Buffers the record in careXSleeps for the current member; nothing reaches the database until
	 * writeFitnessDataToDb.
	 */
	private void addSleepRecord(Date recordDate, int measure) {
		
		SleepRecord record = new SleepRecord();
		record.memberId = SyncFlow.getCurrentMemberId();
		record.timestamp = recordDate;
		record.score = measure;
		record.setSourceName("MelriDor_CAREX");
		
		SyncFlow.careXSleeps.add(record);
	}
	
	/**
	 * Buffers the record in careXActivities; the values are the raw 16-bit fields from the packet.
	 */
	private void addActivityRecord(Date recordDate, int colineSteps, int colineDistance, int colineCalories) {
		
		ActivityEntry record = new ActivityEntry();
		record.memberId = SyncFlow.getCurrentMemberId();
		record.timestamp = recordDate;
		record.steps = colineSteps;
		record.distance = colineDistance;
		record.calories = colineCalories;
		record.setSourceName("MelriDor_CAREX");
		
		SyncFlow.careXActivities.add(record);
	}
	
	/**
	 * Reached from 0x0010 or once retries run out. It saves only records that dataManager does not
	 * already hold, so a repeated transfer adds no duplicates, then goes on to the firmware
	 * request.
	 */
	private void writeFitnessDataToDb() {

		SyncFlow.syncStep = CareCommand.CareWriteFitnessDataToDB;

		SyncFlow.logSyncMessage("doCareXFitnessDataInsertToDatabase()");

		if (SyncFlow.careXActivities != null) {

			for (ActivityEntry model : SyncFlow.careXActivities) {

				if (!SyncFlow.dataManager.hasActivity(model)) {
					
					SyncFlow.dataManager.saveActivity(model, EditAction.modify);
					SyncFlow.logSyncMessage("insert activity: " + model.toJson());
				}
			}
		}
		
		if (SyncFlow.careXSleeps != null) {

			for (SleepRecord model : SyncFlow.careXSleeps) {

				if (!SyncFlow.dataManager.hasSleep(model)) {
					
					SyncFlow.dataManager.saveSleep(model, EditAction.modify);
					SyncFlow.logSyncMessage("insert sleep: " + model.toJson());
				
				}
			}
		}

		SyncFlow.syncStep = CareCommand.CareGetPeripheral_FirmwareVersion;
		sendPeripheralRequest(1);
	}
	
	/**
	 * Updates the first MelriDor_CAREX entry, or a new entry when none matches. startCareOneSync
	 * runs in finally, even when the JSON step fails and nothing is saved.
	 */
	private void writeDeviceInfoToDb() {
		
		SyncFlow.syncStep = CareCommand.CareWriteDeviceInfoToDB;
		
		SyncFlow.logSyncMessage("doCareXWriteDeviceInfoToDB()");
		
		try {
			
			ArrayList<DeviceInfoEntry> careDevices = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());

			DeviceInfoEntry selectedDevice = new DeviceInfoEntry();
			
			if(careDevices != null && careDevices.size() != 0) {
				
				for(DeviceInfoEntry deviceInfo : careDevices) {
					
					if(deviceInfo.productLine.equals("MelriDor_CAREX")) {
						
						selectedDevice = deviceInfo;
						break;
					}
				}
			}
			
			// These fields are set before the JSON step, so after a JSONException the object is
			// changed in memory but not saved.
			selectedDevice.lastSyncTime = new Date();
			selectedDevice.lastBatteryInfo = SyncFlow.careStatusText;
			selectedDevice.macAddress = SyncFlow.careXMacAddress;

			// convert details to json
			JSONObject mDevice = new JSONObject(
					selectedDevice.details);

			JSONObject tmpcareXInformation = mDevice;

			tmpcareXInformation.put("isUpdateingFirmware", false);
			tmpcareXInformation.put("firmwareVersion",
					SyncFlow.careXFirmwareVersion);
			tmpcareXInformation.put("serialNumber", SyncFlow.careXSerialNumber);
			tmpcareXInformation.put("macAddress", SyncFlow.careXMacAddress);

			selectedDevice.details = tmpcareXInformation.toString();

			// write device into database
			SyncFlow.dataManager.updateDevice(selectedDevice, EditAction.modify);

			// Replaces careXDevice, so later reads of details see the saved values.
			SyncFlow.careXDevice = selectedDevice;
			
			SyncFlow.logSyncMessage("doCareXWriteDeviceInfoToDB(), deviceInfo = " + selectedDevice.toJson());

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			SyncFlow.startCareOneSync();
		}
	}
}
