/*
 * Runs after a successful 0x00 write while the device is not yet ready. It reconnects to the same
 * device after 4 seconds.
 */
package com.weltalor.nautilus.ui.device_connected;

class ReconnectAfterWriteRunnable implements Runnable {
    final GattCallback callback;

    ReconnectAfterWriteRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.reconnectAfter(4000);
    }
}
