package com.weltalor.nautilus.ble;

/**
 * A filter for a ble scan. The search screen passes an empty array of them, so every device in
 * range is reported.
 */
public class ScanFilter {
}
