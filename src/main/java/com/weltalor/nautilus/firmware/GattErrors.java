/*
 * Turns a gatt status code into the text the app shows, such as the toast after a failed
 * discovery; codes without a case get a generic message.
 */
package com.weltalor.nautilus.firmware;

/**
 * Describes the status codes of gatt operations.
 */
public final class GattErrors {

    private GattErrors() {
    }

    public static String describe(int status) {
        switch (status) {
            case 0x00:
                return "Success";
            case 0x01:
                return "Invalid handle";
            case 0x02:
                return "Read not permitted";
            case 0x03:
                return "Write not permitted";
            case 0x05:
                return "Insufficient authentication";
            case 0x06:
                return "Request not supported";
            case 0x07:
                return "Invalid offset";
            case 0x08:
                return "Connection timeout";
            case 0x0D:
                return "Invalid attribute length";
            case 0x0F:
                return "Insufficient encryption";
            case 0x13:
                return "Connection terminated by the console";
            case 0x16:
                return "Connection terminated by this device";
            // 0x85 is 133 in decimal; ConnectedDeviceActivityTest expects this text as the toast
            // when discovery fails with it.
            case 0x85:
                return "Gatt error";
            case 0x101:
                return "Gatt failure";
            default:
                // The status appears in decimal, so 0x80 reads as "Unknown gatt error (status
                // 128)".
                return "Unknown gatt error (status " + status + ")";
        }
    }
}
