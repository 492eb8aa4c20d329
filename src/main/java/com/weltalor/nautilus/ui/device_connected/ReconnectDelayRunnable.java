/*
 * Runs 200 ms after a control read whose byte 2 is zero while not yet ready. It reconnects after 4
 * seconds.
 */
package com.weltalor.nautilus.ui.device_connected;

class ReconnectDelayRunnable implements Runnable {
    final GattCallback callback;

    ReconnectDelayRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.reconnectAfter(4000);
    }
}
