/*
 * Drives the pairing exchange with the device behind CareProfile by reacting to its broadcasts. A
 * handled reply may send the next packet, and each send first cancels and then re-posts one of
 * three 3-second timeout Runnables on pairing.handler16, so a missing reply ends in the
 * pairing-error dialog. The product name, firmware version and serial number read from the replies
 * are written into the ConnectCareStepPairing fields, and the serial-number reply calls
 * savePairedDevice. Any other action or feature type shows the error dialog at once.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.model.MemberProfile;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;

class StepPairingReceiver extends BroadcastReceiver {

    final ConnectCareStepPairing pairing;

    /**
     * Each timeout is created once and kept, so removeCallbacks can cancel the very instance that
     * was posted earlier.
     */
    Runnable batteryTimeout, dataTimeout, commandTimeout;

    StepPairingReceiver(ConnectCareStepPairing pairing) {
        super();
        this.batteryTimeout = new BatteryTimeoutTask(this);
        this.dataTimeout = new DataTimeoutTask(this);
        this.commandTimeout = new CommandTimeoutTask(this);
        this.pairing = pairing;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Starts true so that unknown actions and unhandled feature types fall through to the
        // error dialog; every handled branch clears it.
        boolean error = true;

        if ("Action_Care_Battery_DATA".equals(action)) {
            byte[] data = intent.getByteArrayExtra("Receive_Care_Rawdata");

            // Stores the first raw byte as a signed decimal followed by a space, e.g. byte 5 gives
            // "5 " and byte 0x85 gives "-123 ".
            pairing.productName = String.format("%d ", data[0]);

            // send the current local time in seconds
            pairing.handler16.removeCallbacks(batteryTimeout);
            Date date = new Date();
            // Converts UTC milliseconds to local wall-clock seconds by adding the zone's raw
            // offset plus the DST saving when in effect; e.g. in a UTC+8 zone without DST, (epoch
            // ms + 28,800,000) / 1000.
            long mills = (date.getTime() + TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(date) ? TimeZone.getDefault().getDSTSavings() : 0)) / 1000L;
            // The int cast keeps the low 32 bits of the seconds value, which the packet builder
            // takes as an int.
            byte[] pacekt = PacketBuilder.buildAlarmPacket(CareProfile.profile.getSessionId(), (int) (mills));
            CareProfile.profile.sendCommand(pacekt);

            // report an error if no reply arrives in time
            pairing.handler16.postDelayed(batteryTimeout, 3000L);

            error = false;
        } else if ("Action_Care_DATA_Available".equals(action)) {
            byte[] data = intent.getByteArrayExtra("Receive_Care_Rawdata");
            int featureType = intent.getIntExtra("Receive_Care_Type", -1);
            switch (featureType) {
                // Type 20 is accepted without sending anything or touching any timer.
                case 20:
                    error = false;
                    break;

                case 18:
                    pairing.handler16.removeCallbacks(dataTimeout);

                    error = false;

                    // Cancel, send, re-post: this leaves a single dataTimeout pending and restarts
                    // its 3-second wait from this send.
                    pairing.handler16.removeCallbacks(dataTimeout);
                    CareProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareProfile.profile.getSessionId()));
                    pairing.handler16.postDelayed(dataTimeout, 3000L);
                    break;

                // 步數個人資料
                case 19:
                    // This reply also cancels the batteryTimeout armed after the time packet, so
                    // that wait ends here.
                    pairing.handler16.removeCallbacks(batteryTimeout);
                    // 身高 體重 年齡 步幅
                    MemberProfile profile = SyncFlow.getCurrentMember();
                    // Height and weight are truncated toward zero by the casts, e.g. 170.9 becomes
                    // 170.
                    int height  = (int) profile.height;
                    int weight  = (int) profile.weight;
                    int age     = FitUtils.calculateAge(profile.birthday);
                    // Stride is 45% of the unrounded height, rounded to nearest: 170 gives 76.5 +
                    // 0.5 = 77.0 → 77, and 173 gives 77.85 + 0.5 = 78.35 → 78.
                    int stride  = (int) (0.45f * profile.height + 0.5);

                    pairing.handler16.removeCallbacks(dataTimeout);
                    CareProfile.profile.sendCommand(PacketBuilder.buildLocationPacket(CareProfile.profile.getSessionId(), height, weight, age, stride));
                    pairing.handler16.postDelayed(dataTimeout, 3000L);
                    error = false;
                    break;

                case 33:
                    pairing.handler16.removeCallbacks(dataTimeout);

                    error = false;

                    // From here the next reply is tracked by commandTimeout through sendCommand,
                    // not by dataTimeout.
                    sendCommand(1);

                    break;
                case 3585:

                    pairing.handler16.removeCallbacks(commandTimeout);
                    // The reply holds the string length at index 3 and the text from index 4 on;
                    // e.g. data[3] = 3 copies data[4], data[5] and data[6].
                    byte[] firmTemp = new byte[data[3]];
                    for (int p = 0; p < firmTemp.length; p++) {
                        firmTemp[p] = data[3 + p + 1];
                    }
                    // UTF-8 is a charset every Java platform must support, so the catch does not
                    // run; finally sends command 2 in any case.
                    try {
                        pairing.firmwareVersion = new String(firmTemp, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } finally {
                        sendCommand(2);
                    }
                    error = false;
                    break;

                case 3586:
                    pairing.handler16.removeCallbacks(commandTimeout);
                    // Same layout as the firmware reply: length at index 3, text from index 4.
                    byte[] esnTemp = new byte[data[3]];
                    for (int i = 0; i < esnTemp.length; i++) {
                        esnTemp[i] = data[3 + i + 1];
                    }
                    try {
                        pairing.serialNumber = new String(esnTemp, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } finally {
                        // savePairedDevice runs from finally, and no timer is re-armed after
                        // commandTimeout was removed, so no timeout follows this reply.
                        pairing.savePairedDevice();
                    }
                    error = false;
                    break;

                default:
                    break;
            }
        }

        if (error) {
            showPairingError();
        }
    }

    /**
     * Sends a basic packet carrying one command value and arms commandTimeout for 3 seconds;
     * removing first keeps pending copies from stacking.
     */
    private void sendCommand(int command) {
        pairing.handler16.removeCallbacks(commandTimeout);
        CareProfile.profile.sendCommand(PacketBuilder.buildBasicPacket(CareProfile.profile.getSessionId(), command));
        pairing.handler16.postDelayed(commandTimeout, 3000L);
    }

    /**
     * Not cancelable, so back or an outside touch cannot dismiss it and the user must press OK,
     * which leaves the pairing screen; package-private so the timeout tasks can call it.
     */
    final void showPairingError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(pairing);
        builder.setCancelable(false);
        builder.setMessage(R.string.string_dialog_message_pairing_error);
        builder.setPositiveButton(R.string.string_ok, new ExitDialogClickListener(this));

        builder.show();
    }
}
