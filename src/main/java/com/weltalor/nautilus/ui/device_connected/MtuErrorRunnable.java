/*
 * Posted 2 s after a failed MTU request. Disconnects and finishes using the activity's current
 * gatt.
 */
package com.weltalor.nautilus.ui.device_connected;

class MtuErrorRunnable implements Runnable {
    final GattCallback callback;

    MtuErrorRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.disconnectAndFinish(callback.host.gatt);
    }
}
