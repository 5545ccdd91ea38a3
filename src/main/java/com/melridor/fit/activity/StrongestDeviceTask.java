/*
 * Ends the BLE scan and connects CareXProfile to the scanned device with the strongest signal. It
 * cancels the pending stopScanRunnable, stops the scan, takes the entry with the highest rssi from
 * activity.devices, and if that entry's name field passes checkBluetoothAddress, stores it as
 * deviceAddress and connects; otherwise the reboot dialog is shown on the UI thread.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;

import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.DeviceInfo;
import com.melridor.fit.ble.CareXProfile;

class StrongestDeviceTask implements Runnable {

    final ConnectCareXStepActivity activity;

    StrongestDeviceTask(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler17.removeCallbacks(activity.stopScanRunnable);

        activity.bluetoothAdapter.stopLeScan(activity.scanCallback);

        // Starts from a default DeviceInfo, and only a strictly greater rssi replaces it, so on
        // ties the earlier entry wins; if no entry beats the default, the default's own name is
        // what gets checked.
        DeviceInfo de = new DeviceInfo();

        boolean isDeviceExist = false;
        if (activity.devices.size() != 0) {
            for (DeviceInfo item : activity.devices) {
                if (item.rssi > de.rssi) {
                    de = item;
                }
            }
            // checkBluetoothAddress accepts only the upper-case colon form such as
            // 00:11:22:AA:BB:CC, so any other value takes the error path.
            isDeviceExist = BluetoothAdapter.checkBluetoothAddress(de.name);
        }

        if (isDeviceExist) {
            activity.deviceAddress = de.name;
            CareXProfile.profile.setServiceContext(AppState.notificationListener);

            // An existing connection is torn down first, so the profile can be rebound to the
            // newly chosen address.
            if (CareXProfile.profile.isConnected()) {
                CareXProfile.profile.setDevice("", null);
                CareXProfile.profile.disconnect();
                CareXProfile.profile.uninit();
            }
            // init is skipped while the profile still has a bluetoothAdapter.
            if (CareXProfile.profile.bluetoothAdapter == null) {
                CareXProfile.profile.init();
            }

            CareXProfile.profile.setDevice(activity.deviceAddress, null);
            CareXProfile.profile.connect(false);
        } else {
            // Showing a dialog needs the main thread, so the error is routed through
            // runOnUiThread.
            activity.runOnUiThread(new ShowErrorTask(this));
        }
    }
}
