/*
 * Runs the command sequence after a connection: timestamp update, then set current user, then
 * fetch records. Each step is requested by posting message 1975, 1976 or 1974 to this handler, and
 * handleCommandMessage turns that message into a command against the session and user slot held in
 * BpmConnectionManager. Failure and timeout callbacks repost the same message at once and keep no
 * count, so a step repeats until it succeeds, the user slot is unset or the session stops.
 * currentOperation picks the path: syncData goes on through all three steps, and addDevice stops
 * communication once the user is set.
 */
package com.melridor.fit.api.ble;

import android.os.Bundle;
import android.os.Message;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.PendingAction;
import com.melridor.fit.constant.SyncScope;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.GetDeviceRecordsCommand;
import com.norvefen.android.bt.command.UpdateTimestampCommand;
import com.norvefen.android.bt.command.user.SetCurrentUserCommand;
import com.norvefen.android.bt.listener.CommandListener;
import com.norvefen.core.model.BtCommand;
import com.norvefen.core.model.RecordSet;

public class BpmEventHandler extends CommandListener {

	@Override
	public void onDataFormatError(String error) {

		BpmConnectionManager.log("Data Format Error: " + error);
		BpmConnectionManager.broadcastAction("Action_BPM_Data_Format_Exception");
	}

	@Override
	public void onTimestampUpdated(BTInfo btInfo) {

		BpmConnectionManager.log("[TIME UPDATE] Time Sync success!");
		BpmConnectionManager.broadcastAction("Action_BPM_Update_Timestamp_Success");

		// In any other operation, the chain ends at the timestamp update.
		if (BpmConnectionManager.currentOperation == PendingAction.syncData) {
			postSetCurrentUser(btInfo);
		}
	}

	@Override
	public void onTimestampUpdateFailed(BTInfo btInfo) {

		BpmConnectionManager.log("[TIME UPDATE] Time Sync failed! ");
		BpmConnectionManager.broadcastAction("Action_BPM_Update_Timestamp_Fail");

		// 1975: retry the timestamp update
		Message message = obtainMessage(1975, 1, -1);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BTInfo", btInfo);
		message.setData(bundle);
		// Only msg.what is read by handleCommandMessage; the arguments 1 and -1 and the bundled
		// BTInfo are not used there.
		sendMessageDelayed(message, 0);
	}

	/**
	 * Also called from BpmConnectionManager.sendSetUserCommand, which gives a way to switch users
	 * outside the timestamp chain.
	 */
	public void postSetCurrentUser(BTInfo aBlueToothDevice){
		// 1976: set the current user on the device
		Message message = obtainMessage(1976, 1, -1);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BTInfo", aBlueToothDevice);
		message.setData(bundle);
		sendMessageDelayed(message, 0);
	}

	@Override
	public void onCurrentUserSet(BTInfo btInfo, int userID) {

		// userID here is the zero-based slot, so 0 is logged as user 1; any other value is only
		// broadcast.
		if (userID == 0) {
			BpmConnectionManager.log("switch device user to user 1 success!");
		} else if (userID == 1) {
			BpmConnectionManager.log("switch device user to user 2 success!");
		} else if (userID == 2) {
			BpmConnectionManager.log("switch device user to user 3 success!");
		}
		BpmConnectionManager.broadcastAction("Action_BPM_Set_Current_User_Success");

		// For addDevice, the link is torn down once the user is set. For syncData, a sync with
		// bpmAndCloud scope starts before the records are requested.
		if (BpmConnectionManager.currentOperation == PendingAction.addDevice) {
			BpmConnectionManager.stopCommunication();
		} else if (BpmConnectionManager.currentOperation == PendingAction.syncData) {
			SyncFlow.startSync2(SyncScope.bpmAndCloud);

			// 1974: fetch the user's records
			Message message = obtainMessage(1974, 1, -1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("BTInfo", btInfo);
			message.setData(bundle);
			sendMessageDelayed(message, 0);
		}
	}

	@Override
	public void onCurrentUserSetFailed(BTInfo btInfo, int userID) {

		if (userID == 0) {
			BpmConnectionManager.log("switch device user to user 1 failed!");
		} else if (userID == 1) {
			BpmConnectionManager.log("switch device user to user 2 failed!");
		} else if (userID == 2) {
			BpmConnectionManager.log("switch device user to user 3 failed!");
		}
		BpmConnectionManager.broadcastAction("Action_BPM_Set_Current_User_Fail");

		// Retries set-user; if currentUserId has become -1, handleCommandMessage sends nothing and
		// the retries stop.
		Message message = obtainMessage(1976, 1, -1);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BTInfo", btInfo);
		message.setData(bundle);
		sendMessageDelayed(message, 0);

	}

	@Override
	public void onRecordsReceived(BTInfo btInfo, BtCommand btCommand, RecordSet records) {

		// Both a null set and an empty set stop the sync; no further command is posted after the
		// records arrive.
		if (records != null && records.getRecords().size() != 0) {
			SyncFlow.insertBPRecordIntoDatabase(records.getRecords());
			BpmConnectionManager.broadcastAction("Action_BPM_Get_User_Record_Success");
		} else {
			SyncFlow.stopSync();
			BpmConnectionManager.log("No Data");
		}
	}

	@Override
	public void onGetRecordsTimeout(BTInfo btInfo) {

		BpmConnectionManager.log("Get device records command timeout!");
		BpmConnectionManager.broadcastAction("Action_BPM_Get_User_Record_Fail");

		// Retries the record fetch with the same message.
		Message message = obtainMessage(1974, 1, -1);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BTInfo", btInfo);
		message.setData(bundle);
		sendMessageDelayed(message, 0);
	}

	@Override
	public void onRecordsDeleted(BTInfo btInfo, int userID) {

		// Unlike the set-user callbacks, 0 here means all users and 1..3 are user numbers.
		if (userID == 0) {
			BpmConnectionManager.log("[DELETE DATA] All User data deleted!");
		} else if (userID == 1) {
			BpmConnectionManager.log("[DELETE DATA] User 1 data deleted!");
		} else if (userID == 2) {
			BpmConnectionManager.log("[DELETE DATA] User 2 data deleted!");
		} else if (userID == 3) {
			BpmConnectionManager.log("[DELETE DATA] User 3 data deleted!");
		}

	}

	@Override
	public void onDeleteRecordsTimeout(BTInfo btInfo, int userID) {

		BpmConnectionManager.log("Delete device records command timeout!");
		if (userID == 0) {
			BpmConnectionManager.log("[DELETE DATA] All User data failed!");
		} else if (userID == 1) {
			BpmConnectionManager.log("[DELETE DATA] User 1 data failed!");
		} else if (userID == 2) {
			BpmConnectionManager.log("[DELETE DATA] User 2 data failed!");
		} else if (userID == 3) {
			BpmConnectionManager.log("[DELETE DATA] User 3 data failed!");
		}
	}

	@Override
	public void handleCommandMessage(Message msg) {

		switch (msg.what) {

			case 1974:
				BpmConnectionManager.log("enter SEND_COMMAND_GET_RECORD");

				if (BpmConnectionManager.deviceConnection != null) {

					BpmConnectionManager.log("aBlueToothDeviceConnection != null");

					// An unset slot (-1) means nothing is sent and nothing is logged beyond the
					// lines above.
					if (BpmConnectionManager.currentUserId >= 0 && BpmConnectionManager.currentUserId <= 2) {

						GetDeviceRecordsCommand getDeviceRecordsCommand = new GetDeviceRecordsCommand();
						// The slot is passed as its decimal string, so slot 1 becomes "1".
						getDeviceRecordsCommand.setDeviceId(BpmConnectionManager.currentUserId + "");
						getDeviceRecordsCommand.setForceType(false);
						getDeviceRecordsCommand.setHandler(BpmConnectionManager.commandHandler);

						// If the session is not running, the command is dropped without a retry;
						// the same holds for the other two cases.
						if (BpmConnectionManager.deviceConnection.isRunning()) {
							BpmConnectionManager.log("send BT command(CommandGetDeviceRecords) to device, userId = " + BpmConnectionManager.currentUserId);
							BpmConnectionManager.deviceConnection.enqueue(getDeviceRecordsCommand);
						}
					}
				}

				break;

			case 1975:

				BpmConnectionManager.log("enter SEND_COMMAND_UPDATE_DEVICE_TIMESTAMP");

				if (BpmConnectionManager.deviceConnection != null) {

					BpmConnectionManager.log("aBlueToothDeviceConnection != null");

					UpdateTimestampCommand updateCommand = new UpdateTimestampCommand();
					updateCommand.setHandler(BpmConnectionManager.commandHandler);

					if (BpmConnectionManager.deviceConnection.isRunning()) {
						BpmConnectionManager.log("send BT command(CommandUpdateDeviceTimestamp) to device");
						BpmConnectionManager.deviceConnection.enqueue(updateCommand);
					}
				}

				break;

			case 1976:

				BpmConnectionManager.log("enter SEND_COMMAND_SET_CURRENT_USER");

				if (BpmConnectionManager.deviceConnection != null) {

					BpmConnectionManager.log("aBlueToothDeviceConnection != null, mUserId = " + BpmConnectionManager.currentUserId);

					if (BpmConnectionManager.currentUserId >= 0 && BpmConnectionManager.currentUserId <= 2) {

						SetCurrentUserCommand command = new SetCurrentUserCommand(BpmConnectionManager.currentUserId);
						command.setHandler(BpmConnectionManager.commandHandler);

						if (BpmConnectionManager.deviceConnection.isRunning()) {
							BpmConnectionManager.log("send BT command(CommandSetDeviceCurrentUser) to device");
							BpmConnectionManager.deviceConnection.enqueue(command);
						}
					}
				}

				break;

			default:
				break;
		}
	}
}
