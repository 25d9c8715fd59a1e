/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls.
 */
package com.ble.ble.constants;

import java.util.UUID;

public class BleUUIDS {

    /** The lights' own service. */
    public static final UUID PRIMARY_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /** [0] the characteristic written to, [1] the one that notifies. */
    public static final UUID[] CHARACTERS = {
            UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    };
}
