/*
 * Posted 2 s after a failed service discovery. Disconnects and finishes using the activity's
 * current gatt.
 */
package com.weltalor.nautilus.ui.device_connected;

class DiscoverErrorRunnable implements Runnable {
    final GattCallback callback;

    DiscoverErrorRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.disconnectAndFinish(callback.host.gatt);
    }
}
