package com.weltalor.nautilus.firmware;

import java.util.UUID;

/**
 * Names gatt uuids the way the Bluetooth SIG does.
 */
public final class CharacteristicNames {
    private static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    private CharacteristicNames() {
    }

    /**
     * A uuid on the SIG base as "0x" and its four upper-case hex digits (0x2A26); any other uuid
     * in full.
     */
    public static String toShortForm(UUID uuid) {
        String full = uuid.toString();
        if (full.startsWith("0000") && full.endsWith(BASE_UUID_SUFFIX)) {
            return "0x" + full.substring(4, 8).toUpperCase();
        }
        return full;
    }
}
