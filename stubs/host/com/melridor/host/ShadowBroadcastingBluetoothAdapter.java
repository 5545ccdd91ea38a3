// Part of the host: Robolectric's Bluetooth adapter switches on and off at once and tells no one. Android broadcasts
// each switch, whether the app (enable, disable) or the user (the host's setEnabled) makes it, to the receivers of
// ACTION_STATE_CHANGED: TURNING_OFF then OFF, or TURNING_ON then ON, each with the state before it.
package com.melridor.host;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowBroadcastingBluetoothAdapter extends ShadowBluetoothAdapter {

    @Override
    public void setState(int state) {
        int before = isEnabled() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        if ((state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) || state == before) {
            super.setState(state);
            return;
        }
        int turning = state == BluetoothAdapter.STATE_ON ? BluetoothAdapter.STATE_TURNING_ON
                : BluetoothAdapter.STATE_TURNING_OFF;
        super.setState(turning);
        broadcast(turning, before);
        super.setState(state);
        broadcast(state, turning);
    }

    private static void broadcast(int state, int previous) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
    }
}
