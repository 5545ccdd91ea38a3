/*
 * Handles scale service broadcasts for ScaleBleManager. When the services are ready, it marks the
 * link connected, turns on notifications and passes on Action_Services_Available. On a failure or
 * disconnect, it marks the link down, clears pending commands and passes the event on with one
 * data byte. Data packets are gathered until the expected count is reached. Then the first byte of
 * each is broadcast under the current action, and the next queued command is sent.
 */
package com.melridor.fit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScaleEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		if ("Action_Services_Available".equals(action)) {
			ScaleBleManager.isConnected = true;
			ScaleBleManager.scaleService.enableNotification();
			SyncFlow.broadcastScaleResult(0xFFFFFFFF, "Action_Services_Available", null);
		} else if ("Action_Services_failed".equals(action)) {
			ScaleBleManager.isConnected = false;

			ScaleBleManager.clearPendingCommands();

			byte[] data = new byte[1];
			data[0] = 1;
			// The byte is 1 unless requestBreak set breakRequested, in which case it is 0. The
			// disconnect branch below uses the same rule.
			if (ScaleBleManager.breakRequested) {
				data[0] = 0;
			}

			SyncFlow.broadcastScaleResult(0xFFFFFFFF, "Action_Services_failed", data);
		} else if ("Action_Device_Disconnected".equals(action)) {
			ScaleBleManager.isConnected = false;

			ScaleBleManager.clearPendingCommands();

			byte[] data = new byte[1];
			data[0] = 1;
			if (ScaleBleManager.breakRequested) {
				data[0] = 0;
			}

			SyncFlow.broadcastScaleResult(0xFFFFFFFF, "Action_Device_Disconnected", data);
		} else if ("Action_DATA_Available".equals(action)) {
			
			// Each packet restarts the 5000 ms retry wait, so the deadline counts from the latest
			// packet. A pending timeoutTask goes back to being retryTask.
			ScaleBleManager.handler.removeCallbacks(ScaleBleManager.retryTask);
			ScaleBleManager.handler.removeCallbacks(ScaleBleManager.timeoutTask);
			
			ScaleBleManager.handler.postDelayed(ScaleBleManager.retryTask, 5000L);

			byte[] buf = (byte[]) intent.getByteArrayExtra("Receive_Data");
			ScaleBleManager.receivedPackets.add(buf);
			ScaleBleManager.receivedCount = ScaleBleManager.receivedCount + 1;

			// The reply so far as text: the first byte of every received packet, as below.
			String replyText = "";
			for (byte[] packet : ScaleBleManager.receivedPackets) {
				replyText += (char) packet[0];
			}
			// Exactly four packets whose first bytes contain "hum" end as a timeout through
			// handleTimeout(false). sendNextCommand is not called, so the command stays at the
			// head and the retry posted above stays scheduled.
			if ((ScaleBleManager.receivedPackets.size() == 4)
					&& (replyText.contains("hum"))) {
				ScaleBleManager.handleTimeout(false);
			} else if (ScaleBleManager.receivedCount != ScaleBleManager.expectedPackets) {
			} else {
				// Collect the first byte of every received packet
				buf = new byte[ScaleBleManager.receivedPackets.size()];
				for (int i = 0; i < ScaleBleManager.receivedPackets.size(); i = i + 1) {
					buf[i] = ScaleBleManager.receivedPackets.get(i)[0];
				}
				
				String action2 = "";
				// currentAction belongs to the latest request, which may not be the queue head. A
				// code with no case, such as 0x1002, leaves the action name empty.
				switch (ScaleBleManager.currentAction) {
				case 0x1001:
					action2 = "Action_DATA_Available";
					break;
				case 0x1003:
					action2 = "Action_OK";
					break;
				case 0x1004:
					action2 = "Action_OK";
					break;
				case 0x1005:
					action2 = "Action_OK";
					break;
				case 0x1006:
					action2 = "Action_DATA_Available";
					break;
				case 0x1007:
					action2 = "Action_DATA_Available";
					break;
				case 0x1008:
					action2 = "Action_DATA_Available";
					break;
				}
				
				SyncFlow.broadcastScaleResult(ScaleBleManager.currentAction, action2, buf);

				// Removes the finished command from the queue and starts the next one, if any.
				ScaleBleManager.sendNextCommand();
			}
		}
	}
}
