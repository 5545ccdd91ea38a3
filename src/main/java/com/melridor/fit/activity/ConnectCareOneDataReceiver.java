/*
 * Runs the Care One setup exchange as a chain of replies. Each known reply type sends a follow-up
 * command through BleController and restarts a 5-second timeout, which shows the reboot dialog if
 * no further reply comes. The device-name reply stores the serial number and saves the device,
 * with no new timeout. Broadcasts are ignored unless the activity is scanning. Any other action or
 * reply type shows the reboot dialog.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.command2.HandshakePacket;
import com.melridor.command2.CareXSettings;
import com.melridor.command2.DailySummary;
import com.melridor.command2.DeviceInfoCommands;
import com.melridor.command2.DeviceNameCommands;
import com.melridor.command2.SetupCommands;

import java.util.Date;

class ConnectCareOneDataReceiver extends BroadcastReceiver {
	final ConnectCareOneStepActivity activity;
	/**
	 * Created on the thread that builds the receiver; it carries the single shared timeout task.
	 */
	Handler handler = new Handler();
	Runnable timeoutTask = new ConnectCareOneTimeoutTask(this);
	
	ConnectCareOneDataReceiver(ConnectCareOneStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (!activity.scanning)
			return;
		
		// Starts true so that an unknown action or reply type, including the missing-type default
		// of -1, reaches the reboot dialog; each handled case clears it.
		boolean rebootBluetooth = true;
		if ("Action_CareOne_DATA_Available_2".equals(intent.getAction())) 
		{
			byte[] packetData = intent.getByteArrayExtra("Receive_CareOne_Rawdata");
			
			switch (intent.getIntExtra("Receive_CareOne_Type", -1)) 
			{
				case 513:
				{
					rebootBluetooth = false;
					// The parsed status and battery values are stored as decimal strings.
					activity.firmwareVersion = String.valueOf(DeviceInfoCommands.parseStatusByte(packetData));
					activity.productName = String.valueOf(DeviceInfoCommands.parseBatteryByte(packetData));
					
					// Each case removes the pending timeout before posting a new one, so this
					// receiver keeps at most one timer pending.
					handler.removeCallbacks(timeoutTask);
					BleController.writeFuncCommand(DeviceNameCommands.requestDeviceName());
					handler.postDelayed(timeoutTask, 5000L);
					break;
				}
				
				case 1025: 
				{					
					rebootBluetooth = false;
					BleController.setConnected();
					handler.removeCallbacks(timeoutTask);
					BleController.writeFuncCommand(SetupCommands.setClock(new Date()));
					handler.postDelayed(timeoutTask, 5000L);
					break;
				}
					
				case 769:
				{
					rebootBluetooth = false;
					DailySummary alarm = new DailySummary(SyncFlow.getCurrentMember());
					handler.removeCallbacks(timeoutTask);
					BleController.writeFuncCommand(SetupCommands.setAlarmConfig(alarm));
					handler.postDelayed(timeoutTask, 5000L);
					break;
				}
					
				case 784:
				{
					rebootBluetooth = false;
					CareXSettings wearable = new CareXSettings();
					// Metric maps to 1 and any other unit system to 2; the date format is always
					// 1.
					wearable.setUnitSystem((SyncFlow.unitSystem == UnitSystem.Metric)?1:2);
					wearable.setDateFormat(1);
					wearable.setMember(SyncFlow.getCurrentMember());
					handler.removeCallbacks(timeoutTask);
					BleController.writeFuncCommand(SetupCommands.setWearConfig(wearable));
					handler.postDelayed(timeoutTask, 5000L);
					break;
				}
					
				case 785:
				{
					rebootBluetooth = false;
					handler.removeCallbacks(timeoutTask);
					BleController.writeFuncCommand(DeviceInfoCommands.getFirmwareVersion());
					handler.postDelayed(timeoutTask, 5000L);
					break;
				}
				
				case 1026:
				{
					rebootBluetooth = false;
					handler.removeCallbacks(timeoutTask);
					BleController.writeFuncCommand(HandshakePacket.buildVersionPacket());
					handler.postDelayed(timeoutTask, 5000L);
					break;
				}
				
				case 43532:
				{
					rebootBluetooth = false;
					// The name reply ends the chain: the timer is cancelled, no further command or
					// timeout follows, and the device is saved.
					handler.removeCallbacks(timeoutTask);
					activity.serialNumber = DeviceNameCommands.parseDeviceName(packetData);
					activity.saveCareOneDevice();
					break;
				}		
			}
		}

		if(rebootBluetooth)
			activity.showRebootBluetoothDialog();
	}
}
