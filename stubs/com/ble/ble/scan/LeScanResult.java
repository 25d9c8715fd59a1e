/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls.
 */
package com.ble.ble.scan;

import android.bluetooth.BluetoothDevice;

public class LeScanResult {

    private final BluetoothDevice device;
    private final int rssi;
    private final LeScanRecord record;

    public LeScanResult(BluetoothDevice device, int rssi, LeScanRecord record) {
        this.device = device;
        this.rssi = rssi;
        this.record = record;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public LeScanRecord getLeScanRecord() {
        return record;
    }
}
