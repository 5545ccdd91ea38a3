/*
 * Reacts to a device session connecting or being lost by updating the static state shared in
 * BpmConnectionManager. On connect it records the address, installs a fresh BpmEventHandler and
 * queues a timestamp update; the success and failure callbacks of that update then drive the rest
 * of the command chain in BpmEventHandler. On loss it stops the session and, through
 * stopCommunication, stops the controller and clears every shared reference.
 */
package com.melridor.fit.api.ble;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.UpdateTimestampCommand;
import com.norvefen.android.bt.listener.ConnectionListener;

public class BpmConnectionListener extends ConnectionListener {

    @Override
    public void onConnected(BTInfo btInfo) {

        BpmConnectionManager.log("Device connected!");
        BpmConnectionManager.log("device = " + btInfo.getName() + ", address = " + btInfo.getAddress());
        BpmConnectionManager.deviceAddress = btInfo.getAddress();

        // Create the handler before the command below so the timestamp result is delivered to it;
        // BpmEventHandler also reads this same field when it builds follow-up commands.
        BpmConnectionManager.commandHandler = new BpmEventHandler();

        UpdateTimestampCommand updateCommand = new UpdateTimestampCommand();
        updateCommand.setHandler(BpmConnectionManager.commandHandler);

        // If the session is not running, nothing is queued but the connected broadcast still goes
        // out, and the timestamp-driven chain never starts.
        if (BpmConnectionManager.deviceConnection != null && BpmConnectionManager.deviceConnection.isRunning()) {
            BpmConnectionManager.log("send BT command(CommandUpdateDeviceTimestamp) to device");
            BpmConnectionManager.deviceConnection.enqueue(updateCommand);
        }

        BpmConnectionManager.broadcastAction("Action_BPM_Connected");
    }

    @Override
    public void onConnectionLost(BTInfo btInfo) {

        if (BpmConnectionManager.communication != null && BpmConnectionManager.communication.isStarted())
            BpmConnectionManager.log("Connection lost! communication running? " + BpmConnectionManager.communication.isStarted());
        else
            BpmConnectionManager.log("Connection lost! communication == null");

        if (BpmConnectionManager.deviceConnection != null && BpmConnectionManager.deviceConnection.isRunning()) {
            BpmConnectionManager.log("stop connection!");
            BpmConnectionManager.deviceConnection.stop();
        }
        // After this, the shared fields are null, so a new connection needs startCommunication
        // again.
        BpmConnectionManager.stopCommunication();
    }
}
