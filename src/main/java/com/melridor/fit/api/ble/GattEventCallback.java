/*
 * Handles GATT events for the client that ConnectDeviceRunnable opens and walks the setup in
 * order: connect, discover services, find the four characteristics, enable notifications on the
 * two data characteristics one after the other, then finish pairing. Every step reads and writes
 * BleController's static fields. A failure at connect (unless disconnecting), at discovery or at
 * either notification step marks the link down, broadcasts it and calls connect2(true) to start
 * again. After setup, notifications and read results are rebroadcast as named actions.
 */
package com.melridor.fit.api.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.melridor.command2.HandshakePacket;

import java.util.List;
import java.util.UUID;

class GattEventCallback extends BluetoothGattCallback {

    public GattEventCallback() {
    }

    /**
     * Callbacks from a GATT other than the current one are closed and ignored. Status 0 and state
     * 2 are GATT_SUCCESS and BluetoothProfile.STATE_CONNECTED; every other pair, a clean
     * disconnect included, counts as a drop.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        boolean gattEqual = true;
        BleController.log(true, "onConnectionStateChange(), status = " + status + ", newState = " + newState);
        if (gatt != null && BleController.bluetoothGatt != null) {
            if (!gatt.equals(BleController.bluetoothGatt)) {
                BleController.log(true, "onConnectionStateChange() gatt not equal, close it");
                gatt.disconnect();
                gatt.close();
                return;
            }
            if (status == 0
                    && newState == 2) {
                BleController.bluetoothGatt.discoverServices();
                BleController.log(true, "onConnectionStateChange() connected and gatt equal, start discoverServices()");
                BleController.connectionState = ConnectionState.Get_Service;
                BleController.updateNotification();
            } else {
                BleController.pairingReady = false;
                BleController.connectionReady = false;
                BleController.log(true, "onConnectionStateChange() error and gatt equal");
                BleController.broadcastCharacteristic("Action_CareOne_Device_Disconnected", null);
                BleController.connectionState = ConnectionState.Disconnected;
                BleController.updateNotification();
                // disconnect2 raises this flag, so a drop it causes does not start a reconnect.
                if (!BleController.disconnecting) {
                    BleController.connect2(true);
                }
            }
        } else {
            // Reached when either reference is null, for example after disconnect2 has cleared
            // bluetoothGatt; it is only logged.
            if (gatt != null) {
                gattEqual = false;
            } else {
                gattEqual = true;
            }
            BleController.log(false, "onConnectionStateChange() gatt " + (gattEqual ? "null" : "not null") +
                    ",mBluetoothGatt " + ((BleController.bluetoothGatt == null) ? "null" : "not null"));
        }
    }

    /**
     * Clears the characteristic fields and the descriptor counter so a rediscovery starts fresh.
     * It reads services from BleController.bluetoothGatt, and the outcome depends only on finding
     * all four characteristics.
     */
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BleController.funcCommandCharacteristic = null;
        BleController.dataCharacteristic2 = null;
        BleController.healthCommandCharacteristic = null;
        BleController.dataCharacteristic4 = null;
        BleController.descriptorWriteSuccessCount = 0;
        boolean foundGattCharacteristic = findCharacteristics(BleController.bluetoothGatt.getServices());
        if (foundGattCharacteristic) {
            BleController.log(false, "getServices() success, status connected");
            int charaProp = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            // Only the first data characteristic is enabled here. The second waits for
            // onDescriptorWrite, because Android's GATT client refuses a new descriptor write
            // while one is still pending.
            foundGattCharacteristic = false;
            if ((BleController.dataCharacteristic2.getProperties() | charaProp) > 0) {
                foundGattCharacteristic = setNotify(BleController.dataCharacteristic2, true);
            }
            if (!foundGattCharacteristic) {
                BleController.log(false, "gattCharacteristic2, setCharacteristicNotification() failed");
                BleController.pairingReady = false;
                BleController.connectionReady = false;
                BleController.connectionState = ConnectionState.Disconnected;
                BleController.updateNotification();
                BleController.broadcastCharacteristic("Action_CareOne_Services_failed", null);
                BleController.connect2(true);
            }
        } else {
            BleController.log(false, "getServices() failed");
            BleController.pairingReady = false;
            BleController.connectionReady = false;
            BleController.connectionState = ConnectionState.Disconnected;
            BleController.updateNotification();
            BleController.broadcastCharacteristic("Action_CareOne_Services_failed", null);
            BleController.connect2(true);
        }
    }

    /**
     * Moves setup forward on each successful descriptor write. A failed write is only logged, and
     * the count stays where it was.
     */
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleController.descriptorWriteSuccessCount++;
            BleController.log(false, "onDescriptorWrite() success, descriptorWriteSuccessCount = " + BleController.descriptorWriteSuccessCount);
            // The first descriptor enables the second notification, the second completes setup
            if (BleController.descriptorWriteSuccessCount == 1) {
                int charaProp = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                boolean writeSetNotifyFail = false;
                if ((BleController.dataCharacteristic4.getProperties() | charaProp) > 0) {
                    writeSetNotifyFail = !setNotify(BleController.dataCharacteristic4, true);
                }
                if (writeSetNotifyFail) {
                    BleController.log(false, "gattCharacteristic4, setCharacteristicNotification() failed");
                    BleController.pairingReady = false;
                    BleController.connectionReady = false;
                    BleController.connectionState = ConnectionState.Disconnected;
                    BleController.updateNotification();
                    BleController.broadcastCharacteristic("Action_CareOne_Services_failed", null);
                    BleController.connect2(true);
                }
            } else if (BleController.descriptorWriteSuccessCount == 2) {
                // At 2 both notifications are on. With pairing data the link is declared connected
                // and the clock is set; without it the handshake packet is written.
                BleController.pairingReady = true;
                BleController.connectionState = ConnectionState.Pairing;
                BleController.updateNotification();
                if (BleController.pairingData != null) {
                    onPairingComplete();
                } else {
                    sendInitialCommand();
                }
            }
        } else {
            BleController.log(false, "onDescriptorWrite() fail, descriptorWriteSuccessCount = " + BleController.descriptorWriteSuccessCount);
        }
    }

    /**
     * Looks only at services whose UUID equals serviceUuid. It returns true as soon as the last of
     * the four characteristics is stored, in any order, and false if one is still missing after
     * every service. For example, with AF1, AF2, AF6, AF7 in that order, the AF7 branch returns
     * true.
     */
    private boolean findCharacteristics(List<BluetoothGattService> serviceList) {
        for (BluetoothGattService service : serviceList) {
            if (service.getUuid().compareTo(BleController.serviceUuid) != 0) {
                continue;
            }
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                if (ch.getUuid().compareTo(BleController.funcCommandUuid) == 0) {
                    BleController.funcCommandCharacteristic = ch;
                    if (BleController.dataCharacteristic2 != null) {
                        if (BleController.healthCommandCharacteristic != null) {
                            if (BleController.dataCharacteristic4 != null) {
                                return true;
                            }
                        }
                    }
                } else if (ch.getUuid().compareTo(BleController.dataCharUuid2) == 0) {
                    BleController.dataCharacteristic2 = ch;
                    if (BleController.funcCommandCharacteristic != null) {
                        if (BleController.healthCommandCharacteristic != null) {
                            if (BleController.dataCharacteristic4 != null) {
                                return true;
                            }
                        }
                    }
                } else if (ch.getUuid().compareTo(BleController.healthCommandUuid) == 0) {
                    BleController.healthCommandCharacteristic = ch;
                    if (BleController.funcCommandCharacteristic != null) {
                        if (BleController.dataCharacteristic2 != null) {
                            if (BleController.dataCharacteristic4 != null) {
                                return true;
                            }
                        }
                    }
                } else if (ch.getUuid().compareTo(BleController.dataCharUuid4) == 0) {
                    BleController.dataCharacteristic4 = ch;
                    if (BleController.funcCommandCharacteristic != null) {
                        if (BleController.dataCharacteristic2 != null) {
                            if (BleController.healthCommandCharacteristic != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns on local notification delivery and then writes the enable or disable value to the
     * characteristic's 0x2902 descriptor. It returns whether that write was accepted, which leads
     * to onDescriptorWrite; characteristics other than the two data ones return false.
     */
    private boolean setNotify(BluetoothGattCharacteristic charac, boolean isEnabled) {
        BluetoothGattDescriptor descriptor;
        BleController.bluetoothGatt.setCharacteristicNotification(charac, isEnabled);
        boolean descriptorWritten = false;
        if (charac.getUuid().equals(BleController.dataCharUuid2)) {
            descriptor = charac.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(isEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            descriptorWritten = BleController.bluetoothGatt.writeDescriptor(descriptor);
        } else if (charac.getUuid().equals(BleController.dataCharUuid4)) {
            descriptor = charac.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(isEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            descriptorWritten = BleController.bluetoothGatt.writeDescriptor(descriptor);
        }
        return descriptorWritten;
    }

    /**
     * Used on the path without pairing data: writes the HandshakePacket.buildMagicPacket bytes as
     * a function command.
     */
    private void sendInitialCommand() {
        BleController.writeFuncCommand(HandshakePacket.buildMagicPacket());
    }

    /**
     * Declares the link connected and sends a clock sync as the first command.
     */
    private void onPairingComplete() {
        BleController.connectionReady = true;
        BleController.connectionState = ConnectionState.Connected;
        BleController.updateNotification();
        BleController.sendTimeSync();
    }

    /**
     * Every read result is rebroadcast as it is, whichever characteristic it came from.
     */
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        BleController.broadcastCharacteristic("BOARDCAST_CHARACTERISTIC_READ", characteristic);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // Compares by reference with the stored objects; notifications from other characteristics
        // are not broadcast.
        if (characteristic == BleController.dataCharacteristic2) {
            BleController.broadcastCharacteristic("Action_CareOne_DATA_Available_2", characteristic);
        } else if (characteristic == BleController.dataCharacteristic4) {
            BleController.broadcastCharacteristic("Action_CareOne_DATA_Available_4", characteristic);
        }
    }
}
