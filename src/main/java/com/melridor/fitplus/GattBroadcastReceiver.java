/*
 * Turns scale broadcasts into actions on the weighing screen. A disconnect, a failed discovery, a
 * characteristic error or no device found each start a new scan. A completed service discovery
 * schedules a read 1 s later. A read callback is decoded into a weight. An invalid reading
 * schedules another read and counts a retry. The first valid reading is saved, stops the timeout,
 * and schedules the move to the dashboard.
 */
package com.melridor.fitplus;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.animation.DecelerateInterpolator;

class GattBroadcastReceiver extends BroadcastReceiver {
    final bleFitPlusActivity activity;

    GattBroadcastReceiver(bleFitPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("ACTION_GATT_CONNECTED_FIT_PLUS")) {

        } else if (action.equals("ACTION_GATT_DISCONNECTED_FIT_PLUS")) {
            //re-search device
            activity.startBluetoothScan();
        } else if (action.equals("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS")) {
            //read chara
            activity.readHandler.postDelayed(activity.readTask, 1000);
        } else if (action.equals("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS")) {
            //discovery chara error
            activity.startBluetoothScan();
        } else if (action.equals("ACTION_DATA_AVAILABLE_FIT_PLUS")) {

        } else if (action.equals("EXTRA_DATA_FIT_PLUS")) {

        } else if (action.equals("ACTION_WRITE_CALLBACK")) {

        } else if (action.equals("ACTION_READ_CALLBACK")) {
            final byte[] data = intent.getByteArrayExtra("read_chara");
            // A reading needs at least 6 bytes. Shorter or missing data goes to the retry branch
            // at the bottom.
            if (data != null && data.length >= 6) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                // Each byte becomes two hex digits and a space, so byte k sits at characters 3k to
                // 3k+1 of the string.
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));

                // Characters 12–13 and 15–16 are bytes 4 and 5, joined into one big-endian 16-bit
                // hex value. Example: bytes 0x02 0x6C give "026C".
                String weight = stringBuilder.substring(12, 14) + stringBuilder.substring(15, 17);
                String weightStr = "0";
                weightStr = String.valueOf(Integer.parseInt(weight.trim(), 16));
                // The raw value is in tenths: 0x026C = 620 gives 62.0, and the largest value,
                // 0xFFFF, gives 6553.5.
                float weightFloat = Float.valueOf(weightStr) * 0.1f;
                weightStr = String.valueOf(activity.weightFormat.format(weightFloat));
                // a reading of 0.0 is invalid, read again
                if (weightStr.equals("0.0")) {
                    // Each retry raises retryCount, which ConnectTimeoutTask compares with 10.
                    activity.retryCount++;
                    activity.readHandler.postDelayed(activity.readTask, 1000);
                    return;
                }

                activity.animationHandler.removeCallbacks(activity.animationTask);

                activity.statusView.setText("");
                activity.messageView.setText(weightStr);

                // Only the first valid reading is saved and cancels the timeout. Later readings
                // just update the text and the bar.
                if (!activity.dataReceived) {
                    activity.saveWeight(weightStr);
                    activity.timeoutHandler.removeCallbacks(activity.timeoutTask);
                }

                ObjectAnimator animator = ObjectAnimator
                        .ofInt(activity.progressBar, "progress", new int[] { (int) Float.parseFloat(weightStr) });
                animator.setDuration(2000); // in milliseconds
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();

                if (!activity.dataReceived) {
                    // 2400 ms leaves time for the 2000 ms bar animation to finish before the
                    // dashboard opens.
                    activity.navigateHandler.postDelayed(activity.navigateTask, 2400);
                }
                activity.dataReceived = true;

            } else {
                activity.retryCount++;
                activity.readHandler.postDelayed(activity.readTask, 1000);
            }
        } else if (action.equals("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR")) {

            activity.startBluetoothScan();
        } else if (action.equals("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS")) {

        } else if (action.equals("ACTION_NOT_FOUND_DEVICES")) {
            activity.startBluetoothScan();
        }
    }
}
