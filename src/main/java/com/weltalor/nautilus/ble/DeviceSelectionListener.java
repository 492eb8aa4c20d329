package com.weltalor.nautilus.ble;

/**
 * Notified when the user picks a device from a list of scanned devices.
 */
public interface DeviceSelectionListener {
    void onDeviceSelected(BleDevice device);
}
