/*
 * Started on its own thread by the connect callback. Its only work is to queue
 * DiscoverTimeoutCheck 15 seconds out on the activity's main-thread handler.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.bluetooth.BluetoothGatt;

class DiscoverTimeoutScheduler implements Runnable {
    final GattCallback callback;
    final BluetoothGatt gatt;

    DiscoverTimeoutScheduler(final GattCallback callback, final BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        callback.host.handler.postDelayed(new DiscoverTimeoutCheck(this), 15000);
    }
}
