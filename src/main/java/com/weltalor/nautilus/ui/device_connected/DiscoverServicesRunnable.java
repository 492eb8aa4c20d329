/*
 * Posted 250 ms after a reconnect during an update. Clearing host.gatt first makes the coming
 * result look new, so onServicesDiscovered adopts this gatt and discovers again.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.bluetooth.BluetoothGatt;

class DiscoverServicesRunnable implements Runnable {
    final GattCallback callback;
    final BluetoothGatt gatt;

    DiscoverServicesRunnable(final GattCallback callback, final BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        callback.host.gatt = null;
        gatt.discoverServices();
    }
}
