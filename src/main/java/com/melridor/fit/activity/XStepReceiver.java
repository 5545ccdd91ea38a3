/*
 * Handles CareX data broadcasts only while the activity is scanning. A feature type 3 reply is
 * split into a timestamp and a four-part code, then the pairing screen is opened with them. Other
 * feature types are ignored, any other action shows the reboot dialog, and when not scanning
 * nothing is done at all.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class XStepReceiver extends BroadcastReceiver {

    final ConnectCareXStepActivity activity;

    XStepReceiver(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.scanning) {
            final String action = intent.getAction();

            if ("Action_Care_X_DATA_Available".equals(action)) {

                byte[] data = intent.getByteArrayExtra("Receive_Care_Rawdata");
                int featureType = intent.getIntExtra("Receive_Care_Type", -1);

                switch (featureType) {
                    case 3: {
                        // Bytes 1 to 4 form a little-endian signed int, e.g. 0x10 0x27 0x00 0x00 →
                        // 0x00002710 → "10000".
                        byte[] timestampByte = new byte[4];
                        for (int i = 0; i < timestampByte.length; i++) {
                            timestampByte[i] = data[1 + i];
                        }
                        String timestamp = String.valueOf(ByteBuffer.wrap(timestampByte).order(ByteOrder.LITTLE_ENDIAN).getInt());

                        byte[] codeByte = new byte[4];
                        for (int i = 0; i < codeByte.length; i++) {
                            codeByte[i] = data[1 + i + 4];
                        }
                        // Bytes 5 to 8 are printed as signed decimals one after another, e.g. {1,
                        // 2, 3, 4} → "1234"; the code is four characters only when each byte is 0
                        // to 9, since 12 adds two digits and negatives add a minus sign.
                        String code = String.format("%d%d%d%d", codeByte[0], codeByte[1], codeByte[2], codeByte[3]);

                        // The extras PAIRINGTIME and BCDCODE carry these strings, plus a true
                        // boolean keyed by activity.getString(R.id._KEY_ADD_DEVICE_); SINGLE_TOP
                        // reuses an existing pairing screen on top of the stack.
                        activity.settingsHelper.dismiss();
                        activity.startActivity(new Intent().setClass(activity, ConnectCareXStepPairing.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("PAIRINGTIME", timestamp).putExtra("BCDCODE", code).putExtra(activity.getString(R.id._KEY_ADD_DEVICE_), true));

                    }
                    break;

                    default:
                        break;
                }
            } else {
                // While scanning, any action other than the data broadcast is treated as a
                // failure.
                activity.showRebootDialog();
            }
        }
    }
}
