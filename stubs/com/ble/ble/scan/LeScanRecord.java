/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls.
 */
package com.ble.ble.scan;

/** A light's advertising record. */
public class LeScanRecord {

    private final byte[] bytes;

    public LeScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The raw advertising bytes. */
    public byte[] getBytes() {
        return bytes;
    }
}
