/*
 * Maps rows of the test list on EngineerCareOneTest to device commands: each position from 0 to 22
 * calls one method on the activity, and any other position does nothing.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.AdapterView;

class EngineerCareOneItemListener implements AdapterView.OnItemClickListener {
	EngineerCareOneItemListener(EngineerCareOneTest activity) {
		this.activity = activity;
	}

	final EngineerCareOneTest activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is the row index, so the list contents and these cases must stay in the
		// same order; a new row needs a new case here, or taps on it are ignored.
		switch (position) {
		// This handler does not check whether a device is connected before calling any of the
		// commands below.
		case 0: // Connect
			activity.connectDevice();
			break;

		case 1:
			activity.disconnectDevice();
			break;

		case 2:
			activity.startFirmwareUpdate();
			break;

		 case 3:
			activity.setCareOneAndCloudMode();
			break;

		case 4:
			activity.getDeviceBasicInfo();
			break;

		case 5:
			activity.getDeviceSupportFunc();
			break;

		case 6:
			activity.getDeviceTimestamp();
			break;

		case 7:
			activity.getDeviceMacAddr();
			break;

		case 8:
			activity.getDeviceBatteryInfo();
			break;

		case 9:
			activity.getDeviceSerialNumber();
			break;

		case 10:
			activity.setCurrentTimestamp();
			break;

		case 11:
			activity.setAlarms();
			break;

		case 12:
			activity.setTargetStep();
			break;

		case 13:
			activity.setUserInfo();
			break;

		case 14:
			activity.setUnit();
			break;

		case 15:
			activity.setIdleAlert();
			break;

		case 16:
			activity.setAntiLost();
			break;

		case 17:
			activity.setAntiLostParameter();
			break;

		case 18:
			activity.setHandSetting();
			break;

		case 19:
			activity.setNotifySwitchAllOn();
			break;

		case 20:
			activity.notifyIncomingCall();
			break;

		case 21:
			activity.notifyIncomingCallStatus();
			break;

		case 22:
			activity.notifyIncomingMessage();
			break;

		default:
			break;
		}

	}
}
