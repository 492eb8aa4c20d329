/*
 * Runs on the UI thread after every disconnect, but releases the connection and finishes the
 * screen only when the activity's disconnectPending flag is set.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.bluetooth.BluetoothGatt;

class DisconnectRunnable implements Runnable {
    final GattCallback callback;
    final BluetoothGatt gatt;

    DisconnectRunnable(final GattCallback callback, final BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        if (callback.host.disconnectPending) {
            callback.host.releaseAndFinish(gatt);
        }
    }
}
