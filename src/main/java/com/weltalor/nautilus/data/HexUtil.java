package com.weltalor.nautilus.data;

/**
 * Formats bytes as hex for logs and for values shown as hex.
 */
public final class HexUtil {

    private HexUtil() {
    }

    /**
     * Upper-case hex, two digits a byte, separated by spaces; "" for null.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                if (hex.length() > 0) {
                    hex.append(' ');
                }
                hex.append(String.format("%02X", b & 0xFF));
            }
        }
        return hex.toString();
    }
}
