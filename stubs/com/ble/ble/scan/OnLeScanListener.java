/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls.
 */
package com.ble.ble.scan;

public interface OnLeScanListener {

    void onLeScan(LeScanResult result);

    void onScanStart();

    void onScanStop();

    void onScanFailed(int errorCode);
}
