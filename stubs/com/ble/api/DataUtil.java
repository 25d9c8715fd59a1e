/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls.
 */
package com.ble.api;

public class DataUtil {

    /** Two upper-case hex digits a byte, separated by spaces; "" for null. */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
