/*
 * Re-sends a scale event as a fresh broadcast carrying only its action name. Each recognised
 * action is sent again through the given context. Other extras are dropped, except the read_chara
 * byte array, which is copied onto the new read-callback intent. ACTION_WRITE_CALLBACK,
 * unrecognised actions and a null action send nothing, since each check calls equals on the
 * constant.
 */
package com.melridor.fitplus;

import android.content.Context;
import android.content.Intent;

public class BroadcastForwarder {
    public void forwardBroadcast(Context ctx, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_GATT_CONNECTED_FIT_PLUS".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_GATT_CONNECTED_FIT_PLUS"));
        } else if ("ACTION_GATT_DISCONNECTED_FIT_PLUS".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_GATT_DISCONNECTED_FIT_PLUS"));
        } else if ("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS"));
        } else if ("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS"));
        } else if ("ACTION_DATA_AVAILABLE_FIT_PLUS".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_DATA_AVAILABLE_FIT_PLUS"));
        } else if ("ACTION_WRITE_CALLBACK".equals(action)) {

        } else if ("ACTION_READ_CALLBACK".equals(action)) {
            // The raw bytes from the characteristic read are carried under the same "read_chara"
            // key that GattBroadcastReceiver reads.
            ctx.sendBroadcast(new Intent("ACTION_READ_CALLBACK").putExtra(
                    "read_chara", intent.getByteArrayExtra("read_chara")));
        } else if ("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR"));
        } else if ("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS"));
        } else if ("ACTION_NOT_FOUND_DEVICES".equals(action)) {
            ctx.sendBroadcast(new Intent("ACTION_NOT_FOUND_DEVICES"));
        }
    }
}
