/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls.
 */
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/** The GATT events BleService reports; each does nothing unless overridden. */
public abstract class BleCallBack {

    public void onConnected(String macAddress) {
    }

    public void onDisconnected(String macAddress) {
    }

    public void onConnectTimeout(String macAddress) {
    }

    public void onServicesDiscovered(String macAddress) {
    }

    public void onServicesUndiscovered(String macAddress, int status) {
    }

    public void onCharacteristicChanged(String macAddress, BluetoothGattCharacteristic characteristic) {
    }
}
